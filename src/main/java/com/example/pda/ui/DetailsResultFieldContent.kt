/*
 * Renders a numeric text field bound to one row of a shared snapshot list. It shows that row's
 * customValue and writes each edit back by replacing the row with a modified copy.
 */
package com.example.pda.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.KeyboardType
import com.example.pda.function.ResultCount

class DetailsResultFieldContent(
    private val editableResults: SnapshotStateList<ResultCount>,
    private val index: Int
) {
  @Composable
  operator fun invoke() {
    // Reading the row through the snapshot list makes this field redraw whenever that row is
    // replaced; index must be within the list's bounds.
    val customValue: String = editableResults[index].customValue
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    // The change handler is recreated only when the edited row changes
    val onValueChange = remember(index) {
      { value: String ->
        editableResults[index] = editableResults[index].copy(customValue = value)
      }
    }
    OutlinedTextField(value = customValue, onValueChange = onValueChange, label = { Text("Custom value") }, keyboardOptions = keyboardOptions)
  }
}
