/*
 * Shows a back-arrow icon button that runs onBack when tapped.
 */
package com.example.pda.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun ContainerItemsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The string is the icon's content description, and AutoMirrored flips the arrow in
        // right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
    }
}
