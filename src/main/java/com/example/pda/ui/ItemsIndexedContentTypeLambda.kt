package com.example.pda.ui

class ItemsIndexedContentTypeLambda<T>(
    private val items: List<T>
) : (Int) -> Any? {
  /**
   * An out-of-range i throws IndexOutOfBoundsException before null is returned.
   */
  override operator fun invoke(i: Int): Any? {
    // Reads the item, then falls back to the default content type
    items[i]
    return null
  }
}
