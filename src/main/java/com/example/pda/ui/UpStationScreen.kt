/*
 * Builds the 上站 screen: a numeric field for the equipment number and a button that sends the
 * loading confirmation. On click, the parsed number is stored on HttpClientWCS and
 * NetworkWCS.upstation is called with no callback. The toast then shows straight away, so it says
 * nothing about the server's answer. The number lives only in remembered state and resets when the
 * screen leaves composition.
 */
package com.example.pda.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.pda.network.HttpClientWCS
import com.example.pda.network.NetworkWCS

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpStationScreen(
    onBack: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // Captured here because the toast is raised from the click lambda, which cannot read
    // composition locals.
    val context = LocalContext.current
    // Kept as raw text and parsed only on click: "7" gives 7, while "" or "7a" fall back to 0
    // through toIntOrNull.
    var equipmentNumber by remember { mutableStateOf("") }
    // The top bar reuses DetailsBackButton for navigation and opens settings from its only action.
    // The body applies the Scaffold's inner padding before its own 24 dp.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("上站") },
                navigationIcon = { DetailsBackButton(onBack) },
                actions = {
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "设置")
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
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // KeyboardType.Number only picks the on-screen keyboard and does not filter input.
            // Pasted non-digits still reach the state and are then read as 0.
            TextField(
                value = equipmentNumber,
                onValueChange = { equipmentNumber = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("设备号") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // 设备号为 0（或未填）时 HttpClientWCS 不带 equipmentNumber 参数
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    HttpClientWCS.deviceId = equipmentNumber.toIntOrNull() ?: 0
                    NetworkWCS.upstation()
                    Toast.makeText(context, "已发送上料确认", Toast.LENGTH_SHORT).show()
                }
            ) {
                Text("确认上料")
            }
        }
    }
}
