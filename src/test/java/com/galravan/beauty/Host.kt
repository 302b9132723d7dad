package com.galravan.beauty

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.galravan.beauty.model.AuthResult
import com.galravan.beauty.model.BeautySDKInitConfig
import com.galravan.beauty.stub.LicenceServer
import com.mm.beauty.config.LogState
import com.mm.beauty.config2.ConfigHolder
import com.mm.beauty.util.BeautyPreferences
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host app's part in tests: a signing certificate and a version, the licence stand-in, a model
 * source folder. Objects live once per test JVM (one JVM a test class).
 */
object Host {
    const val FA_MODEL = "mmcv_android_fa_model"
    const val FD_MODEL = "mmcv_android_facedetect_model"
    val SIGNATURE = byteArrayOf(1, 2, 3, 4, 5)
    val config: BeautySDKInitConfig = BeautySDKInitConfig.Builder("test-app").setUid("user-1").build()
    val licence = LicenceServer()

    /** The first app files folder of this JVM: where the SDK's stat log file stays. */
    var statLogDir: File? = null

    fun context(): Context {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = app.packageName
            @Suppress("DEPRECATION")
            versionCode = 7
            versionName = "7.0"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(SIGNATURE))
            applicationInfo = app.applicationInfo
        })
        System.setProperty("beauty.gateway.url", licence.start())
        if (statLogDir == null) statLogDir = app.filesDir
        return app
    }

    /** A model source folder holding the named models, a few bytes each. */
    fun models(vararg names: String): File {
        val dir = Files.createTempDirectory("models").toFile()
        names.forEach { File(dir, it).writeText("model $it") }
        System.setProperty("beauty.model.source", dir.path)
        return dir
    }

    /** Starts the SDK as an app does, with both models served, and waits for both answers. */
    fun init(context: Context = context(), vararg models: String = arrayOf(FA_MODEL, FD_MODEL)): Pair<AuthResult, Boolean> {
        models(*models)
        val auth = ArrayBlockingQueue<AuthResult>(1)
        val resources = ArrayBlockingQueue<Boolean>(1)
        CosmosBeautySDK.init(context, config, authListener(auth), resourceListener(resources))
        return Pair(auth.poll(10, TimeUnit.SECONDS)!!, resources.poll(10, TimeUnit.SECONDS)!!)
    }

    fun authListener(queue: ArrayBlockingQueue<AuthResult>) = object : OnAuthenticationStateListener {
        override fun onResult(result: AuthResult) {
            queue.add(result)
        }
    }

    fun resourceListener(queue: ArrayBlockingQueue<Boolean>) = object : OnBeautyResourcePreparedListener {
        override fun onResult(isSucceed: Boolean) {
            queue.add(isSucceed)
        }
    }

    /** Stat logging back on, as on a new install. */
    fun resetLogSwitch() {
        BeautyPreferences.putBoolean2("key_log_state", true)
        ConfigHolder.objectFilter = LogState()
    }

    /** A gateway of the test's own on 127.0.0.1 that answers every request with body. */
    fun gateway(body: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
        System.setProperty("beauty.gateway.url", "http://127.0.0.1:${address.port}")
    }

    /** Waits until a report of code whose text contains part has been logged. */
    fun awaitReport(code: Int, part: String = "") {
        eventually("report $code $part") {
            ShadowLog.getLogsForTag("beauty-mmfile").any { it.msg.contains("\"errorCode\":\"$code\"") && it.msg.contains(part) }
        }
    }

    fun eventually(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(what, condition())
    }

    /** A private field of obj or of one of its classes' parents. */
    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T {
        var type: Class<*>? = javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            type = type.superclass
        }
        throw NoSuchFieldException(name)
    }
}
