/*
 * Keeps every added result in arrival order; distinct statistics give one ResultCount per value in
 * first-seen order, otherwise one per record with count 1.
 */
package com.example.pda.function

class ResultCounter {
    private val resultList = mutableListOf<String>()
    private val orderMap = mutableMapOf<String, Int>()

    fun addResult(rawResult: String) {
        val normalized = normalizeResult(rawResult)
        resultList.add(normalized)
        if (!orderMap.containsKey(normalized)) {
            // Size before insertion is the first-seen index, e.g. adding A, B, A gives A=0, B=1.
            orderMap[normalized] = orderMap.size
        }
    }

    fun getStatistics(distinct: Boolean = true): List<ResultCount> {
        if (distinct) {
            return orderMap.entries
                .sortedBy { it.value }
                .map { ResultCount(it.key, resultList.count { rec -> rec == it.key }) }
        }
        return resultList.map { ResultCount(it, 1) }
    }

    fun clear() { resultList.clear(); orderMap.clear() }

    private fun normalizeResult(input: String): String =
        input
}
