/*
 * Counts how often each result string is added and returns the tallies as ResultCount lists in
 * insertion, alphabetical or descending-count order.
 */
package com.example.pda.function

class ResultCounterMap {
    private val resultMap = mutableMapOf<String, Int>()

    enum class SortOrder {
        INSERTION, ALPHABETICAL, OCCURRENCE
    }

    fun addResult(rawResult: String) {
        val normalized = normalizeResult(rawResult)
        // A missing key starts at 0, so the first add stores 1.
        resultMap[normalized] = resultMap.getOrDefault(normalized, 0) + 1
    }

    fun getStatistics(sortBy: SortOrder = SortOrder.INSERTION): List<ResultCount> {
        return when (sortBy) {
            SortOrder.ALPHABETICAL -> resultMap.entries
                .map { ResultCount(it.key, it.value) }
                .sortedBy { it.normalizedResult }
            // The sort is stable, so equal counts keep insertion order.
            SortOrder.OCCURRENCE -> resultMap.entries
                .map { ResultCount(it.key, it.value) }
                .sortedByDescending { it.occurrences }
            // mutableMapOf is a LinkedHashMap, so entries come in first-insertion order; repeated
            // adds don't move a key.
            SortOrder.INSERTION -> resultMap.entries
                .map { ResultCount(it.key, it.value) }
        }
    }

    fun clear() = resultMap.clear()

    private fun normalizeResult(input: String): String =
        input
}
