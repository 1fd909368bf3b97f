package harness

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The backend stand-in (stubs/backend, on the test class path) for tests: one already listening on
 * backend.port (default 18080, e.g. started by tools/start.sh) is used as it is; otherwise it is started
 * in this JVM. Either way api.base.url and ws.base.url point the app at it.
 */
object BackendStandIn {
    val port = System.getProperty("backend.port", "18080").toInt()

    @Synchronized
    fun start(): String {
        val url = "http://127.0.0.1:$port/"
        System.setProperty("api.base.url", url)
        System.setProperty("ws.base.url", "ws://127.0.0.1:${port + 1}/")
        if (listening()) return url
        val root = generateSequence(File("").absoluteFile) { it.parentFile }
            .first { File(it, "stubs/backend/data.json").exists() }
        System.setProperty("backend.data", File(root, "stubs/backend/data.json").path)
        backend.Backend.main(arrayOf(port.toString()))
        check(listening()) { "the backend stand-in is not listening on $port" }
        return url
    }

    private fun listening() = runCatching {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
    }.isSuccess
}
