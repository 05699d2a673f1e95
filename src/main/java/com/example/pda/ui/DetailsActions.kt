/*
 * Lays out a bottom row of three equally weighted extended action buttons for a details screen,
 * forwarding clicks to the caller's callbacks. The first two buttons pass their clicks straight to
 * onMainScreen and onShelfScan. The finish button reads the shared inventory list when clicked. It
 * then either launches a snackbar on the caller's scope or calls showConfirmationDialog.
 */
package com.example.pda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.KeyboardReturn
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pda.model.InventoryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DetailsActions(
    onMainScreen: () -> Unit,
    onShelfScan: () -> Unit,
    scope: CoroutineScope,
    inventoryItems: SnapshotStateList<InventoryItem>,
    snackbarHostState: SnackbarHostState,
    showConfirmationDialog: () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Every button has weight 1f, so the weights take all leftover width and SpaceEvenly has
        // little space left to spread.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This leading 30dp spacer has no trailing match, so the buttons sit slightly right of
            // centre.
            Spacer(Modifier.width(30.dp))
            // weight comes from RowScope, and each button gets one third of the width left after
            // padding and spacers.
            ExtendedFloatingActionButton(
                text = { Text("返回") },
                icon = { Icon(Icons.Filled.KeyboardReturn, "返回主页") },
                onClick = onMainScreen,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            ExtendedFloatingActionButton(
                text = { Text("移库") },
                icon = { Icon(Icons.Filled.SwapHoriz, "移库") },
                onClick = onShelfScan,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Without scanned items only a hint is shown; otherwise the confirmation dialog opens
            val onFinish: () -> Unit = remember(scope) {
                {
                    // The check runs at click time, so items added since the last recomposition
                    // are counted.
                    if (inventoryItems.isEmpty()) {
                        // showSnackbar suspends until the snackbar is dismissed, so it runs in a
                        // launched coroutine while onClick stays a plain callback.
                        scope.launch {
                            snackbarHostState.showSnackbar("请先扫描至少一个条码")
                        }
                    } else {
                        showConfirmationDialog()
                    }
                }
            }
            ExtendedFloatingActionButton(
                text = { Text("完成") },
                icon = { Icon(Icons.Filled.Done, "完成") },
                onClick = onFinish,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
