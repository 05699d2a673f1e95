/*
 * Checks a cold start: the application is InitPDA, nobody is logged in, and the login screen shows
 * its four texts. The semantics tree is printed to the test output.
 */
package com.example.pda

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.example.pda.model.AppPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTestSupport() {
    @Test fun appStartsOnLoginScreen() {
        assertTrue(rule.activity.application is InitPDA)
        assertFalse(AppPrefs.islogin) // AppPrefs was initialised by InitPDA
        listOf("PDA登录", "用户名", "密码", "登录").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        println(rule.onRoot().printToString())
    }
}
