/*
 * Shows an Error state's message in a snackbar, then resets the view model's state.
 */
package com.example.pda.ui

import androidx.compose.material3.SnackbarHostState
import com.example.pda.ui.viewmodel.InventoryViewModel

private suspend fun ContainerItemsErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    currentState: InventoryViewModel.UiState,
    viewModel: InventoryViewModel
) {
    snackbarHostState.showSnackbar(
        message = "错误：${(currentState as InventoryViewModel.UiState.Error).message}"
    )
    // showSnackbar suspends until the snackbar is dismissed, so the reset happens only after it
    // closes.
    viewModel.resetState()
}
