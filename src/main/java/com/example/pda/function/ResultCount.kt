/*
 * Holds one result string with its count, plus a mutable per-group weight choice; the CUSTOM spec
 * pairs with customValue.
 */
package com.example.pda.function

data class ResultCount(
    val normalizedResult: String,
    var occurrences: Int,
    var selectedSpec: Spec = Spec.OPTION_25KG,  // 默认选25kg/组
    var customValue: String = ""  // 存储自定义的kg/组
) {
    sealed class Spec(val display: String) {
        object OPTION_25KG : Spec("25kg/组")
        object OPTION_20KG : Spec("20kg/组")
        object CUSTOM : Spec("自定义kg/组")
    }
}
