/*
 * Shows a Compose screen that takes a container code from a hardware scanner or a typed barcode,
 * asks the view model for its data, and lists the results under two tabs. The first scan while no
 * container is set beeps, stores the code, calls getData and hides the scan prompt. Tapping the
 * header clears the container, which lets the scanner act again, and opens the manual entry row.
 * Changes to the view model's uiState are turned into snackbar messages. The scanner listener and
 * the tone generator are created once per composition and released together in onDispose.
 */
package com.example.pda.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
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
import com.example.pda.model.MaterialResult
import com.example.pda.ui.viewmodel.InventoryViewModel
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ContainerScreen(
    onBack: () -> Unit,
    onContainerItems: (String) -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses the same view model and its data.
    val viewModel: InventoryViewModel = viewModel()
    // Each new uiState emission recomposes the screen and restarts the LaunchedEffect keyed on it.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // 弹出提示信息
    LaunchedEffect(uiState) {
        // The value is bound to a local because a delegated property cannot be smart cast inside
        // the when branches.
        when (val state = uiState) {
            is InventoryViewModel.UiState.Success -> {
                // The message runs in the composition-scoped coroutineScope and not in the
                // effect's own scope, so a later uiState change restarts the effect without
                // cancelling a snackbar that is already showing.
                coroutineScope.launch { showSuccessMessage(snackbarHostState, state, viewModel) }
            }

            is InventoryViewModel.UiState.Error -> {
                coroutineScope.launch { showErrorMessage(snackbarHostState, state, viewModel) }
            }

            else -> {}
        }
    }
    // This is the starting text of the manual barcode field, which is only visible once showinput
    // is true.
    var inputBarcode by remember { mutableStateOf("100") }
    // This starts true and is only set to false in onDispose, so while the screen is shown the
    // header stays clickable.
    var isScanning by remember { mutableStateOf(true) }
    // An empty value means no container has been accepted yet, and only then does the scan
    // callback act.
    var container by remember { mutableStateOf("") }
    var showinput by remember { mutableStateOf(false) }
    var showContainer by remember { mutableStateOf(true) }
    val configuration = LocalConfiguration.current
    // The header box is 5% of the screen height, for example 40dp on an 800dp tall screen.
    val boxHeight = (configuration.screenHeightDp.dp * 0.05f)
    var selectedTab by remember { mutableStateOf(0) }
    val context = LocalContext.current
    // remember keeps one UBXScan for the composition, so the listener registered below and
    // destroy() in onDispose work on the same object.
    val scan = remember { UBXScan() }
    // Full volume. The generator is released in onDispose.
    val generator = remember { ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME) }
    // The Unit key makes this run once when the screen enters composition, so the listener is
    // registered a single time.
    DisposableEffect(Unit) {
        // The callback reads container through its MutableState, so it sees the current value at
        // scan time. Scans that arrive while a container is set are ignored.
        startScanning(context, scan) { result ->
            if (container.isEmpty()) {
                // 播放提示音
                generator.startTone(ToneGenerator.TONE_PROP_BEEP)
                // container is set before getData so the request uses the scanned code.
                // showContainer then becomes false, and the header switches to the material label
                // unless manual entry is open.
                container = result
                viewModel.getData(container)
                showContainer = false
            }
        }
        // Leaving the screen destroys the scanner and releases the tone generator. Without this
        // they would outlive the screen.
        onDispose {
            stopScanning(scan)
            generator.release()
            isScanning = false
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("托盘包装") },
                navigationIcon = {
                    IconButton(onClick = { onBack() }) {
                        Icon(Icons.Rounded.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                )

            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 功能区
            Box(
                modifier = Modifier
                    .height(boxHeight)
                    .fillMaxWidth()
                    .clickable(enabled = isScanning) {
                        // Clearing container re-arms the scan callback. showContainer becomes
                        // false, so with showinput true the header shows the input label.
                        container = ""
                        showinput = true
                        showContainer = false
                    },
                contentAlignment = Alignment.Center
            ) {
                // Trace of the header label: at the start (true, true, false) it shows the scan
                // prompt. After a header tap (true, false, true) it shows the input label. After a
                // scan with no tap (true, false, false) it shows the material label.
                if (isScanning && showContainer) {
                    Text("托盘条码扫描")
                } else if(isScanning && showinput) {
                    Text("输入条形码")
                }else{
                    Text("物料信息")

                }
            }
            // The manual row stays open after a submit, because nothing here sets showinput back
            // to false.
            if(showinput){
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextField(
                        value = inputBarcode,
                        onValueChange = { inputBarcode = it },
                        label = { Text("条码") }
                    )
                    // The typed text is submitted as it stands and replaces any scanned container.
                    IconButton(onClick = {
                        container = inputBarcode
                        viewModel.getData(container)
                    }) {
                        Icon(Icons.Default.QrCodeScanner, contentDescription = null)
                    }
                }
            }
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                // weight(1f) takes the remaining width, so the list button sits at the end of the
                // row.
                Text("托盘编码："+container,modifier = Modifier.weight(1f))
                Spacer(modifier = Modifier.height(8.dp))
                // The current container is passed on as it is, which is an empty string before any
                // scan or input.
                IconButton(onClick = { onContainerItems(container)}) {
                    Icon(Icons.Default.List, contentDescription = null)
                }
            }

            // TabRow
            TabRow(
                selectedTabIndex = selectedTab,
                indicator = { tabPositions ->
                    ContextTabIndicator(tabPositions, selectedTab)
                }
            ) {
                ContextTabs(selectedTab) { selectedTab = it }
            }

            // Index 0 shows the batch totals and 1 shows the material details. Any other index
            // shows no list.
            when (selectedTab) {
                // Each flow is collected only while its tab is selected, because collectAsState
                // sits inside the when branch.
                0 -> BatchTotalList(viewModel.batchTotals.collectAsState().value)  // 第一个标签：显示 batchTotalList
                1 -> MaterialResultList(viewModel.materialDetails.collectAsState().value)  // 第二个标签：显示 materialResultList
            }
        }
    }
}
@Composable
private fun BatchTotalList(list: List<BatchTotal>) {
    // Rows are numbered from their list position, so the numbering follows the list order the view
    // model emits.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        itemsIndexed(list) { index, item ->
            BatchTotalItem(index, item)
        }
    }
}
@Composable
private fun MaterialResultList(list: List<MaterialResult>) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        itemsIndexed(list) { index, item ->
            MaterialResultItem(index, item)
        }
    }
}
// 批次汇总行：批号与数量
@Composable
private fun BatchTotalItem(index: Int, item: BatchTotal) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 8.dp)) {
        // The 7:3 weights give the batch number 70% of the row and the quantity 30%. A one-based
        // index is shown, so item 0 appears as "1.".
        Text("${index + 1}. ${item.bound_number}", modifier = Modifier.weight(7f))
        Text(item.total_batch_qty.toString(), modifier = Modifier.weight(3f))
    }
}

// 物料明细行
@Composable
private fun MaterialResultItem(index: Int, item: MaterialResult) {
    // Each material is drawn as a card with three lines: code and description, quantities, then
    // batch number and creation time.
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 8.dp)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text("${index + 1}. ${item.goods_code}  ${item.goods_desc}")
            Text("数量：${item.current_qty}  组数：${item.group_qty}")
            Text("批号：${item.bound_number}  ${item.create_time}")
        }
    }
}

// 与发支页相同的选项卡：0 托盘信息，1 物料信息
@Composable
private fun ContextTabIndicator(tabPositions: List<TabPosition>, selectedTab: Int) {
    // This guard skips the indicator when selectedTab is past the measured tabs, which would
    // otherwise index out of bounds.
    if (selectedTab < tabPositions.size) {
        // The indicator is offset to the selected tab, centred, and limited to 40dp wide.
        TabRowDefaults.SecondaryIndicator(
            Modifier
                .tabIndicatorOffset(tabPositions[selectedTab])
                .wrapContentWidth(Alignment.CenterHorizontally)
                .width(40.dp)
        )
    }
}

@Composable
private fun ContextTabs(selectedTab: Int, onSelect: (Int) -> Unit) {
    // The order of these titles fixes the indices that the when block in ContainerScreen maps to
    // lists.
    listOf("托盘信息", "物料信息").forEachIndexed { index, title ->
        Tab(selected = selectedTab == index, onClick = { onSelect(index) }, text = { Text(title) })
    }
}

/**
 * Every code the scanner reports is forwarded unchanged to onScanned. Filtering, such as ignoring
 * scans while a container is set, happens in the caller.
 */
private fun startScanning(context: Context, ubxScan: UBXScan, onScanned: (String) -> Unit) {
    ubxScan.setOnScanListener(context) { scannedCode ->
        onScanned(scannedCode)
    }
}

private fun stopScanning(ubxScan: UBXScan) {
    // This is called only from onDispose and pairs with the listener set in startScanning.
    ubxScan.destroy()
}
