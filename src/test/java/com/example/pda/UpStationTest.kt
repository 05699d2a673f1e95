/*
 * Sends confirmIn twice through the 上站 screen, once with 7 and once with an empty field. It then
 * compares the equipment numbers the WCS stub recorded.
 */
package com.example.pda

import org.junit.Assert.assertEquals
import org.junit.Test

class UpStationTest : AppTestSupport() {
    @Test fun confirmInSendsTheEquipmentNumber() {
        wcs.confirmIns.clear()
        login()
        click("上站")
        type("设备号", "7")
        click("确认上料")
        rule.waitUntil(10_000) { wcs.confirmIns.size == 1 }
        type("设备号", "")
        click("确认上料")
        rule.waitUntil(10_000) { wcs.confirmIns.size == 2 }
        assertEquals(listOf("7", null), wcs.confirmIns) // 0: the parameter is left out
    }
}
