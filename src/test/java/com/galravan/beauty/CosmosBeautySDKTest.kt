/*
 * Tests the SDK's public entry points end to end: init, authentication against the Host licence
 * server or a local gateway, model preparation, file logging, and the shared Gson rules. Host
 * state lives once per JVM, so tests set the gateway URL and the model source as system properties
 * before each call. They also restore switches, such as the stored log state, when they change
 * them. Answers arrive on listener callbacks and come back through one-slot queues polled for up
 * to ten seconds, while reports are awaited in ShadowLog or in the stat log file.
 */
package com.galravan.beauty

import android.os.Looper
import com.galravan.beauty.Host.FA_MODEL
import com.galravan.beauty.Host.FD_MODEL
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.mm.beauty.config.LogState
import com.mm.beauty.json.GsonHolder
import com.mm.beauty.util.BeautyPreferences
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CosmosBeautySDKTest {

    @Before
    fun setUp() {
        // Console logging is reopened before each test, since one test closes it and reports are
        // read back from ShadowLog.
        CosmosBeautySDK.openLogcat()
        Host.context()
    }

    /**
     * Requests authentication and blocks for the single answer and the thread it came on.
     */
    private fun authenticate(): Pair<AuthResult, Thread> {
        val answers = ArrayBlockingQueue<Pair<AuthResult, Thread>>(1)
        CosmosBeautySDK.requestAuthentication(object : OnAuthenticationStateListener {
            override fun onResult(result: AuthResult) {
                // With a queue of one, add throws on the listener's thread if a second answer
                // arrives.
                answers.add(Pair(result, Thread.currentThread()))
            }
        })
        // The !! turns a ten-second timeout into a test failure.
        return answers.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun initKeepsConfigWithTheHostVersion() {
        val context = Host.context()
        val (auth, resources) = Host.init(context)

        // The SDK keeps its own copy of the config, not Host.config itself, filled with the
        // version the installed package declares: 7 and "7.0".
        val kept = CosmosBeautySDK.initConfig
        assertNotSame(Host.config, kept)
        assertEquals("test-app", kept.appid)
        assertEquals("user-1", kept.uid)
        assertEquals(7, kept.userVersionCode)
        assertEquals("7.0", kept.userVersionName)
        assertSame(context, AppContext.getContext())
        // Authentication fails against the licence server, while both models are ready.
        assertFalse(auth.isSucceed)
        assertTrue(resources)
    }

    @Test
    fun requestAuthenticationIsRefusedByTheGatewayAndLogged() {
        val context = Host.context()
        Host.init(context)

        val (result, thread) = authenticate()

        assertFalse(result.isSucceed)
        // The code and message are those sent by the licence server.
        assertEquals(40001, result.code)
        assertEquals("no licence for this app", result.msg)
        // The answer comes on a worker thread, not on the main looper's thread.
        assertNotSame(Looper.getMainLooper().thread, thread)
        val request = Host.licence.lastRequest
        assertEquals("test-app", request.getString("appId"))
        assertEquals(MData.getMmuid(context), request.getString("deviceId"))
        // Colon-separated upper-case hex of the SHA-1 of the signing bytes; for example, a byte 10
        // becomes "0A".
        val sha1 = MessageDigest.getInstance("SHA1").digest(Host.SIGNATURE).joinToString(":") { "%02X".format(it) }
        assertEquals(sha1, request.getString("keystoreSha1"))
        // The user agent starts with the SDK version, the host's version name and Android details.
        assertTrue(Host.licence.lastUserAgent, Host.licence.lastUserAgent.startsWith("CosmosBeauty/1.0.0/7.0 Android/4000/7 ("))
        // The refusal is reported as -1002 with the server's message, and the same line ends up in
        // the stat log file in the app files folder.
        Host.awaitReport(-1002, "no licence for this app")
        val statLog = File(Host.statLogDir, "beautymmlog_mmbeau-sdk.log")
        Host.eventually("stat log line") {
            statLog.isFile && statLog.readLines().any { it.contains("\"errorCode\":\"-1002\"") && it.contains("no licence for this app") }
        }
    }

    @Test
    fun authAnswerRules() {
        Host.init()
        // Each answer with the code it must give: ec 0 alone or with mmSwitch 1 gives -1003, a
        // body that is not JSON gives -1, and a beau block gives its own code, 7.
        val cases = listOf(
            "{\"ec\":0}" to -1003,
            "{\"ec\":0,\"data\":{\"mmSwitch\":1}}" to -1003,
            "not json" to -1,
            "{\"ec\":0,\"data\":{\"mmSwitch\":0,\"beau\":{\"code\":7,\"msg\":\"refused\"}}}" to 7)
        for ((answer, code) in cases) {
            // A fresh gateway for each case points the gateway URL at its own port.
            val gateway = Host.gateway(answer)
            try {
                val (result, _) = authenticate()
                assertFalse(answer, result.isSucceed)
                assertEquals(answer, code, result.code)
                // -1003 is reported as is, every other code as -1002.
                Host.awaitReport(if (code == -1003) -1003 else -1002, result.msg ?: "")
            } finally {
                // stop(0) shuts the server at once, even when an assertion has failed.
                gateway.stop(0)
            }
        }
        // mmSwitch 0 stored the log switch off: stat logging follows it from the next LogState on.
        assertFalse(BeautyPreferences.getBoolean("key_log_state"))
        assertFalse(LogState().convert(null))
        // The switch is turned back on so that later tests in this JVM log as before.
        Host.resetLogSwitch()
    }

    @Test
    fun prepareBeautyResourceNeedsBothModels() {
        // Only the FA model is served, so preparation fails and reports -1001.
        Host.init(Host.context(), FA_MODEL)
        val answers = ArrayBlockingQueue<Boolean>(1)

        CosmosBeautySDK.prepareBeautyResource(Host.resourceListener(answers))
        assertFalse(answers.poll(10, TimeUnit.SECONDS)!!)
        Host.awaitReport(-1001)

        // Serving both models makes the same call succeed.
        Host.models(FA_MODEL, FD_MODEL)
        CosmosBeautySDK.prepareBeautyResource(Host.resourceListener(answers))
        assertTrue(answers.poll(10, TimeUnit.SECONDS)!!)
    }

    @Test
    fun openLogcatWritesFilesAndCloseLogcatSilences() {
        Host.init()
        val dir = Files.createTempDirectory("logs").toFile()

        // Writes log files whose names start with mdlog_ into the folder.
        CosmosBeautySDK.openLogcat(dir.path)
        // Authentication writes lines mentioning moduleAuth, which are awaited in the files.
        authenticate()
        Host.eventually("log file") {
            dir.listFiles()!!.any { it.name.startsWith("mdlog_") && it.readText().contains("moduleAuth") }
        }

        CosmosBeautySDK.closeLogcat()
        // Old lines are cleared so that only output after closeLogcat is counted.
        ShadowLog.clear()
        authenticate()
        assertTrue(ShadowLog.getLogsForTag("cosmos-beauty-api").isEmpty())
    }

    /**
     * Starting values of -1 mean that a read of 0 shows Gson wrote it, and the null fields show
     * that nulls are serialised.
     */
    class Sample {
        var count: Int = -1
        var boxed: Int? = -1
        var date: Date? = null
        var name: String? = null
    }

    @Test
    fun gsonReadsIntsLenientlyAndDatesBySizeAndWritesNulls() {
        val gson = GsonHolder.getInstance().gson
        fun read(json: String) = gson.fromJson(json, Sample::class.java)

        // Unreadable ints become 0 instead of failing, whether they come as a non-numeric string
        // or as an object.
        assertEquals(0, read("{\"count\":\"abc\"}").count)
        assertEquals(0, read("{\"boxed\":{}}").boxed)
        // A numeric string is parsed: "12" gives 12.
        assertEquals(12, read("{\"count\":\"12\"}").count)
        // A ten-digit string is taken as seconds, 1700000000 × 1000 ms, while the thirteen-digit
        // number below is taken as milliseconds.
        assertEquals(1700000000000L, read("{\"date\":\"1700000000\"}").date!!.time)
        assertEquals(1700000000123L, read("{\"date\":1700000000123}").date!!.time)
        // "NaN" gives no date, while an empty string gives the current time.
        assertNull(read("{\"date\":\"NaN\"}").date)
        val before = System.currentTimeMillis()
        assertTrue(read("{\"date\":\"\"}").date!!.time >= before)
        // Null fields are written as null rather than left out.
        assertEquals("{\"count\":3,\"boxed\":null,\"date\":null,\"name\":null}",
            gson.toJson(Sample().apply { count = 3; boxed = null }))
    }
}
