/*
 * Suspends while an Error state's message is shown with a fixed prefix in a snackbar, then resets
 * the view model state.
 */
package com.example.pda.ui

import androidx.compose.material3.SnackbarHostState
import com.example.pda.ui.viewmodel.InventoryViewModel

suspend fun showErrorMessage(
    snackbarHostState: SnackbarHostState,
    currentState: InventoryViewModel.UiState,
    viewModel: InventoryViewModel
) {
    // Any UiState other than Error makes this cast throw ClassCastException.
    val errorState = currentState as InventoryViewModel.UiState.Error
    snackbarHostState.showSnackbar("错误：${errorState.message}")
    viewModel.resetState() // 处理后重置状态
}
