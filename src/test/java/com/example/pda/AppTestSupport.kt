/*
 * Base class for the UI tests. Each test gets MainActivity from the Compose rule, with the server
 * addresses in AppPrefs set to the local stubs. The helpers drive the screen by its visible text:
 * type, click, scan and waitFor. screenTexts reads back everything shown.
 */
package com.example.pda

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.pda.function.UBXScan
import com.example.pda.model.AppPrefs
import com.example.pda.network.RetrofitClient
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import stubs.WcsStub
import stubs.WmsStub

/** MainActivity as the app starts it, with AppPrefs pointed at the stubs in stubs/. */
@RunWith(AndroidJUnit4::class)
abstract class AppTestSupport {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun pointAtStubs() {
        // The stubs live in the companion and are shared by every test, so their pallets and
        // confirmations are restored here rather than carried over.
        wms.reset()
        AppPrefs.base_url = wms.url
        AppPrefs.wcs_url = wcs.url
        RetrofitClient.reset()
    }

    /** Idles the main looper on each try: network callbacks post their state changes there. */
    fun waitFor(text: String, timeout: Long = 10_000) = rule.waitUntil(timeout) {
        rule.waitForIdle()
        // Substring and unmerged matching let a label count even inside a longer text or a merged
        // button.
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun type(label: String, value: String) = rule.onNodeWithText(label).performTextReplacement(value)

    /** Unmerged: the material3 extended FABs hide their text from the merged tree. */
    fun click(text: String) = rule.onNodeWithText(text, useUnmergedTree = true).performClick()

    /** Logs in and waits for the main screen. */
    fun login(user: String = "张三", password: String = "pda123") {
        type("用户名", user)
        type("密码", password)
        click("登录")
        // Login counts as done once the main screen's 盘库 button appears.
        waitFor("盘库")
    }

    /** What the scanner head broadcasts on a PDA. */
    fun scan(code: String) {
        rule.activity.sendBroadcast(Intent(UBXScan.ACTION_DECODE).putExtra(UBXScan.EXTRA_BARCODE, code))
        rule.waitForIdle()
    }

    /** Every text on screen, in layout order. */
    fun screenTexts(): List<String> {
        fun walk(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.children.flatMap { walk(it) }
        // Walks the unmerged tree depth first, each parent's texts before its children's, so texts
        // nested inside buttons are included.
        return walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    companion object {
        /**
         * One server of each kind per test JVM, started on first use on a free port.
         */
        val wms by lazy { WmsStub() }
        val wcs by lazy { WcsStub() }
    }
}
