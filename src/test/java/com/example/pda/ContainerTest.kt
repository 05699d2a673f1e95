/*
 * Drives the 上架 flow against the WMS stub. Scanning a pallet shows its batch totals, and the 物料信息
 * tab lists its material rows. The last button beside the pallet code opens 托盘明细 with one total
 * per row. The second test checks that an unknown pallet shows the server's message, both after a
 * scan and when the code is typed on the details screen.
 */
package com.example.pda

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class ContainerTest : AppTestSupport() {
    /**
     * Matches nodes whose semantic role is Button, so the sibling filter passes over other
     * clickable nodes.
     */
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @Test fun palletLookupShowsBatchTotalsDetailsAndItems() {
        login()
        click("上架")
        waitFor("托盘包装")
        scan("P100")
        waitFor("1. IN20261201-1")
        // two batches: 2×25 + 1×20 and 3×25 + 1×25
        assertTrue(screenTexts().containsAll(listOf("1. IN20261201-1", "70", "2. IN20261202-1", "100")))
        rule.onNode(hasText("物料信息") and isSelectable()).performClick()
        waitFor("4. G100  冷轧钢卷")
        assertTrue(screenTexts().containsAll(listOf("1. G100  冷轧钢卷", "数量：25  组数：2", "批号：IN20261201-1  2026/12/01 08:30",
            "2. G200  镀锌板", "3. G300  不锈钢丝", "数量：25  组数：3", "批号：IN20261202-1  2026/12/02 14:00")))
        rule.onNodeWithText("托盘编码：P100").onSiblings().filter(hasClickAction() and isButton).onLast().performClick()
        waitFor("托盘明细")
        waitFor("4. 冷轧钢卷 - 25")
        // Each total is quantity times group count, e.g. 冷轧钢卷 25 × 2 = 50 and 不锈钢丝 25 × 3 = 75.
        assertTrue(screenTexts().containsAll(listOf("1. 冷轧钢卷 - 50", "2. 镀锌板 - 20", "3. 不锈钢丝 - 75")))
    }

    @Test fun unknownPalletShowsTheServerMessage() {
        login()
        click("上架")
        waitFor("托盘包装")
        scan("P999")
        waitFor("错误：托盘不存在：P999")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        click("上架")
        click("托盘条码扫描")
        // With no pallet scanned the code text is bare, and the last button among its siblings
        // opens the details screen.
        rule.onNodeWithText("托盘编码：").onSiblings().filter(hasClickAction() and isButton).onLast().performClick()
        waitFor("托盘明细") // no pallet: the items screen asks for one
        type("P-", "P100")
        rule.onNodeWithContentDescription("确认").performClick()
        waitFor("1. 冷轧钢卷 - 50")
        rule.onNodeWithContentDescription("修改").performClick()
        type("P-", "P404")
        rule.onNodeWithContentDescription("确认").performClick()
        waitFor("错误：托盘不存在：P404")
    }
}
