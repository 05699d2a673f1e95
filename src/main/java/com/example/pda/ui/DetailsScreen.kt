/*
 * Builds the details screen for one container. It splits a comma-separated scan result into
 * per-barcode rows, lets the user edit each row's quantity and kg-per-group spec, and submits the
 * list through InventoryViewModel after a confirmation dialog. Two snapshot lists hold the state
 * by index: editableResults drives the rows, and inventoryItems is the list that is summed and
 * submitted, with each spec resolved to an Int. The three private update functions replace element
 * i in both lists together, which keeps the lists aligned and lets Compose see each change. A
 * success or error in uiState shows a snackbar, and a success also empties both lists.
 */
package com.example.pda.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pda.function.ResultCount
import com.example.pda.function.ResultCounter
import com.example.pda.model.AppPrefs
import com.example.pda.model.ContainerData
import com.example.pda.model.InventoryItem
import com.example.pda.ui.viewmodel.InventoryViewModel
import kotlinx.coroutines.launch

/**
 * container is shown in the header and dialog and sent as the container code; result holds the
 * comma-separated codes; onMainScreen and onShelfScan are only passed on to DetailsActions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailsScreen(
    container: String,
    result: String,
    onBack: () -> Unit,
    onMainScreen:()->Unit,
    onShelfScan:()->Unit,

) {
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Used by the first LaunchedEffect to group the split codes, and cleared in the success
    // branch.
    val resultCounter = ResultCounter()
    val viewModel: InventoryViewModel = viewModel()

    // 状态管理
    val editableResults = remember { mutableStateListOf<ResultCount>() }
    // Entry i describes the same barcode as editableResults[i]; specification is kg per group, and
    // this list is what the dialog shows and submits.
    val inventoryItems = remember { mutableStateListOf<InventoryItem>() }
    // Set true by the DetailsActions callback, and false by either dialog button or by dismissing
    // the dialog.
    var showConfirmationDialog by remember { mutableStateOf(false) }

    // 观察ViewModel状态
    val uiState by viewModel.uiState.collectAsState()


    // 初始化数据
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition; input like "A,B,A"
        // hands the counter three codes in that order.
        result.split(",").forEach { code ->
            resultCounter.addResult(code)
        }

        editableResults.clear()
        // Every row starts on OPTION_25KG, so each barcode's initial weight in inventoryItems is
        // 25.
        editableResults.addAll(
            resultCounter.getStatistics(false)
                .map { resultCount ->
                    ResultCount(resultCount.normalizedResult, resultCount.occurrences, ResultCount.Spec.OPTION_25KG)
                }
        )

        // 初始化时同步更新inventoryItems
        inventoryItems.clear()
        // Built by mapping editableResults, so the two lists start with the same size and order.
        // It uses the same spec-to-weight rule as updateInventoryItem: 25, 20, or the parsed
        // custom text, with 0 when that text is not a number.
        inventoryItems.addAll(editableResults.map { item ->
            InventoryItem(
                item.normalizedResult,
                item.occurrences,
                when(item.selectedSpec) {
                    is ResultCount.Spec.OPTION_25KG -> 25
                    is ResultCount.Spec.OPTION_20KG -> 20
                    is ResultCount.Spec.CUSTOM -> item.customValue.toIntOrNull() ?: 0
                }
            )
        })
    }

    // 处理提交状态
    LaunchedEffect(uiState) {
        // uiState is a delegated property, so copying it into a val is what allows the smart casts
        // in the branches.
        when (val state = uiState) {
            is InventoryViewModel.UiState.Success -> {
                // Launched in the remembered scope instead of awaited here. The clearing below
                // runs at once, and a later uiState change that restarts this effect does not
                // cancel the snackbar.
                scope.launch {
                    showSuccessMessage(snackbarHostState, state, viewModel)
                }
                // 清除已处理的数据
                resultCounter.clear()
                // After a success the LazyColumn has no rows and the header shows 0; confirming
                // again would submit an empty item list.
                editableResults.clear()
                inventoryItems.clear()
            }
            is InventoryViewModel.UiState.Error -> {
                scope.launch {
                    showErrorMessage(snackbarHostState, state, viewModel)
                }
            }
            else -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {  },
                navigationIcon = { DetailsBackButton(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            DetailsActions(onMainScreen,onShelfScan,scope,inventoryItems,snackbarHostState) { showConfirmationDialog = true }
        },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues) // 适配Scaffold内边距
                .fillMaxSize()
                .padding(horizontal = 24.dp), // 外层水平内边距
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                // Shows editableResults.size, which is the number of rows and not the number of
                // scanned codes.
                detailsHeader(editableResults,container)
            }

            // 结果列表
            items(
                count = editableResults.size
            ) { index ->
                detailsItem(editableResults,inventoryItems,index)
            }

            // 底部安全间距
            item { Spacer(Modifier.height(32.dp)) }
        }
    }

    if (showConfirmationDialog) {
        // The dialog lists inventoryItems, the same list the confirm button submits. toList copies
        // the entries at confirm time, so later edits or the success clear do not alter the
        // ContainerData that was passed on.
        AlertDialog(
            onDismissRequest = { showConfirmationDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmationDialog = false
                    viewModel.submitData(
                        ContainerData(
                            container = container,
                            items = inventoryItems.toList(), // 使用 inventoryItems 中的当前数据
                            username = AppPrefs.username
                        )
                    )
                }) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmationDialog = false }) {
                    Text("取消")
                }
            },
            title = { Text("确认提交数据") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Text("托盘编码：$container", style = MaterialTheme.typography.bodyLarge)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("包含物料：", style = MaterialTheme.typography.bodyMedium)
                    inventoryItems.forEach { item ->
                        Column(modifier = Modifier.padding(vertical = 4.dp)) {
                            Text("条码：${item.normalizedResult}")
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("数量：${item.occurrences}")
                                Text("规格：${item.specification}kg/组")
                            }
                        }
                        Divider()
                    }
                    // Example: rows of 3×25 and 2×20 give 75 + 40 = 115 kg; a custom row whose
                    // text is not a number counts as 0.
                    val totalWeight = inventoryItems.sumOf { it.occurrences * it.specification }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "总重量：$totalWeight kg",
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        )
    }
}

// 托盘编码与条码数量
@Composable
private fun detailsHeader(editableResults: SnapshotStateList<ResultCount>, container: String) {
    Column(modifier = Modifier.padding(top = 16.dp)) {
        Text("托盘编码：$container", style = MaterialTheme.typography.titleLarge)
        Text("条码数量：${editableResults.size}", style = MaterialTheme.typography.bodyMedium)
    }
}

// 每个条码一行：数量与规格（25kg/组、20kg/组、自定义kg/组）
@Composable
private fun detailsItem(
    editableResults: SnapshotStateList<ResultCount>,
    inventoryItems: SnapshotStateList<InventoryItem>,
    index: Int
) {
    // Read from editableResults on each recomposition, so replacing element index through an
    // update function redraws this row.
    val item = editableResults[index]
    // Holds the raw text keyed by index, so empty or non-numeric input can stay in the field. The
    // lists change only when the text parses; clearing the field leaves occurrences at the last
    // valid number.
    var quantity by remember(index) { mutableStateOf(item.occurrences.toString()) }
    Column {
        Text("条码：${item.normalizedResult}", fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = quantity,
            onValueChange = { value ->
                quantity = value
                value.toIntOrNull()?.let { updateInventoryItem(editableResults, inventoryItems, index, it) }
            },
            label = { Text("数量") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This list fixes the order of the radio options. Clicks go through the row's
            // selectable, because the RadioButton below has a null onClick.
            listOf(ResultCount.Spec.OPTION_25KG, ResultCount.Spec.OPTION_20KG, ResultCount.Spec.CUSTOM).forEach { spec ->
                Row(
                    modifier = Modifier.selectable(selected = item.selectedSpec == spec, onClick = {
                        when (spec) {
                            ResultCount.Spec.OPTION_25KG -> updateSpecification(editableResults, inventoryItems, index, 25)
                            ResultCount.Spec.OPTION_20KG -> updateSpecification(editableResults, inventoryItems, index, 20)
                            // Passing 0 forces the custom branch. If the row was on 25 or 20,
                            // updateSpecification had set customValue to "", so the weight becomes
                            // 0 until a number is entered.
                            ResultCount.Spec.CUSTOM -> updateSpecificationWithCustomValue(editableResults, inventoryItems, index, 0, item.customValue)
                        }
                    }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = item.selectedSpec == spec, onClick = null)
                    Text(spec.display)
                }
            }
        }
        if (item.selectedSpec == ResultCount.Spec.CUSTOM) {
            // DetailsResultFieldContent returns a composable that is invoked at once with (). It
            // appears only while CUSTOM is selected.
            DetailsResultFieldContent(editableResults, index)()
            // 自定义值变化后同步到 inventoryItems
            LaunchedEffect(item.customValue) {
                // This also runs once when the custom branch first appears, which repeats the sync
                // the radio click already did.
                updateSpecificationWithCustomValue(editableResults, inventoryItems, index, 0, item.customValue)
            }
        }
        Divider()
    }
}

//更新
private fun updateSpecification(
    editableResults: SnapshotStateList<ResultCount>,
    inventoryItems: SnapshotStateList<InventoryItem>,
    index: Int,
    newSpec: Int
) {
    // Example: 20 gives OPTION_20KG with customValue "", 25 gives OPTION_25KG with "", and 30
    // gives CUSTOM with "30". This screen only calls it with 25 or 20.
    val (newSelectedSpec, newCustomValue) = when (newSpec) {
        20 -> ResultCount.Spec.OPTION_20KG to ""
        25 -> ResultCount.Spec.OPTION_25KG to ""
        else -> ResultCount.Spec.CUSTOM to newSpec.toString()
    }

    // 更新 editableResults
    editableResults[index] = editableResults[index].copy(
        selectedSpec = newSelectedSpec,
        customValue = newCustomValue
    )

    // 更新 inventoryItems
    val updatedItem = editableResults[index]
    // The weight comes straight from newSpec, so for 30 inventoryItems gets 30, matching the
    // stored customValue "30".
    inventoryItems[index] = InventoryItem(
        updatedItem.normalizedResult,
        updatedItem.occurrences,
        newSpec  // 使用原始输入值确保一致性
    )
}

/**
 * Applies a parsed quantity edit. The selected spec stays as it is, and the weight is worked out
 * again from that spec.
 */
private fun updateInventoryItem(
    editableResults: SnapshotStateList<ResultCount>,
    inventoryItems: SnapshotStateList<InventoryItem>,
    index: Int,
    newQuantity: Int
) {
    // 更新 editableResults
    editableResults[index] = editableResults[index].copy(
        occurrences = newQuantity
    )

    // 更新 inventoryItems
    val updatedItem = editableResults[index]
    // Example: CUSTOM with customValue "12" and newQuantity 4 gives an item of 4 × 12; customValue
    // "" gives weight 0.
    inventoryItems[index] = InventoryItem(
        updatedItem.normalizedResult,
        newQuantity,
        when (updatedItem.selectedSpec) {
            is ResultCount.Spec.OPTION_25KG -> 25
            is ResultCount.Spec.OPTION_20KG -> 20
            is ResultCount.Spec.CUSTOM -> updatedItem.customValue.toIntOrNull() ?: 0
        }
    )
}
//更新
private fun updateSpecificationWithCustomValue(
    editableResults: SnapshotStateList<ResultCount>,
    inventoryItems: SnapshotStateList<InventoryItem>,
    index: Int,
    newSpec: Int,
    customValue: String = ""
) {
    // 自定义规格时先保存自定义值
    if (newSpec != 20 && newSpec != 25) {
        // This is saved before selectedSpec is changed. For 20 or 25 the old customValue is left
        // in place, whereas updateSpecification clears it.
        editableResults[index] = editableResults[index].copy(customValue = customValue)
    }

    // 更新 editableResults
    editableResults[index] = editableResults[index].copy(
        selectedSpec = when (newSpec) {
            20 -> ResultCount.Spec.OPTION_20KG
            25 -> ResultCount.Spec.OPTION_25KG
            else -> ResultCount.Spec.CUSTOM
        }
    )

    // 更新 inventoryItems
    val updatedItem = editableResults[index]
    // For a custom spec the weight is parsed from the customValue argument and not from newSpec,
    // so newSpec 0 with "18" stores 18.
    inventoryItems[index] = InventoryItem(
        updatedItem.normalizedResult,
        updatedItem.occurrences,
        when (newSpec) {
            20 -> 20
            25 -> 25
            else -> customValue.toIntOrNull() ?: 0
        }
    )
}
