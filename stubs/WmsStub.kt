// Stub: a small working replacement of the WMS server the app talks to (it can't be had here).
// Serves the paths of ApiService from its own data (wms-data.json) and from what is submitted.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

class WmsStub {
    data class User(val name: String, val password: String, val openid: String, val user_id: String, val appid: String, val staff_type: String)
    data class Row(val goods_code: String, val goods_group: Int, val goods_qty: Int, val bound_number: String, val create_time: String, val out_goods_qty: Int)
    private data class Data(val users: List<User>, val goods: Map<String, String>, val pallets: Map<String, List<Row>>)

    private val gson = Gson()
    private val notFound = fail(404, "接口不存在")
    private val data: Data = gson.fromJson(
        WmsStub::class.java.getResourceAsStream("/wms-data.json")!!.reader(Charsets.UTF_8), Data::class.java)
    /** 托盘 → 物料行（数据文件 + 提交） */
    val pallets = mutableMapOf<String, MutableList<Row>>()
    /** 已确认出库的托盘 */
    val confirmed = mutableSetOf<String>()
    private var batchSeq = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        reset()
        server.createContext("/") { ex -> synchronized(this) { ex.reply(route(ex)) } }
        server.start()
    }

    @Synchronized fun reset() {
        pallets.clear(); confirmed.clear(); batchSeq = 0
        data.pallets.forEach { (code, rows) -> pallets[code] = rows.toMutableList() }
    }

    private fun route(ex: HttpExchange): Map<String, Any?> {
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val code = query["container_code"].orEmpty()
        return when (ex.requestMethod to ex.requestURI.path) {
            "POST" to "/login/" -> login(gson.fromJson(body, JsonObject::class.java)) + ("ip" to ex.remoteAddress.address.hostAddress)
            "POST" to "/container/detail/" -> submit(body)
            "GET" to "/container/pdadetail/" -> withPallet(code) { rows -> pdaDetail(rows) }
            "GET" to "/container/pda/containerdetail/" -> withPallet(code) { rows -> details(rows) }
            "GET" to "/container/pda/outdetail/" -> withPallet(code) { rows -> details(rows.filter { it.out_goods_qty > 0 }) }
            "GET" to "/container/pda/confirmdetail/" -> outTask(code, used = true)
            "GET" to "/container/pda/canceldetail/" -> outTask(code, used = false)
            else -> notFound
        }
    }

    private fun ok(msg: String, data: Any?) = mapOf("code" to 200, "msg" to msg, "data" to data)
    private fun fail(code: Int, msg: String) = mapOf("code" to code, "msg" to msg, "data" to null)

    private fun login(req: JsonObject?): Map<String, Any?> {
        val name = req?.get("username")?.asString
        val user = data.users.find { it.name == name && it.password == req?.get("password")?.asString }
            ?: return mapOf("code" to 401, "msg" to "用户名或密码错误", "data" to mapOf("username" to name))
        return ok("登录成功", mapOf("name" to user.name, "openid" to user.openid, "user_id" to user.user_id,
            "appid" to user.appid, "staff_type" to user.staff_type))
    }

    // 盘点提交：作为新的入库批次存入托盘
    private fun submit(body: String): Map<String, Any?> {
        val req = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
        val container = req?.get("container")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val items = req?.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        if (container.isBlank() || items.isEmpty() ||
            items.any { it["goods_code"] == null || (it["goods_group"]?.asInt ?: 0) <= 0 }) {
            return fail(400, "提交数据不完整")
        }
        val bound = "IN" + SimpleDateFormat("yyyyMMdd").format(Date()) + "-S" + (++batchSeq)
        val time = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date())
        pallets.getOrPut(container) { mutableListOf() } += items.map {
            Row(it["goods_code"].asString, it["goods_group"].asInt, it["goods_qty"]?.asInt ?: 0, bound, time, 0)
        }
        return ok("提交成功", null)
    }

    private fun withPallet(code: String, answer: (List<Row>) -> Any): Map<String, Any?> {
        val rows = pallets[code] ?: return fail(404, "托盘不存在：$code")
        return ok("查询成功", answer(rows))
    }

    private fun pdaDetail(rows: List<Row>) = mapOf(
        "batch_totals" to rows.groupBy { it.bound_number }.map { (bound, batch) ->
            mapOf("bound_number" to bound, "total_batch_qty" to batch.sumOf { it.goods_group * it.goods_qty })
        },
        "results" to rows.map {
            mapOf("goods_code" to it.goods_code, "goods_desc" to desc(it), "current_qty" to it.goods_qty,
                "group_qty" to it.goods_group, "bound_number" to it.bound_number, "create_time" to it.create_time)
        })

    private fun details(rows: List<Row>) = rows.mapIndexed { i, it ->
        mapOf("id" to i + 1, "batch" to it.bound_number, "goods_code" to it.goods_code, "goods_desc" to desc(it),
            "goods_qty" to it.goods_group * it.goods_qty, "out_goods_qty" to it.out_goods_qty)
    }

    // 标签使用：确认把出库任务标为已用，取消撤回
    private fun outTask(code: String, used: Boolean): Map<String, Any?> {
        val rows = pallets[code] ?: return fail(404, "托盘不存在：$code")
        if (rows.none { it.out_goods_qty > 0 }) return fail(400, "托盘没有出库任务：$code")
        if (used == code in confirmed) return fail(400, if (used) "出库任务已确认" else "出库任务未确认")
        if (used) confirmed += code else confirmed -= code
        return ok(if (used) "确认成功" else "撤销成功", mapOf("container_code" to code, "used" to used))
    }

    private fun desc(row: Row) = data.goods[row.goods_code] ?: row.goods_code

    private fun HttpExchange.reply(answer: Map<String, Any?>) {
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        sendResponseHeaders(if (answer === notFound) 404 else 200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
