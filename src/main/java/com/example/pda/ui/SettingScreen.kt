/*
 * Shows a settings screen where the server base address kept in AppPrefs can be edited and
 * applied. The text field edits only local state, which is seeded once from AppPrefs.base_url. The
 * save button writes that value back to AppPrefs, calls RetrofitClient.reset() and shows a toast.
 * Tapping the ping row hands control to the caller through onPingScreen. The footer shows
 * AppPrefs.username.
 */
package com.example.pda.ui

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.pda.model.AppPrefs
import com.example.pda.network.RetrofitClient

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingScreen(onPingScreen: () -> Unit) {
    val context = LocalContext.current
    // Starts empty and is filled by the effect below. Plain remember keeps edits across
    // recompositions but not across configuration changes.
    var inputUrl by remember { mutableStateOf("") }
    // Keyed on Unit, so this runs only once when the screen enters composition. Later
    // recompositions therefore never overwrite what the user has typed, though the very first
    // frame shows an empty field.
    LaunchedEffect(Unit) {
        inputUrl=AppPrefs.base_url
    }
    Scaffold(
        topBar = {TopAppBar(
            title = { Text(modifier = Modifier.clickable(onClick = {}),text = "设置") }
        )}
    ) { innerPadding ->
        Column(modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
            .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)

        {
            Text(text = "服务器地址配置", modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium)
            // Input is neither checked nor trimmed here, so exactly what is typed is what the
            // button saves.
            TextField(
                value = inputUrl,
                onValueChange = { newValue -> inputUrl = newValue },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                label = { Text("当前的IP地址和端口后面为 /父路径") },
                placeholder = { Text("http://203.0.113.10/api-pda-k3cloud/") }
            )
            // The address is stored before reset is called, so by the time the reset runs,
            // AppPrefs already holds the new value.
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    AppPrefs.base_url = inputUrl
                    RetrofitClient.reset()
                    Toast.makeText(context, "服务器地址已更新", Toast.LENGTH_SHORT).show()
                }
            ) {
                Text("保存并应用")
            }
            // The full-width Box below is the tap target. Navigation itself is left to the
            // caller's onPingScreen.
            Spacer(modifier = Modifier.height(32.dp))
            // 添加Ping功能按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onPingScreen),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "PING监测",
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // The username is read straight from AppPrefs while composing rather than through
            // remembered state.
            Spacer(modifier = Modifier.height(16.dp))
            // 显示当前用户信息
            Text("当前登录用户: ${AppPrefs.username}", style = MaterialTheme.typography.bodyMedium)
        }

    }
}
