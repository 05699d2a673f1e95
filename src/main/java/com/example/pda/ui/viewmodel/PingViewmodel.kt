/*
 * Checks whether a host can be reached through NetworkPinger and reports the outcome in uiState as
 * Loading, then Success or Error; resetState returns it to Idle.
 */
package com.example.pda.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.pda.network.NetworkPinger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PingViewmodel:ViewModel() {
    /** UI 状态机 */
    sealed class UiState {
        object Idle : UiState()
        object Loading : UiState()
        data class Success(val message: String) : UiState()
        data class Error(val message: String) : UiState()
    }

    /** 对外暴露状态 */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState




    /**
     * targetUrl is passed unchanged as the host argument.
     */
    fun ping(targetUrl: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            NetworkPinger.ping(
                host = targetUrl,
                onSuccess = {
                    _uiState.value = UiState.Success("成功链接")
                },
                onError = { err: String ->
                    _uiState.value = UiState.Error(err)
                    Log.e("PingViewmodel",err)
                }
            )
            // Logs the state that is current when NetworkPinger.ping returns, using its text as
            // the tag. This is Success or Error if the callbacks have already run, otherwise still
            // Loading.
            Log.e(_uiState.value.toString(),"ping")
        }
    }

    /** 重置状态到空闲 */
    fun resetState() {
        _uiState.value = UiState.Idle
    }
}
