package harness

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/**
 * The backend stand-in (stubs/backend, on the test class path) for tests: one already listening on
 * backend.port (default 18080; app/pom.xml gives a free one, tools/start.sh its own) is used as it is;
 * otherwise it is started in this JVM. Either way api.base.url and ws.base.url point the app at it.
 */
object BackendStandIn {
    val port = System.getProperty("backend.port", "18080").toInt()

    @Synchronized
    fun start(): String {
        val url = "http://127.0.0.1:$port/"
        System.setProperty("api.base.url", url)
        System.setProperty("ws.base.url", "ws://127.0.0.1:${System.getProperty("backend.wsPort", "${port + 1}")}/")
        if (listening()) return url
        val root = generateSequence(File("").absoluteFile) { it.parentFile }
            .first { File(it, "stubs/backend/data.json").exists() }
        System.setProperty("backend.data", File(root, "stubs/backend/data.json").path)
        backend.Backend.main(arrayOf(port.toString()))
        check(listening()) { "the backend stand-in is not listening on $port" }
        return url
    }

    /** What someone outside the app (a guest, a delivery platform) posts to the stand-in at [path]; returns the reply's data. */
    fun post(path: String, body: String): JsonElement {
        val c = URL(start() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.get("data")
    }

    /** A guest's order of two lemonades by the QR code of the table [tableId], as the ordering page sends it; returns the order and its round. */
    fun guestOrder(tableId: String): Pair<String, String> {
        val reply = post("orderpin/order/c/v3/table_code/order", """{"table_id":"$tableId","dishes_items":[{"item_id":"g1","sku_id":"sku-5","quantity":2}]}""").asJsonObject
        return reply.get("order_id").asString to reply.get("sub_order_id").asString
    }

    private fun listening() = runCatching {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
    }.isSuccess
}
