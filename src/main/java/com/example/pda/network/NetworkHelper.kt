/*
 * Wraps each backend request in a coroutine started on its own and turns the Retrofit response
 * into exactly one of two callbacks, or none in one edge case. Every method applies the same three
 * checks in order: whether the call threw, then the HTTP status, then the code field inside the
 * response body, where only 200 counts as success. Results reach callers only through the
 * onSuccess and onError lambdas, never as return values. Those lambdas run on a Dispatchers.IO
 * thread, so any UI work inside them must be moved to the main thread by the caller. The only
 * thing the methods share is the client returned by RetrofitClient.getInstance().
 */
package com.example.pda.network

import android.util.Log
import com.example.pda.model.ApiResponse
import com.example.pda.model.ContainerData
import com.example.pda.model.ContainerItemDetail
import com.example.pda.model.loginItem
import com.example.pda.model.successItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 负责网络请求（Retrofit）的辅助类
object NetworkHelper {
    // 提交容器数据
    fun submitData(data: ContainerData, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // A new scope is built for each call and the launched job is not returned, so callers have
        // no handle to cancel or await the request.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().submitInventory(data)
                // isSuccessful covers HTTP 2xx. A 2xx response whose body is null calls neither
                // callback, so the caller gets no result at all.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // HTTP success is not enough because the server reports its own status in
                        // code. For example, HTTP 200 carrying code 500 goes to onError with the
                        // server's message.
                        if (body.code == 200) {
                            onSuccess()
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    onError("HTTP Error: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Submit failed", e)
                // Any exception from the suspend call, such as a timeout or a body that cannot be
                // parsed, ends here. If the exception has no message, the text reads "Network
                // error: null".
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 获取容器列表
    fun getIdList(
        container_code: String,
        onSuccess: (ApiResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        // The map is built before launch and captured by the coroutine. The response's body
        // declared below shadows this name inside the success branch.
        val body = mapOf<String, String>(
            "container_code" to container_code
        )

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().getInventoryList(body)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            onSuccess(body)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    // Unlike submitData, this reports the HTTP reason phrase instead of the status
                    // number. Under HTTP/2 that phrase is empty, leaving just the prefix.
                    onError("提示: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Get failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 获取容器详情
    fun getItemsDetail(
        container_code: String,
        onSuccess: (List<ContainerItemDetail>) -> Unit,
        onError: (String) -> Unit
    ) {
        val body = mapOf<String, String>(
            "container_code" to container_code
        )

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().getContainerItems(body)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            // Code 200 with null data is still treated as a failure, so onError
                            // receives the server's message, which in that case may read like a
                            // success text.
                            body.data?.let { onSuccess(it) } ?: onError(body.message)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    onError("提示: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Get failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 确认出库
    fun confirmOutItems(
        container_code: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The container code is passed directly as the argument here, not wrapped in a map
                // as in the list and detail requests.
                val response = RetrofitClient.getInstance().confirmOutItems(container_code)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            // Success requires non-null data, yet the data itself is discarded.
                            // The caller receives only the server's message text.
                            body.data?.let { onSuccess(body.message) } ?: onError(body.message)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    onError("提示: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Get failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 撤销出库
    fun cancelOutItems(
        container_code: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().cancelOutItems(container_code)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            // The same rule as confirmation applies: both code 200 and non-null
                            // data are needed before onSuccess receives the message.
                            body.data?.let { onSuccess(body.message) } ?: onError(body.message)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    onError("提示: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Get failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 出库详情
    fun getOutItemsDetail(
        container_code: String,
        onSuccess: (List<ContainerItemDetail>) -> Unit,
        onError: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().getOutItems(container_code)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            // An empty list is still non-null and goes to onSuccess. Only a
                            // missing data field is reported as an error.
                            body.data?.let { onSuccess(it) } ?: onError(body.message)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    onError("提示: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("NetworkHelper", "Get failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

    // 登陆接口
    fun userlogin(
        data: loginItem,
        onSuccess: (successItem) -> Unit,
        onError: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.getInstance().login(data)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 200) {
                            // Unlike the detail calls, data is forwarded with no null check;
                            // whether it can be null depends on the response model.
                            onSuccess(body.data)
                        } else {
                            onError(body.message)
                        }
                    }
                } else {
                    // The error includes both the status number and the reason phrase, for example
                    // "HTTP Error: 401 Unauthorized".
                    onError("HTTP Error: ${response.code()} ${response.message()}")
                }
            } catch (e: Exception) {
                // Login failures are logged with their own message, so they can be told apart in
                // the log from the "Get failed" text the other requests share.
                Log.e("NetworkHelper", "Login failed", e)
                onError("Network error: ${e.localizedMessage}")
            }
        }
    }

}
