/*
 * Shows a login form whose username and password live in Compose state and are sent through
 * NetworkHelper.userlogin when the button is pressed. onlogin copies the success fields into
 * AppPrefs and reports a Boolean back through a callback. That callback sets loginStatus, and the
 * LaunchedEffect watching it moves to the main screen and hands AppPrefs.token to HttpClient. So
 * HttpClient only gets the token after the success callback has stored it in AppPrefs.
 */
package com.example.pda.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.pda.model.AppPrefs
import com.example.pda.model.loginItem
import com.example.pda.network.HttpClient
import com.example.pda.network.NetworkHelper

/**
 * The caller provides two navigation callbacks: onSetScreen runs when the settings icon is tapped,
 * and onMainScreen runs once a login has succeeded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    onSetScreen: () -> Unit,
    onMainScreen: () -> Unit,
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    // This is rebuilt on each recomposition from the current field values, so the button handler
    // below writes the latest username and password into it again before sending it.
    val useritem = loginItem(username, password)
    // null means no attempt has finished yet, true means the last attempt succeeded, and false
    // means it failed.
    var loginStatus by remember{ mutableStateOf<Boolean?>(null)}
    // This effect only restarts when loginStatus changes value. A second failure after a first one
    // leaves it at false and triggers nothing, and only true leads anywhere.
    LaunchedEffect(loginStatus) {
        if(loginStatus == true) {
            onMainScreen()
            // Reads the openid that onlogin's success branch saved as AppPrefs.token.
            HttpClient.token = AppPrefs.token
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("PDA登录") },
                actions = {
                    IconButton(onClick = { onSetScreen() }) {
                        Icon(
                            imageVector=Icons.Default.Settings,
                            contentDescription = "设置",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                ),
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("用户名") },
                modifier = Modifier.width(280.dp)
            )
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("密码") },
                modifier = Modifier.width(280.dp),
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon= {
                    val vis = if(showPassword) Icons.Default.KeyboardArrowRight else Icons.Default.KeyboardArrowLeft
                    IconButton(onClick = {showPassword = !showPassword}) {
                        // This icon is the only visibility toggle. A right arrow means the
                        // password is shown in plain text, and a left arrow means it is masked.
                        Icon(vis,
                            contentDescription = null
                        )
                    }
                }
            )
            Spacer(Modifier.height(16.dp))
            // Each press starts a new request. Nothing here blocks repeat presses while one is
            // pending.
            Button(
                onClick = {
                    useritem.username = username
                    useritem.password = password
                    onlogin(useritem) {
                        // The result reaches the composable only through this state write, which
                        // triggers the LaunchedEffect above.
                        loginStatus = it
                    }
                },
                modifier = Modifier.width(280.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF91BFBF)
                )
            ) { Text("登录") }
        }
    }
}

/**
 * Bridges the network helper's success and failure callbacks into one Boolean result, and updates
 * the shared AppPrefs login fields along the way.
 */
private fun onlogin(useritem: loginItem, onResult: (Boolean) -> Unit) {
    NetworkHelper.userlogin(
        useritem,
        { successItem ->
            AppPrefs.token = successItem.openid
            AppPrefs.username = successItem.name
            AppPrefs.userappid = successItem.appid
            AppPrefs.stafftype = successItem.staff_type
            AppPrefs.islogin = true
            onResult(true)
        },
        { msg ->
            Log.e("login", msg)
            // Failure only clears the islogin flag. Token, username and the other stored fields
            // keep their earlier values.
            AppPrefs.islogin = false
            onResult(false)
        },
    )
}
