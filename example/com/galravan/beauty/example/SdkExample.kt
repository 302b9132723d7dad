/*
 * Runs the SDK end to end under Robolectric the way a host app would, and prints what each call
 * returns. It first sets up the app's side: an installed package with a version and a signing
 * certificate, a local licence server, and a temporary model folder, with the last two handed to
 * the SDK through system properties. Both listeners write to one blocking queue, and each take()
 * waits for the next answer, so the takes must follow the order in which the SDK answers. It then
 * initialises the SDK, authenticates, prepares resources twice, renders two frames through a
 * beauty module, tears everything down in reverse order and prints the SDK's log lines.
 */
package com.galravan.beauty.example

import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.galravan.beauty.CosmosBeautySDK
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.galravan.beauty.model.AuthResult
import com.galravan.beauty.model.BeautySDKInitConfig
import com.galravan.beauty.model.MMRenderFrameParams
import com.galravan.beauty.model.datamode.CameraDataMode
import com.galravan.beauty.model.datamode.CommonDataMode
import com.galravan.beauty.module.beauty.SimpleBeautyType
import com.galravan.beauty.stub.LicenceServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue

/**
 * The README's example: does the host app's part and calls the SDK as an app does, printing what
 * each call gave back. Not part of the test run; run it with
 * `mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun run() {
        // The host app's part: its signing certificate and version, the licence stand-in as the
        // gateway, a model source folder with the two face models, a texture to render.
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's package manager returns package info only for packages installed on it, so
        // this installs version code 3, version name "3.1" and one signature for the app's own
        // package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = app.packageName
            @Suppress("DEPRECATION")
            versionCode = 3
            versionName = "3.1"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
            applicationInfo = app.applicationInfo
        })
        // start() returns the server's address, and it is set before any SDK call so that every
        // call reading this property finds it.
        System.setProperty("beauty.gateway.url", LicenceServer().start())
        val models = Files.createTempDirectory("models").toFile()
        File(models, "mmcv_android_fa_model").writeText("fa model")
        File(models, "mmcv_android_facedetect_model").writeText("fd model")
        System.setProperty("beauty.model.source", models.path)
        val texture = 42
        val logs = Files.createTempDirectory("logs").toFile()

        // Each callback adds one line and each take() blocks until a line arrives, which turns the
        // asynchronous answers into ordered prints; a take with no matching callback blocks the
        // test forever.
        val answers = LinkedBlockingQueue<String>()
        val authListener = object : OnAuthenticationStateListener {
            override fun onResult(result: AuthResult) {
                answers.add(result.toString())
            }
        }
        val resourceListener = object : OnBeautyResourcePreparedListener {
            override fun onResult(isSucceed: Boolean) {
                answers.add("resources prepared: $isSucceed")
            }
        }

        CosmosBeautySDK.openLogcat(logs.path)
        println("openLogcat($logs)")
        CosmosBeautySDK.init(app, BeautySDKInitConfig.Builder("example-app").build(), authListener, resourceListener)
        // Two answers follow init, so there are two takes; the version printed beside them can be
        // compared with the 3 and "3.1" installed above.
        println("init -> ${answers.take()}; ${answers.take()}; config version ${CosmosBeautySDK.initConfig.userVersionCode} " +
                CosmosBeautySDK.initConfig.userVersionName)
        CosmosBeautySDK.requestAuthentication(authListener)
        println("requestAuthentication -> ${answers.take()}")
        CosmosBeautySDK.prepareBeautyResource(resourceListener)
        println("prepareBeautyResource, both models served -> ${answers.take()}")
        // As on a new install whose download server lacks one model.
        File(app.filesDir, "models").deleteRecursively()
        // With the models copied under filesDir gone and this file removed from the source folder,
        // the second prepare can find only one of the two models, and its answer shows what that
        // case gives.
        File(models, "mmcv_android_facedetect_model").delete()
        CosmosBeautySDK.prepareBeautyResource(resourceListener)
        println("prepareBeautyResource, one model missing -> ${answers.take()}")

        val manager = CosmosBeautySDK.createRenderModuleManager()
        manager.prepare(true)
        println("createRenderModuleManager, prepare(true)")
        val beautyModule = CosmosBeautySDK.createBeautyModule()
        manager.registerModule(beautyModule)
        println("createBeautyModule, registerModule")
        // Every SimpleBeautyType gets 0.5; this runs after registerModule, and each type's name is
        // printed.
        for (type in SimpleBeautyType.values()) {
            beautyModule.setValue(type, 0.5f)
            println("setValue(${type.type}, 0.5)")
        }
        // 720 * 1280 * 3 / 2 = 1,382,400 bytes, one and a half bytes per pixel, the size of a
        // 4:2:0 YUV frame at 720x1280.
        val cameraFrame = MMRenderFrameParams(CameraDataMode(true, 270), ByteArray(720 * 1280 * 3 / 2), 720, 1280, 720, 1280, 17)
        println("renderFrame($texture, camera frame) -> ${manager.renderFrame(texture, cameraFrame)}")
        // 720 * 1280 * 4 = 3,686,400 bytes, four bytes per pixel; it uses the same texture id and
        // sizes as the camera frame, so only the data mode, the buffer and the last argument
        // differ.
        val commonFrame = MMRenderFrameParams(CommonDataMode(), ByteArray(720 * 1280 * 4), 720, 1280, 720, 1280, 5)
        println("renderFrame($texture, common frame) -> ${manager.renderFrame(texture, commonFrame)}")
        // Teardown reverses set-up: the module leaves the manager before the chain is destroyed
        // and the manager released.
        manager.unRegisterModule(beautyModule)
        println("unRegisterModule")
        manager.destroyModuleChain()
        println("destroyModuleChain")
        manager.release()
        println("release")
        CosmosBeautySDK.closeLogcat()
        // Sums the lines of every file in the log folder after the log is closed; the !! throws if
        // listFiles returns null.
        println("closeLogcat; SDK log lines written under $logs: ${logs.listFiles()!!.sumOf { it.readLines().size }}")

        println("stat log lines:")
        // Walks all of filesDir, subfolders included, and prints each line of every file whose
        // name starts with beautymmlog_, tagged with that file's name.
        app.filesDir.walk().filter { it.isFile && it.name.startsWith("beautymmlog_") }
            .forEach { file -> file.readLines().forEach { println("  ${file.name}: $it") } }
    }
}
