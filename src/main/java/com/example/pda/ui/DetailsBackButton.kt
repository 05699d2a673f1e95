/*
 * Shows an icon button with the auto-mirrored back arrow, which flips for right-to-left layouts,
 * and calls onBack when tapped.
 */
package com.example.pda.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun DetailsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Default.ArrowBack, "返回")
    }
}
