/*
 * Holds the screen state for container inventory. Each request method sets the shared uiState to
 * Loading, clears the lists it is about to fill, and calls NetworkHelper with success and error
 * callbacks. On success it writes the returned rows into its StateFlow and then sets Success. All
 * requests share one uiState, so the callback that runs last decides what it shows, and
 * getContainerDetail and getOutItems also share containerItemsDetails. The UI reads the read-only
 * StateFlow views and calls resetState to go back to Idle.
 */
package com.example.pda.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.pda.model.ApiResponse
import com.example.pda.model.BatchTotal
import com.example.pda.model.ContainerData
import com.example.pda.model.ContainerItemDetail
import com.example.pda.model.MaterialResult
import com.example.pda.network.NetworkHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InventoryViewModel : ViewModel() {

    /** UI 状态机 */
    sealed class UiState {
        object Idle : UiState()
        object Loading : UiState()
        /**
         * Success and Error are data classes, so two with the same message are equal, and
         * StateFlow does not emit the second unless another state came between; every request sets
         * Loading first.
         */
        data class Success(val message: String) : UiState()
        data class Error(val message: String) : UiState()
    }

    /** 对外暴露状态 */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState

    /** 按箱汇总数据 */
    private val _batchTotals = MutableStateFlow<List<BatchTotal>>(emptyList())
    val batchTotals: StateFlow<List<BatchTotal>> = _batchTotals

    /** 详细分组数据 */
    private val _materialDetails = MutableStateFlow<List<MaterialResult>>(emptyList())
    val materialDetails: StateFlow<List<MaterialResult>> = _materialDetails

    /**
     * Filled by either getContainerDetail or getOutItems; both write this same list, so it holds
     * whichever response was stored last.
     */
    private val _containerItemsDetails = MutableStateFlow<List<ContainerItemDetail>>(emptyList())
    val containerItemsDetails: StateFlow<List<ContainerItemDetail>> = _containerItemsDetails


    /** 提交数据 */
    fun submitData(data: ContainerData) {
        // No list is cleared or filled here; only uiState changes, and the success message is
        // fixed.
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            NetworkHelper.submitData(
                data,
                onSuccess = {
                    _uiState.value = UiState.Success("提交成功")
                    Log.d("InventoryViewModel", "提交成功")
                },
                onError = { err ->
                    _uiState.value = UiState.Error(err)
                    Log.e("InventoryViewModel", err)
                }
            )
        }
    }

    /** 获取列表并更新两个表格数据 */
    fun getData(container: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
//            清空旧数据
            _batchTotals.value = emptyList()
            // containerItemsDetails is left as it is here. Clearing first means an error leaves
            // both tables empty instead of showing the previous container's rows.
            _materialDetails.value = emptyList()
            // Each response entry becomes one row, in the same order; for example, two
            // batch_totals entries give two BatchTotal rows. Empty response lists still end in
            // Success with empty tables.
            NetworkHelper.getIdList(
                container_code = container,
                onSuccess = { resp: ApiResponse ->
                    // 1. 按箱汇总（给 BatchTotalTable）
                    _batchTotals.value = resp.data.batch_totals.map { src ->
                        BatchTotal(
                            bound_number = src.bound_number,
                            total_batch_qty = src.total_batch_qty
                        )
                    }
                    // 2. 详细分组（给 MaterialDetailTable）
                    _materialDetails.value = resp.data.results.map { src ->
                        MaterialResult(
                            goods_code = src.goods_code,
                            goods_desc = src.goods_desc,
                            current_qty = src.current_qty,
                            group_qty = src.group_qty,
                            bound_number = src.bound_number,
                            create_time = src.create_time
                        )
                    }
                    _uiState.value = UiState.Success("数据加载成功")
                },
                onError = { err: String ->
                    _uiState.value = UiState.Error(err)
                }
            )
        }
    }

    fun getContainerDetail(container: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            // Cleared before the call, so a failure leaves no rows from an earlier container.
            _containerItemsDetails.value = emptyList()
            NetworkHelper.getItemsDetail(
                container_code = container,
                onSuccess = { resp ->
                    _containerItemsDetails.value = resp
                    _uiState.value = UiState.Success("数据加载成功")
                },
                onError = { err ->
                    _uiState.value = UiState.Error(err)
                }
            )
        }
    }

    /**
     * Same steps as getContainerDetail, but calls getOutItemsDetail; the response list is stored
     * without any mapping.
     */
    fun getOutItems(container: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            _containerItemsDetails.value = emptyList()
            NetworkHelper.getOutItemsDetail(
                container_code = container,
                onSuccess = { resp ->
                    _containerItemsDetails.value = resp
                    _uiState.value = UiState.Success("数据加载成功")
                },
                onError = { err ->
                    _uiState.value = UiState.Error(err)
                }
            )
        }
    }

    /** 重置状态到空闲 */
    fun resetState() {
        // Only the status is reset; the data lists keep their contents.
        _uiState.value = UiState.Idle
    }



}
