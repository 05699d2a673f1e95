/*
 * Builds the outbound screen for one pallet: a container code comes from a hardware scan or a
 * manual text field, is passed to the view model's getOutItems, and the view model's
 * containerItemsDetails flow is shown under two tabs. The scan listener is registered once in a
 * DisposableEffect and only accepts a code while container is empty, so tapping the header box
 * clears container to let a new scan or typed code through. Each uiState change can show a
 * snackbar that calls resetState once it is dismissed. Two private mappers turn the item list into
 * per-batch totals and per-batch-and-quantity groups, and each result is drawn by its own lazy
 * list.
 */
package com.example.pda.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pda.function.UBXScan
import com.example.pda.model.BatchTotal
import com.example.pda.model.ContainerItemDetail
import com.example.pda.model.MaterialResult
import com.example.pda.ui.viewmodel.InventoryViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * onBack is wired to the top bar's back icon, and onContainerItems receives the current container
 * string, which may still be empty, when the forward icon is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutTaskScreen(
    onBack: () -> Unit,
    onContainerItems: (String) -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its flows survive recomposition.
    val viewModel: InventoryViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Text of the manual input field, kept separate from container so typing triggers no lookup
    // until the check button is pressed; it starts as "100".
    var containerCode by remember { mutableStateOf("100") }
    val context = LocalContext.current


    // 自定义扫码器
    val ubxScan = remember { UBXScan() }

    // Starts true and is set false only in onDispose, so the header box stays clickable while the
    // screen is shown, and the check in onDispose keeps stopScanning from running twice.
    var scanning by remember { mutableStateOf(true) }

    // The code currently looked up; while it is empty the scan callback accepts the next scan, and
    // once it is set later scans are ignored.
    var container by remember { mutableStateOf("") }

    var showManual by remember { mutableStateOf(false) }

    var showScan by remember { mutableStateOf(true) }

    val screenHeight =
        LocalConfiguration.current.screenHeightDp.dp // 获取屏幕高度
    // The header box is 5% of the screen height, e.g. a 640dp screen gives a 32dp box.
    val boxHeight = screenHeight * 0.05f

    // 记录用户选择的 Tab
    var selectedTab by remember { mutableStateOf(0) } // 0: 托盘信息, 1: 物料信息


    // 蜂鸣器初始化
    val toneG = remember { ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME) }


    // Keyed on uiState, so the block reruns for each new state; the snackbars launch in the
    // remembered scope, so a later state change that restarts this effect does not cancel a
    // snackbar already showing.
    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is InventoryViewModel.UiState.Idle -> {}
            is InventoryViewModel.UiState.Error -> {
                coroutineScope.launch {
                    val result = snackbarHostState.showSnackbar(
                        message = state.message,
                        duration = SnackbarDuration.Short,
                    )

                    // No action label is passed, so a shown snackbar ends as Dismissed on timeout
                    // or swipe and resetState then runs.
                    if (result == SnackbarResult.Dismissed) {
                        viewModel.resetState()
                    }
                }
            }

            is InventoryViewModel.UiState.Loading -> {}
            is InventoryViewModel.UiState.Success -> {
                coroutineScope.launch {
                    val result = snackbarHostState.showSnackbar(
                        message = "提交成功",
                        duration = SnackbarDuration.Short,
                    )

                    if (result == SnackbarResult.Dismissed) {
                        viewModel.resetState()
                    }
                }

            }
        }

    }

    // Keyed on Unit, so the listener is registered once per entry into composition; the callback
    // reads container through its state delegate, so it sees later changes made by the header box
    // or the check button.
    DisposableEffect(Unit) {
        startScanning(context, ubxScan) { scannedText ->
            if (container.isEmpty()) {
                // 处理扫码结果
                toneG.startTone(ToneGenerator.TONE_PROP_BEEP) // 播放蜂鸣
                // Setting container before the lookup makes the label and getOutItems use the same
                // code, and showScan false moves the header to its third label.
                container = scannedText
                viewModel.getOutItems(container)
                showScan = false
            }
        }
        // Runs when the screen leaves composition: the scanner is destroyed and the ToneGenerator
        // released, so toneG must not be used after this point.
        onDispose {
            // 停止扫描并释放蜂鸣器
            if (scanning) {
                scanning = false
                stopScanning(ubxScan)

            }
            toneG.release()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "返回",

                            )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .padding(24.dp)
        ) {
            // Tapping clears container so the scan callback accepts codes again, and opens the
            // manual row; e.g. after scanning P01, a tap empties the code label and the next scan
            // or typed entry replaces it.
            Box(
                modifier = Modifier
                    .height(boxHeight)
                    .fillMaxWidth()
                    .clickable(enabled = scanning) {
                        container = ""
                        showManual = true // 切换到手动输入
                        showScan = false // 隐藏扫描提示
                    },
                contentAlignment = Alignment.Center,

                ) {
                // showScan true gives the scan prompt, showManual true gives the input prompt, and
                // both false (after a scan) gives the material label.
                if (scanning && showScan) {
                    Text("托盘条码扫描")
                } else if (scanning && showManual) {
                    Text("输入条形码")
                } else {
                    Text("物料信息")
                }
            }

            // showManual is never reset here, so the manual row stays visible after a code is
            // confirmed.
            if (showManual) {
                // 手动输入框
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextField(
                        value = containerCode,
                        onValueChange = { containerCode = it },
                        label = {}
                    )

                    // Passes whatever is typed, including an empty string; an empty entry leaves
                    // container empty, so the scanner still accepts the next scan.
                    IconButton(
                        onClick = {
                            container = containerCode
                            viewModel.getOutItems(container)
                        }
                    ) {
                        Icon(Icons.Default.Check, contentDescription = "确定")
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "托盘编码：${container}",
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Hands the current container to the caller for navigation without checking
                // whether a code has been set.
                IconButton(
                    onClick = {
                        onContainerItems(container)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "下一页"
                    )
                }
            }

            TabRow(
                selectedTabIndex = selectedTab,
                indicator = { tabPositions ->
                    if (selectedTab < tabPositions.size) {
                        TabRowDefaults.SecondaryIndicator(
                            Modifier
                                .tabIndicatorOffset(tabPositions[selectedTab])
                                .wrapContentWidth(Alignment.CenterHorizontally)
                                .width(40.dp)
                        )
                    }
                },
                tabs = {
                    Tab(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        text = { Text("托盘信息") }
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        text = { Text("物料信息") }
                    )
                }
            )

            // Both branches collect the same containerItemsDetails flow and differ only in how the
            // list is grouped before drawing.
            when (selectedTab) {

                0 -> {
                    val orderItemDetails by viewModel.containerItemsDetails.collectAsState()
                    BatchTotalList(OutItemsToBatchTotal(orderItemDetails))
                }

                1 -> {
                    val orderItemDetails by viewModel.containerItemsDetails.collectAsState()
                    MaterialResultList(OutItemsToMaterialResult(orderItemDetails))
                }
            }
        }
    }
}


/**
 * Registers onScanned as the scanner's listener; every scanned string is forwarded unchanged, and
 * filtering happens in the caller.
 */
private fun startScanning(context: Context, ubxScan: UBXScan, onScanned: (String) -> Unit) {
    ubxScan.setOnScanListener(context) { scannedText ->
        onScanned(scannedText)
    }
}

/**
 * Calls destroy on the scanner; OutTaskScreen only calls this from onDispose.
 */
private fun stopScanning(ubxScan: UBXScan) {
    ubxScan.destroy()
}


/**
 * Sums goods_out_qty per batch_number, keeping the order in which batches first appear; e.g.
 * (B1,5),(B2,3),(B1,2) gives B1=7 then B2=3, and an empty input gives an empty list.
 */
private fun OutItemsToBatchTotal(
    input: List<ContainerItemDetail>
): List<BatchTotal> {
    return input.groupBy { it.batch_number }
        .map { (batchNumber, items) ->
            BatchTotal(
                bound_number = batchNumber,
                total_batch_qty = items.sumOf { it.goods_out_qty }
            )
        }
}

/**
 * Counts items per (batch_number, goods_out_qty) pair, so equal quantities in one batch collapse
 * into one row with a box count; e.g. (B1,5),(B1,5),(B1,2) gives (B1,5)x2 and (B1,2)x1.
 */
private fun OutItemsToMaterialResult(input: List<ContainerItemDetail>): List<MaterialResult> {
    val grouped = input.groupingBy { it.batch_number to it.goods_out_qty }
        .eachCount()

    // Formatted once per call, so every row in one result carries the same minute-precision time
    // in the device's default locale, recomputed on each recomposition.
    val currentTime = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date())

    return grouped.map { (batchQty, count) ->
        val (batchNumber, qty) = batchQty
        // Goods code and description come from the first item matching the pair, so items with the
        // same batch and quantity but different goods codes show the first one's code.
        val detail = input.firstOrNull { it.batch_number == batchNumber && it.goods_out_qty == qty }
        MaterialResult(
            goods_code = detail?.goods_code ?: "",
            goods_desc = detail?.goods_desc ?: "",
            current_qty = qty,
            group_qty = count,
            bound_number = batchNumber,
            currentTime
        )
    }

}

/**
 * Draws one row per batch with the decoded batch number on the left and its summed quantity on the
 * right.
 */
@Composable
private fun BatchTotalList(list: List<BatchTotal>) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
    ) {
        itemsIndexed(list) { _, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = 4.dp,
                        horizontal = 8.dp
                    ),      // 每行上下间隔
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical = 4.dp,
                            horizontal = 8.dp
                        )      // 每行上下间隔
                ) {

                    // Logs the batch number each time this row is composed.
                    Log.d("RowItem", item.bound_number)
                    Column(modifier = Modifier.weight(7f)) {


                        // Uri.decode turns percent escapes into characters, e.g. "B%2001" is shown
                        // as "B 01".
                        Text(
                            text = Uri.decode(item.bound_number),
                            style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )

                    }
                    // Weights 7 and 3 give the batch number 70% of the row width and the total
                    // 30%.
                    Column(modifier = Modifier.weight(3f)) {
                        Spacer(modifier = Modifier.weight(1f))
                        Text(item.total_batch_qty.toString())
                    }

                }

            }
        }
    }
}

/**
 * Draws one bordered card per (batch, quantity) group, showing goods code, description, quantity
 * per box, box count and batch number.
 */
@Composable
private fun MaterialResultList(list: List<MaterialResult>) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
    ) {
        itemsIndexed(list) { _, item ->
            Card(

                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = 4.dp,
                        horizontal = 8.dp
                    ),      // 每行上下间隔
                border = BorderStroke(1.dp, Color(0xFFFCFCFD))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical = 4.dp,
                            horizontal = 8.dp
                        )      // 每行上下间隔
                ) {

                    Log.d("RowItem", item.goods_code)



                    Column(
                        modifier = Modifier
                            .padding(
                                vertical = 4.dp,
                                horizontal = 8.dp
                            )      // 每行上下间隔
                            .weight(2f)
                    ) {

                        Text("货品代码")
                        Text(item.goods_code)
                    }
                    Column(
                        modifier = Modifier
                            .weight(2f)
                    ) {
                        Text("货品描述")
                        Text(
                            text = item.goods_desc,
                            style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )

                    }
                    // The three labelled columns share the remaining 3 of 7 weight units, next to
                    // 2 each for goods code and description.
                    Row(
                        modifier = Modifier.weight(3f),
                    ) {
                        Column {
                            Text("出库数量")
                            Text(item.current_qty.toString())
                        }
                        Column {
                            Text("箱数")
                            Text(item.group_qty.toString())
                        }
                        Column {
                            Text("批号")

                            // The batch number is shown as stored here, while BatchTotalList
                            // decodes it with Uri.decode.
                            Text(item.bound_number)
                        }
                    }

                }

            }
        }
    }
}
