/*
 * Checks login against the WMS stub's users. A right password stores the token and profile in
 * AppPrefs and opens the main screen. A wrong one clears islogin and stays on the login page. An
 * address saved on the settings page is the one used to log in.
 */
package com.example.pda

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.pda.model.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestSupport() {
    @Test fun rightPasswordStoresUserAndOpensMain() {
        login("李四", "pda456")
        listOf("主页", "盘库", "上站", "上架", "发支").forEach { rule.onNodeWithText(it, useUnmergedTree = true).assertIsDisplayed() }
        assertTrue(AppPrefs.islogin)
        assertEquals(listOf("op-lisi-02", "李四", "wms-pda", "叉车工"),
            listOf(AppPrefs.token, AppPrefs.username, AppPrefs.userappid, AppPrefs.stafftype))
    }

    @Test fun wrongPasswordStaysOnLogin() {
        // Set to true first, so waiting for false proves the failed login wrote it.
        AppPrefs.islogin = true
        type("用户名", "张三")
        type("密码", "wrong")
        click("登录")
        rule.waitUntil(10_000) { !AppPrefs.islogin }
        rule.onNodeWithText("PDA登录").assertIsDisplayed()
        assertEquals("", AppPrefs.token)
    }

    @Test fun settingsAddressIsUsedForLogin() {
        // This address is only checked as shown text on the settings page, and is replaced before
        // logging in.
        AppPrefs.base_url = "http://127.0.0.1:9/nothing/"
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("http://127.0.0.1:9/nothing/").assertIsDisplayed()
        type("当前的IP地址和端口后面为 /父路径", wms.url)
        click("保存并应用")
        assertEquals(wms.url, AppPrefs.base_url)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        login()
        rule.onNodeWithContentDescription("settings").performClick()
        waitFor("当前登录用户: 张三")
    }

    @Test fun mainButtonsOpenTheirScreens() {
        login()
        // Each main button's screen is recognised by one text it shows. Back must return to 主页
        // before the next button is tried.
        mapOf("盘库" to "托盘条码扫描", "上站" to "确认上料", "上架" to "托盘包装", "发支" to "托盘信息").forEach { (button, shown) ->
            click(button)
            waitFor(shown)
            rule.activity.onBackPressedDispatcher.onBackPressed()
            waitFor("主页")
        }
        rule.onNodeWithContentDescription("settings").performClick()
        waitFor("服务器地址配置")
    }
}
