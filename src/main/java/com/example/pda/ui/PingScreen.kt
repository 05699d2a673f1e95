/*
 * Lets the user edit a server IP address, ping it through PingViewmodel and see the outcome as a
 * snackbar. The field starts from the saved AppPrefs.ip_server value. Pressing Start pings the
 * typed text and saves it back to AppPrefs. The view model's uiState flows back into the
 * LaunchedEffect, which shows a Success or Error message and then calls resetState.
 */
package com.example.pda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pda.model.AppPrefs
import com.example.pda.ui.viewmodel.PingViewmodel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PingScreen(
    onMainScreen: () -> Unit
){
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same PingViewmodel and its state.
    val viewModel:PingViewmodel = viewModel()
    // collectAsState recomposes the screen with each value uiState emits, and each new value also
    // restarts the LaunchedEffect below.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    var inputIp by remember{ mutableStateOf(AppPrefs.ip_server.ifEmpty { "192.168.1.1" }) }
    // 监听 UI 状态变化，显示 Snackbar
    LaunchedEffect(uiState) {
        // Copying the delegated uiState into a local val is what lets the when branches smart-cast
        // it to Success or Error.
        when (val state = uiState) {
            is PingViewmodel.UiState.Success ->{
                // showSnackbar suspends until the snackbar is dismissed or times out, so
                // resetState runs only after the message is gone. Launching in the remembered
                // scope keeps this coroutine alive when a new uiState restarts the effect.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar(state.message)
                    viewModel.resetState() // 重置状态
                }
            }
            is PingViewmodel.UiState.Error -> {
                // Error messages get the same show-then-reset order, with the state's message
                // appended after a fixed prefix.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar("错误：${state.message}")
                    viewModel.resetState()
                }
            }
            else -> Unit
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("PDA", color = Color.Black) },
                navigationIcon = {
                    IconButton(onClick = {onMainScreen()}) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "back")
                    }
                }
            )
        },
        snackbarHost = {SnackbarHost(hostState = snackbarHostState)}
    ) {
         // innerPadding comes first so the content clears the top bar, and the fixed 24.dp margin
         // is added inside it.
         innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TextField(
                value = inputIp,
                onValueChange = { newValue->
                    inputIp = newValue
                },
                modifier = Modifier.fillMaxWidth(),
                label = {Text("服务器IP地址")}
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "扫描结果：",
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(16.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                // The card echoes the field's current text on every keystroke, not any ping
                // result.
                Text(
                    text = "正在检测：$inputIp",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5
                )
            }
            // The ping runs with the text as typed, and saving it to AppPrefs makes it the
            // starting value the next time this screen is composed.
            ExtendedFloatingActionButton(
                onClick = {
                    viewModel.ping(inputIp)
                    AppPrefs.ip_server = inputIp
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 16.dp)
            ) {
                Text("Start")
            }
        }
    }
}
