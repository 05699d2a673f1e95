/*
 * Suspends while a Success state's message is shown unchanged in a snackbar, then resets the view
 * model state.
 */
package com.example.pda.ui

import androidx.compose.material3.SnackbarHostState
import com.example.pda.ui.viewmodel.InventoryViewModel

suspend fun showSuccessMessage(
    snackbarHostState: SnackbarHostState,
    currentState: InventoryViewModel.UiState,
    viewModel: InventoryViewModel
) {
    // Any UiState other than Success makes this cast throw ClassCastException.
    val successState = currentState as InventoryViewModel.UiState.Success
    snackbarHostState.showSnackbar(successState.message)
    viewModel.resetState()
}
