/*
 * Covers the 盘库 count flow and the two result counters. The UI tests scan a pallet and goods
 * codes, edit counts and weights, submit to the stub, then read what the stub stored. The last two
 * tests call ResultCounter and ResultCounterMap directly, without any screen.
 */
package com.example.pda

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.pda.function.ResultCount
import com.example.pda.function.ResultCounter
import com.example.pda.function.ResultCounterMap
import com.example.pda.function.ResultCounterMap.SortOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.WmsStub

class InventoryTest : AppTestSupport() {
    @Test fun scanEditAndSubmitACount() {
        login()
        click("盘库")
        waitFor("托盘条码扫描")
        listOf("P200", "G100", "G100", "G300").forEach { scan(it) }
        waitFor("托盘编码：P200")
        click("确认")
        waitFor("条码数量：3")
        // The first 数量 field is the first goods row's group count. The stored triple below shows
        // it became 4.
        rule.onAllNodesWithText("数量")[0].performTextReplacement("4")
        rule.onAllNodesWithText("自定义kg/组", useUnmergedTree = true)[1].performClick()
        type("Custom value", "30")
        rule.onAllNodesWithText("20kg/组", useUnmergedTree = true)[0].performClick()
        click("完成")
        waitFor("总重量：135 kg") // 4×20 + 1×30 + 1×25
        click("确定")
        waitFor("提交成功")
        // The stub stores each submitted row as code, group count and kg per group, in submission
        // order.
        assertEquals(listOf(Triple("G100", 4, 20), Triple("G100", 1, 30), Triple("G300", 1, 25)),
            wms.pallets["P200"]!!.map { Triple(it.goods_code, it.goods_group, it.goods_qty) })
        click("完成") // the submitted items are gone: nothing is sent twice
        waitFor("请先扫描至少一个条码")
        assertEquals(3, wms.pallets["P200"]!!.size)
    }

    @Test fun confirmNeedsAPalletAndAnItem() {
        login()
        click("盘库")
        waitFor("托盘条码扫描")
        listOf("P200", "G100").forEach { scan(it) }
        waitFor("确认")
        rule.onAllNodesWithText("删除", useUnmergedTree = true)[0].performClick() // the pallet's
        rule.waitForIdle()
        // Removing the pallet hides 确认 even though a goods row is left.
        assertFalse("确认" in screenTexts())
        scan("P300")
        waitFor("确认")
        rule.onAllNodesWithText("删除", useUnmergedTree = true)[1].performClick() // the only item's
        rule.waitForIdle()
        assertFalse("确认" in screenTexts())
        scan("G200")
        // Both a pallet and an item are present again, so 确认 opens with the new pallet and the new
        // item.
        click("确认")
        waitFor("托盘编码：P300")
        waitFor("条码：G200")
    }

    @Test fun resultCounterCountsDistinctInFirstSeenOrder() {
        val counter = ResultCounter()
        listOf("B", "A", "B", "C", "B").forEach { counter.addResult(it) }
        // By default equal codes are merged in first-seen order. Passing false returns one entry
        // per scan, in scan order.
        assertEquals(listOf("B" to 3, "A" to 1, "C" to 1), counter.getStatistics().pairs())
        assertEquals(listOf("B", "A", "B", "C", "B"), counter.getStatistics(false).map { it.normalizedResult })
        counter.clear()
        assertEquals(emptyList<ResultCount>(), counter.getStatistics())
    }

    @Test fun resultCounterMapSortsInThreeOrders() {
        val counter = ResultCounterMap()
        listOf("C", "A", "B", "A", "B", "D").forEach { counter.addResult(it) }
        assertEquals(listOf("C" to 1, "A" to 2, "B" to 2, "D" to 1), counter.getStatistics().pairs())
        // ALPHABETICAL orders by code, while the default keeps insertion order C, A, B, D.
        assertEquals(listOf("A" to 2, "B" to 2, "C" to 1, "D" to 1), counter.getStatistics(SortOrder.ALPHABETICAL).pairs())
        // ties keep first-seen order
        assertEquals(listOf("A" to 2, "B" to 2, "C" to 1, "D" to 1), counter.getStatistics(SortOrder.OCCURRENCE).pairs())
    }

    private fun List<ResultCount>.pairs() = map { it.normalizedResult to it.occurrences }
}
