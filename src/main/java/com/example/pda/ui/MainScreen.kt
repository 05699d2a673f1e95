/*
 * Shows the app's home screen: a top bar with a settings icon and a centred column of four large
 * buttons. MainScreen keeps no state of its own, and every tap is passed straight to one of the
 * five callbacks the caller supplies. Its only side effect is to set the shared HttpClient token
 * when the screen enters composition.
 */
package com.example.pda.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.SendAndArchive
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.SwipeUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pda.network.HttpClient

/**
 * The opt-in is needed because Material3 marks TopAppBar and TopAppBarDefaults as experimental;
 * without it this function would not compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onInventoryScan: () -> Unit,
    onShelfScan: () -> Unit,
    onSetScreen: () -> Unit,
    onUpStationScreen: () -> Unit,
    onOutTaskScreen: () -> Unit,
) {
    // LaunchedEffect keyed on Unit runs once each time MainScreen enters composition, not on
    // recompositions. So the shared token is assigned again whenever the user comes back to this
    // screen, and it is already set by the time any button here can be tapped.
    LaunchedEffect(Unit) { HttpClient.token = "PDA1" }
    // Scaffold reports the top bar's height through innerPadding. The Box below must apply that
    // padding, or the buttons would be laid out under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("主页", color = MaterialTheme.colorScheme.onPrimary) },
                actions = {
                    IconButton(onClick = { onSetScreen() }) {
                        // The icon is tinted with onPrimary explicitly, matching the title text
                        // and actionIconContentColor so all content in the top bar shares one
                        // colour.
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "settings",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(Color(0xFFE6E6EB)),
            contentAlignment = Alignment.Center
        ) {
            // The Box centres this Column on both axes. spacedBy(50.dp) puts a fixed gap only
            // between the buttons, so the group stays centred as a block.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(50.dp)
            ) {
                // Each button is fixed at 220 by 70 dp, so all four line up at the same width
                // whatever their label length. The callback is passed as onClick directly, so a
                // tap invokes it with no wrapping.
                ExtendedFloatingActionButton(
                    text = { Text("盘库", fontSize = 30.sp) },
                    icon = {
                        Icon(Icons.Filled.Replay, contentDescription = "invertory")
                    },
                    onClick = onInventoryScan,
                    modifier = Modifier.size(220.dp, 70.dp),
                    containerColor = Color(0xFFFDECD0)
                )
                // Opens the screen supplied as onUpStationScreen. It sits second in the column
                // although that parameter is fourth in the function's signature.
                ExtendedFloatingActionButton(
                    text = { Text("上站", fontSize = 30.sp) },
                    icon = {
                        Icon(Icons.Filled.SwipeUp, contentDescription = "uploadStationScan")
                    },
                    onClick = onUpStationScreen,
                    modifier = Modifier.size(220.dp, 70.dp),
                    containerColor = Color(0xFF8FC6FC)
                )
                // Calls onShelfScan. The caller decides which screen this leads to.
                ExtendedFloatingActionButton(
                    text = { Text("上架", fontSize = 30.sp) },
                    icon = {
                        Icon(Icons.Filled.SwapHoriz, contentDescription = "upShelfScan")
                    },
                    onClick = onShelfScan,
                    modifier = Modifier.size(220.dp, 70.dp),
                    containerColor = Color(0xFF91BFBF)
                )
                // This is the last button in the column and calls onOutTaskScreen. Its darker
                // container colour differs from the pastel shades used by the other three.
                ExtendedFloatingActionButton(
                    text = { Text("发支", fontSize = 30.sp) },
                    icon = {
                        Icon(Icons.AutoMirrored.Filled.SendAndArchive, contentDescription = "outTaskScan")
                    },
                    onClick = onOutTaskScreen,
                    modifier = Modifier.size(220.dp, 70.dp),
                    containerColor = Color(0xFF8F6206)
                )
            }
        }
    }
}
