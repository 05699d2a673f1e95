/*
 * Builds a lazy-list item key from an index and its item.
 */
package com.example.pda.ui

class ItemsIndexedKeyLambda<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
  override operator fun invoke(i: Int): Any {
    return key(i, items[i])
  }
}
