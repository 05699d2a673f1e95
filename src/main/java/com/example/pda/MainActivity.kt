/*
 * Activity entry point that sets Compose content: PDATheme wraps a NavHost whose destinations are
 * registered by appNavGraph, starting at the "root" route.
 */
package com.example.pda

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.example.pda.navigation.appNavGraph
import com.example.pda.ui.theme.PDATheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PDATheme {
                // The controller is remembered across recompositions and handed to both NavHost
                // and appNavGraph.
                val navController = rememberNavController()
                // startDestination must match a route that appNavGraph registers.
                NavHost(navController = navController, startDestination = "root") {
                    appNavGraph(navController)
                }
            }
        }
    }
}
