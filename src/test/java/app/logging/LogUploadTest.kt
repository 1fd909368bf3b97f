/*
 * Drives both log paths end to end. LogReporter sends over HTTP to the local backend, and the test
 * reads back what the backend kept. LogStore writes to files on disk, and the test reads every
 * file in its folder. A unique id on each bean lets the test find its own entry among whatever
 * earlier runs left behind.
 */
package app.logging

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParser
import harness.BackendStandIn
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Log upload: LogReporter posts an event log to the backend stand-in, which keeps it as sent; LogStore
 * writes a network log through the Logan stand-in into the day's file under its log folder.
 */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // The backend must be running before any call reaches LogReporter.url.
        BackendStandIn.start()
        app = ApplicationProvider.getApplicationContext()
        // Utils is initialised with the Robolectric application so the library's utilities have a
        // context.
        Utils.init(app)
    }

    /**
     * Only the log id changes between calls. The other fields are fixed values that the assertions
     * below compare against.
     */
    private fun bean(id: String) = LogBean(id, "apiError", "u-1", "s-1", "S1(Shop)", "US", "2026-01-01", "x-1", mapOf("code" to 401))

    @Test
    fun eventLogReachesTheBackend() {
        // A nanoTime suffix keeps the id unique, so `single()` finds exactly one match even if the
        // backend still holds logs from earlier tests.
        val id = "log-" + System.nanoTime()
        runBlocking { LogReporter.sendLog("event", bean(id)) }
        // A GET on the same URL returns what was posted, under "data". Entries without "__logs__"
        // are skipped, and `single` fails if no entry or more than one entry carries this id.
        val sent = JsonParser.parseString(URL(LogReporter.url).readText()).asJsonObject.getAsJsonArray("data")
            .map { it.asJsonObject }.filter { it.has("__logs__") }.single { it.getAsJsonArray("__logs__")[0].asJsonObject.get("log_id").asString == id }
        assertEquals("event_log", sent.get("__topic__").asString)
        val entry = sent.getAsJsonArray("__logs__")[0].asJsonObject
        // The key is read as "action " with its trailing space, exactly as the sent entry has it.
        assertEquals("apiError", entry.get("action ").asString)
        assertEquals("s-1", entry.get("shop_id").asString)
        assertEquals(401, entry.getAsJsonObject("data").get("code").asInt)
        // The user id travels in the tags under "ui", not in the log entry itself.
        assertEquals("u-1", sent.getAsJsonObject("__tags__").get("ui").asString)
    }

    @Test
    fun networkLogIsWrittenThroughLogan() {
        // `init` must run before `writeLog`, because it sets up the writer and the folder that
        // logDir names.
        LogStore.init(app, "0123456789abcdef")
        val id = "net-" + System.nanoTime()
        LogStore.writeLog(bean(id))
        // The day's file name isn't computed here, so the text of every file in the folder is
        // joined and searched.
        val text = File(LogStore.logDir).listFiles()!!.joinToString("\n") { it.readText() }
        assertTrue(text.contains("\"log_id\":\"$id\""))
        assertTrue(text.contains("network_log"))
    }
}
