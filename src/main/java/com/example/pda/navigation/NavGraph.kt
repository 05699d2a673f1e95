/*
 * Registers the app's screens as destinations in a nested graph with the route "root", starting at
 * the login screen. Each screen receives lambdas instead of the controller. Forward moves call
 * navigate with a route string, and back moves pop the back stack. Data travels only in route
 * strings: the details route carries a container and a result as path segments, and the
 * container-items route carries a container as an optional query argument, which two screens
 * reuse.
 */
package com.example.pda.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.example.pda.ui.ContainerItems
import com.example.pda.ui.ContainerScreen
import com.example.pda.ui.DetailsScreen
import com.example.pda.ui.LoginScreen
import com.example.pda.ui.MainScreen
import com.example.pda.ui.OutTaskScreen
import com.example.pda.ui.PingScreen
import com.example.pda.ui.ScanScreen
import com.example.pda.ui.SettingScreen
import com.example.pda.ui.UpStationScreen

/**
 * Every callback navigates through the navController passed in here, so it is the controller that
 * hosts this graph.
 */
fun NavGraphBuilder.appNavGraph(navController: NavController) {
    navigation(startDestination = "login", route = "root") {
        composable("login") {
            LoginScreen(
                onSetScreen = { navController.navigate("set") },
                onMainScreen = { navController.navigate("main") }
            )
        }
        composable("set") {
            SettingScreen(
                onPingScreen = { navController.navigate("ping") }
            )
        }
        composable("main") {
            MainScreen(
                onInventoryScan = { navController.navigate("scan") },
                onShelfScan = { navController.navigate("container") },
                onSetScreen = { navController.navigate("set") },
                onUpStationScreen = { navController.navigate("upstation") },
                onOutTaskScreen = { navController.navigate("outItems") },
            )
        }
        composable("upstation") {
            UpStationScreen(
                onBack = { navController.popBackStack() },
                onOpenSettings = { navController.navigate("set") }
            )
        }
        // Popping returns to whichever screen opened ping, which in this graph is settings, not
        // necessarily main.
        composable("ping") {
            PingScreen(
                onMainScreen = { navController.popBackStack() }
            )
        }
        composable("scan") {
            ScanScreen(
                onBack = { navController.popBackStack() },
                onResult = { container, result ->
                    navController.navigate("details/$container/$result")
                }
            )
        }
        composable("container") {
            ContainerScreen(
                onBack = { navController.popBackStack() },
                onContainerItems = { container ->
                    navController.navigate("containerItems?container=$container")
                },
            )
        }
        composable(
            route = "containerItems?container={container}",
            arguments = listOf(navArgument("container") {
                // The default makes the query optional, so "containerItems" with no query still
                // matches and yields an empty container.
                type = NavType.StringType; defaultValue = ""
            })
        ) { backStackEntry ->
            val container = backStackEntry.arguments?.getString("container").orEmpty()
            ContainerItems(
                container = container,
                onBack = { navController.popBackStack() }
            )
        }
        composable(
            route = "details/{container}/{result}",
            arguments = listOf(
                navArgument("container") { type = NavType.StringType },
                navArgument("result") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val container = backStackEntry.arguments?.getString("container").orEmpty()
            val result = backStackEntry.arguments?.getString("result").orEmpty()
            DetailsScreen(
                container = container,
                result = result,
                onBack = { navController.popBackStack() },
                onMainScreen = { navController.navigate("main") },
                onShelfScan = { navController.navigate("scan") }
            )
        }
        composable("outItems") {
            OutTaskScreen(
                onBack = { navController.popBackStack() },
                onContainerItems = { container ->
                    navController.navigate("containerItems?container=$container")
                }
            )
        }
    }
}
