/*
 * Shows a pallet's item list on a Compose screen, with the data loaded through InventoryViewModel.
 * A code passed in is loaded at once. A blank code opens an input row where the user types one and
 * confirms it, which stores it as the current code and asks the view model for its details. The
 * edit button clears the code and reopens that input. Success and error states from uiState are
 * handed to showSuccessMessage or showErrorMessage along with the view model. The items come from
 * the view model's containerItemsDetails state.
 */
package com.example.pda.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pda.model.ContainerItemDetail
import com.example.pda.ui.viewmodel.InventoryViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContainerItems(
    container: String,
    onBack: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // keeps the same view model and its loaded state.
    val viewModel: InventoryViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val inputLoc = remember { mutableStateOf("") }
    // remember has no key, so if the container argument changes later, this value is not reset,
    // even though the effect below loads details for the new argument.
    val currentContainer = remember { mutableStateOf(container) }
    // The input row starts open only when no code was passed in.
    val showEdit = remember { mutableStateOf(container.isBlank()) }

    // Keyed on the argument, so this load runs on first composition and again only when container
    // changes; a blank code loads nothing.
    LaunchedEffect(container) {
        if (container.isNotBlank()) {
            viewModel.getContainerDetail(container)
        }
    }

    // The effect restarts on each new uiState value. The snackbar runs in the composition's scope
    // rather than the effect's own, so a later state change does not cancel a message already
    // showing.
    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is InventoryViewModel.UiState.Success -> {
                coroutineScope.launch {
                    showSuccessMessage(snackbarHostState, state, viewModel)
                }
            }
            is InventoryViewModel.UiState.Error -> {
                coroutineScope.launch {
                    showErrorMessage(snackbarHostState, state, viewModel)
                }
            }
            else -> {}
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("托盘明细") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFBCD0C5),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .padding(24.dp)
        ) {
            // 托盘编码输入
            if (showEdit.value || currentContainer.value.isBlank()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                ) {
                    // inputLoc is not cleared on confirm, so reopening the editor shows the last
                    // typed text.
                    TextField(
                        value = inputLoc.value,
                        onValueChange = { inputLoc.value = it },
                        label = { Text("P-") })
                    // Confirming an empty input sets the code to blank, so the input row stays
                    // visible even though showEdit becomes false.
                    IconButton(onClick = {
                        // 确认托盘编码并加载明细
                        val newLoc = inputLoc.value
                        currentContainer.value = newLoc
                        viewModel.getContainerDetail(newLoc)
                        showEdit.value = false
                    }) {
                        Icon(Icons.Default.Check, contentDescription = "确认")
                    }
                }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
            ) {
                // weight(1f) takes the free width, which keeps the edit button at the right edge.
                Text("托盘编码：${currentContainer.value}", modifier = Modifier.weight(1f))
                // Only the code is cleared; the list below keeps the previously loaded items until
                // a new load replaces them.
                IconButton(onClick = {
                    currentContainer.value = ""
                    showEdit.value = true
                }) {
                    Icon(Icons.Default.Edit, contentDescription = "修改")
                }
            }

            // Collected here so new item lists published by the view model recompose the list.
            val containerItemsDetails by viewModel.containerItemsDetails.collectAsState()
            ContainerItemList(containerItemsDetails)
        }
    }
}

@Composable
private fun ContainerItemList(containerItemsDetails: List<ContainerItemDetail>) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows are keyed by position, and the index is shown 1-based, so the first item reads as
        // "1. <goods_desc> - <goods_in_qty>".
        itemsIndexed(containerItemsDetails) { containerIndex, containerItemDetail ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(8.dp)
            ) {
                Text(
                    text = "${containerIndex + 1}. ${containerItemDetail.goods_desc} - " +
                            "${containerItemDetail.goods_in_qty}",
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
