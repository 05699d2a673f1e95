/*
 * Exercises 发支 against the WMS stub. A scanned pallet's outbound quantities are summed per batch,
 * the material tab lists only rows with something to ship, and a typed unknown pallet shows the
 * server's message. The last test calls NetworkHelper's confirm and cancel directly. It checks the
 * stub's confirmed set and the messages for a repeated confirm and an unknown pallet.
 */
package com.example.pda

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.pda.network.NetworkHelper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OutTaskTest : AppTestSupport() {
    @Test fun outItemsAreSummedPerBatchAndGroupedByQuantity() {
        login()
        click("发支")
        waitFor("托盘条码扫描")
        scan("P100")
        waitFor("IN20261202-1")
        // out 10 + 10 in the first batch, 5 in the second; G100's second row has nothing to send out
        assertTrue(screenTexts().containsAll(listOf("IN20261201-1", "20", "IN20261202-1", "5")))
        rule.onNode(hasText("物料信息") and isSelectable()).performClick()
        waitFor("箱数")
        // Twenty texts are two rows of five label–value pairs, starting at the first 货品代码 label.
        val texts = screenTexts().dropWhile { it != "货品代码" }.take(20)
        assertEquals(listOf("货品代码", "G100", "货品描述", "冷轧钢卷", "出库数量", "10", "箱数", "2", "批号", "IN20261201-1",
            "货品代码", "G300", "货品描述", "不锈钢丝", "出库数量", "5", "箱数", "1", "批号", "IN20261202-1"), texts)
        rule.onNodeWithContentDescription("下一页").performClick()
        waitFor("托盘明细")
        waitFor("托盘编码：P100")
    }

    @Test fun unknownPalletShowsTheServerMessage() {
        login()
        click("发支")
        click("托盘条码扫描")
        type("100", "P999")
        rule.onNodeWithContentDescription("确定").performClick()
        waitFor("托盘不存在：P999")
        assertFalse(screenTexts().contains("提交成功"))
    }

    @Test fun confirmAndCancelLabelUse() {
        assertEquals("确认成功", call(NetworkHelper::confirmOutItems, "P100"))
        assertTrue("P100" in wms.confirmed)
        // Fails because the first call left P100 in the stub's confirmed set.
        assertEquals("错误 出库任务已确认", call(NetworkHelper::confirmOutItems, "P100"))
        assertEquals("撤销成功", call(NetworkHelper::cancelOutItems, "P100"))
        assertFalse("P100" in wms.confirmed)
        assertEquals("错误 托盘不存在：P999", call(NetworkHelper::cancelOutItems, "P999"))
    }

    private fun call(helper: (String, (String) -> Unit, (String) -> Unit) -> Unit, container: String): String {
        // Turns the callback pair into one string. Success passes through, failure gets the 错误
        // prefix, and get waits at most ten seconds.
        val answer = CompletableFuture<String>()
        helper(container, { answer.complete(it) }, { answer.complete("错误 $it") })
        return answer.get(10, TimeUnit.SECONDS)
    }
}
