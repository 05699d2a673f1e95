// Stand-in: the WCS server commands the station's machines, so it is not rebuilt here. It only
// records each POST /wcs/WebApi/confirmIn with its equipmentNumber (null when left out) and answers OK.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class WcsStub {
    val confirmIns: MutableList<String?> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/wcs/WebApi/confirmIn") { ex ->
            if (ex.requestMethod == "POST") {
                confirmIns += ex.requestURI.rawQuery.orEmpty().split("&")
                    .firstOrNull { it.startsWith("equipmentNumber=") }?.substringAfter("=")
            }
            val bytes = "OK".toByteArray()
            ex.sendResponseHeaders(if (ex.requestMethod == "POST") 200 else 405, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }
}
