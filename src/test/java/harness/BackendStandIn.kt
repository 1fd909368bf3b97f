package harness

import com.google.gson.Gson
import java.io.File
import java.net.InetSocketAddress
import java.net.JarURLConnection
import java.net.Socket
import java.net.URLClassLoader
import javax.tools.ToolProvider

/**
 * The backend stand-in (stubs/backend) for tests: one already listening on backend.port (default 18080,
 * e.g. started by tools/start.sh) is used as it is; otherwise its one source file is compiled into
 * app/target/backend-classes and started in this JVM. Either way api.base.url points the app at it.
 */
object BackendStandIn {
    val port = System.getProperty("backend.port", "18080").toInt()

    @Synchronized
    fun start(): String {
        val url = "http://127.0.0.1:$port/"
        System.setProperty("api.base.url", url)
        if (listening()) return url
        val root = generateSequence(File("").absoluteFile) { it.parentFile }
            .first { File(it, "stubs/backend/data.json").exists() }
        val out = File(root, "app/target/backend-classes").apply { mkdirs() }
        val gsonClassFile = Gson::class.java.name.replace('.', '/') + ".class"
        val gsonClass = ClassLoader.getSystemClassLoader().getResource(gsonClassFile)!!
        val gson = if (gsonClass.protocol == "jar") File((gsonClass.openConnection() as JarURLConnection).jarFileURL.toURI()).path
        else File(gsonClass.toURI()).path.removeSuffix(gsonClassFile)
        val rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.path, "-cp", gson,
            File(root, "stubs/backend/src/main/java/backend/Backend.java").path)
        check(rc == 0) { "the backend stand-in did not compile" }
        System.setProperty("backend.data", File(root, "stubs/backend/data.json").path)
        val loader = URLClassLoader(arrayOf(out.toURI().toURL()), ClassLoader.getSystemClassLoader())
        loader.loadClass("backend.Backend").getMethod("main", Array<String>::class.java)
            .invoke(null, arrayOf(port.toString()))
        check(listening()) { "the backend stand-in is not listening on $port" }
        return url
    }

    private fun listening() = runCatching {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
    }.isSuccess
}
