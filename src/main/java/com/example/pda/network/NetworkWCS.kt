/*
 * Sends the WCS confirm-in request in the background and returns at once; failures are only
 * logged, so callers get no result or error.
 */
package com.example.pda.network

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetworkWCS {

    private const val TAG = "NetworkWCS"

    /**
     * 执行确认上料操作
     **/

    fun upstation() {
        // Unscoped launch, so the request outlives the caller and cannot be cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                RetrofitWCS.instance.upstation()
            } catch (e: Exception) {
                Log.e(TAG, "Submit failed", e)
            }
        }
    }


}
