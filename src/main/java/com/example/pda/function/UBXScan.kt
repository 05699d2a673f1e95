/*
 * Passes each barcode from the PDA's built-in scanner head to one listener. setOnScanListener
 * registers a broadcast receiver and remembers it with its context, and destroy unregisters and
 * forgets both. A broadcast without the barcode extra is ignored.
 */
package com.example.pda.function

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * PDA 内置扫码头：监听扫码广播，把条码交给监听者；destroy() 注销。
 */
class UBXScan {
    private var context: Context? = null
    private var receiver: BroadcastReceiver? = null

    fun setOnScanListener(context: Context, onScan: (String) -> Unit) {
        // Any earlier receiver is dropped first, so calling this again replaces the listener
        // instead of adding a second one.
        destroy()
        val scanReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                intent.getStringExtra(EXTRA_BARCODE)?.let(onScan)
            }
        }
        // 扫码广播来自系统扫码服务，需要 EXPORTED（Android 14 起必须声明）
        ContextCompat.registerReceiver(
            context, scanReceiver, IntentFilter(ACTION_DECODE), ContextCompat.RECEIVER_EXPORTED
        )
        this.context = context
        receiver = scanReceiver
    }

    fun destroy() {
        receiver?.let { context?.unregisterReceiver(it) }
        receiver = null
        context = null
    }

    companion object {
        const val ACTION_DECODE = "android.intent.ACTION_DECODE_DATA"
        const val EXTRA_BARCODE = "barcode_string"
    }
}
