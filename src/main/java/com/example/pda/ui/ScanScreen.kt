/*
 * A Compose screen that pairs one pallet barcode with a list of item barcodes read through a
 * UBXScan scanner. A DisposableEffect registers the scan listener when the screen enters
 * composition. Each scan callback writes into remembered state that the Scaffold reads, so the UI
 * recomposes. A scan taken while the pallet field is empty becomes the pallet code, and later
 * scans are appended as items. Confirm passes the pallet and the comma-joined items to onResult
 * and clears the list, and disposal destroys the scanner and releases the beeper.
 */
package com.example.pda.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pda.function.UBXScan

/**
 * onResult receives the pallet code and the items joined with commas, e.g. pallet "P1" with items
 * "A" and "B" gives ("P1", "A,B"); onBack is wired only to the close button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanScreen(
    onBack: () -> Unit,
    onResult: (container: String, scanned: String) -> Unit
) {
    val context = LocalContext.current
    // Remembered so the instance given the listener is the same one destroyed on dispose.
    val ubxScan = remember { UBXScan() }
    // Starts true and is set false only in onDispose; it gates item collection and the pallet box
    // click.
    val isScanning = remember { mutableStateOf(true) }
    val containerBarcode = remember { mutableStateOf("") }
    val fabVisible = remember { mutableStateOf(false) }
    // True while a pallet code is awaited; while true, scans are not added as items.
    val showScanHint = remember { mutableStateOf(true) }
    // A snapshot state list, so adding or removing entries recomposes the LazyColumn and
    // re-evaluates the confirm button condition.
    val scannedItems = remember { mutableStateListOf<String>() }
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp.dp
    // The pallet box takes 15% of screen height, e.g. a 640 dp screen gives a 96 dp box.
    val boxHeight = screenHeight * 0.15f

    // Full volume. It is remembered so one instance is reused for every beep and released once on
    // dispose.
    val toneGenerator = remember { ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME) }

    // The Unit key makes registration run once per entry into composition rather than on every
    // recomposition.
    DisposableEffect(Unit) {
        // Whether a scan is a pallet or an item is decided only by the current state: an empty
        // pallet code always takes the first branch, whatever the hint flag says.
        startScanning(context, ubxScan) { result ->
            // The first scan sets the pallet barcode; later scans are collected as items
            if (containerBarcode.value.isEmpty()) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
                containerBarcode.value = result
                showScanHint.value = false
            } else if (isScanning.value && !showScanHint.value) {
                scannedItems.add(result)
                fabVisible.value = true
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
            }
        }
        // Tears down the scanner and frees the ToneGenerator's native resources when the screen
        // leaves composition.
        onDispose {
            stopScanning(ubxScan)
            toneGenerator.release()
            isScanning.value = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        "PDA - 发货/下架/新品采购",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.size(64.dp)
                    ) {
                        // The close button shows a text "X" rather than an icon.
                        Text(
                            "X",
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onPrimary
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
        floatingActionButton = {
            // Shown only with a pallet and at least one item, so no empty pallet or item is sent.
            if (fabVisible.value && containerBarcode.value.isNotEmpty() && scannedItems.isNotEmpty()) {
                // After confirm, the items are cleared but the pallet code stays, so the next
                // batch of items is sent against the same pallet until it is cleared.
                ExtendedFloatingActionButton(
                    text = {
                        Text(
                            text = "确认",
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    icon = {
                        Text(
                            text = "OK",
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    onClick = {
                        onResult(containerBarcode.value, scannedItems.joinToString(","))
                        scannedItems.clear()
                        fabVisible.value = false
                    },
                    modifier = Modifier.size(220.dp, 70.dp)
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // Tapping the box clears the pallet so the next scan is taken as a new pallet code;
            // the tap is disabled once isScanning is false.
            Box(
                modifier = Modifier
                    .height(boxHeight)
                    .fillMaxWidth()
                    .clickable(enabled = isScanning.value) {
                        containerBarcode.value = ""
                        showScanHint.value = true
                    },
                contentAlignment = Alignment.Center
            ) {
                // Shows the pallet prompt while a pallet is awaited, otherwise the item prompt.
                if (isScanning.value && showScanHint.value) {
                    Text(
                        text = "托盘条码扫描"
                    )
                } else {
                    Text(
                        text = "物料扫描"
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the code take the remaining width and keeps the delete button at
                // the row's end.
                Text(
                    text = "托盘编码：${containerBarcode.value}",
                    modifier = Modifier.weight(1f)
                )
                // This is the same reset as tapping the box, and it leaves scanned items in place,
                // so they are sent with whichever pallet is scanned next.
                IconButton(
                    onClick = { containerBarcode.value = ""; showScanHint.value = true }
                ) {
                    Text("删除", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }

            LazyColumn(
                modifier = Modifier.weight(1f).padding(8.dp)
            ) {
                // The index is the item's position when the row was composed; removing one item
                // shifts the later ones up and recomposes their rows with new indices.
                itemsIndexed(scannedItems) { index, item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            item,
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        // Removing the last item leaves fabVisible true, but the empty-list check
                        // still hides the confirm button.
                        IconButton(
                            onClick = { scannedItems.removeAt(index) },
                            modifier = Modifier.size(36.dp)
                        ) {
                            Text("删除", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Forwards each barcode from the UBXScan listener to onScanned; the context is handed through to
 * setOnScanListener.
 */
private fun startScanning(context: Context, ubxScan: UBXScan, onScanned: (String) -> Unit) {
    ubxScan.setOnScanListener(context) { barcode ->
        onScanned(barcode)
    }
}

/**
 * destroy is the only teardown call made on the scanner, and it runs from onDispose.
 */
private fun stopScanning(ubxScan: UBXScan) {
    ubxScan.destroy()
}
