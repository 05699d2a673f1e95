/*
 * Checks whether a host is reachable by running the system ping binary once on an IO coroutine,
 * then reports on the main thread. Success needs exit code 0 and ttl= in the output. Otherwise the
 * output text picks the error message, and an exception while starting or reading maps to a
 * permission or generic error.
 */
package com.example.pda.network

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkPinger {

    private const val TAG = "NetworkPinger"

    /** 超时时间(毫秒) */
    private const val TIMEOUT = 1000

    /** Ping次数 */
    private const val PING_COUNT = 1

    /**
     * 执行ping操作
     * @param host 要ping的主机
     * @param onSuccess 成功回调 (主线程)
     * @param onError 失败回调 (主线程) 返回错误信息
     */
    fun ping(host: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // A fresh scope per call, tied to no lifecycle and returning no Job, so callers cannot
        // cancel it and the callbacks fire even if the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 构建Ping命令
                val command = listOf(
                    "/system/bin/ping",
                    "-c", PING_COUNT.toString(),
                    "-W", (TIMEOUT / 1000).toString(), // 转换为秒
                    host
                )

                // -W takes whole seconds, so 1000/1000 gives 1 and a TIMEOUT under 1000 would
                // become 0; stderr is merged so text such as unknown host reaches the checks
                // below.
                val process = ProcessBuilder()
                    .command(command)
                    .redirectErrorStream(true)
                    .start()

                // waitFor blocks this IO thread until ping exits; the wrapping withContext keeps
                // the same dispatcher.
                val exitCode = withContext(Dispatchers.IO) {
                    process.waitFor()
                }

                // Read only after the process has exited; use closes the stream.
                val output = process.inputStream.bufferedReader().use { it.readText() }

                // 在主线程处理结果
                withContext(Dispatchers.Main) {
                    if (exitCode == 0 && output.contains("ttl=", ignoreCase = true)) {
                        Log.d(TAG, "Ping to $host succeeded")
                        onSuccess()
                    } else {
                        // These matches are case-sensitive; any other failure, including a
                        // non-zero exit with unrecognised text, is reported as a timeout, e.g.
                        // 请求超时（1000ms）.
                        val errorMsg = when {
                            output.contains("Network is unreachable") -> "网络不可达"
                            output.contains("unknown host") -> "无效的主机地址"
                            else -> "请求超时（${TIMEOUT}ms）"
                        }
                        Log.w(TAG, "Ping failed: $errorMsg")
                        onError(errorMsg)
                    }
                }
            } catch (e: Exception) {
                // The try also covers the callbacks, so an exception thrown by onSuccess leads to
                // onError being called as well.
                withContext(Dispatchers.Main) {
                    // start throws IOException if the binary cannot be run, which lands in the
                    // generic branch with its localized message.
                    val errorMsg = when (e) {
                        is SecurityException -> "缺少网络权限"
                        else -> "系统错误: ${e.localizedMessage}"
                    }
                    Log.e(TAG, "Ping execution failed", e)
                    onError(errorMsg)
                }
            }
        }
    }

}
