/*
 * Tests the ping page, which stores each checked host in AppPrefs.ip_server whether it answers or
 * not. Also tests the HTTP ping service, which hands back the stub's plain status code.
 */
package com.example.pda

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.pda.model.AppPrefs
import com.example.pda.network.RetrofitPing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PingTest : AppTestSupport() {
    @Test fun pingFromSettingsReportsReachableAndUnknownHosts() {
        rule.onNodeWithContentDescription("设置").performClick()
        click("PING监测")
        waitFor("正在检测：192.168.1.1") // nothing stored yet: the default, never pinged here
        type("服务器IP地址", "127.0.0.1")
        click("Start")
        waitFor("成功链接")
        assertEquals("127.0.0.1", AppPrefs.ip_server)
        type("服务器IP地址", "no-such-host.invalid")
        click("Start")
        // Names under .invalid never resolve. The longer timeout leaves room for the lookup to
        // fail.
        waitFor("错误：", timeout = 20_000)
        assertEquals("no-such-host.invalid", AppPrefs.ip_server)
    }

    @Test fun httpPingReturnsTheStatus() = runBlocking {
        assertEquals(200, RetrofitPing.pingService.ping(wms.url + "container/pdadetail/?container_code=P100").code())
        assertEquals(404, RetrofitPing.pingService.ping(wms.url + "no/such/path/").code())
    }
}
