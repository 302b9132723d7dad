/*
 * Tests the render module manager made by the SDK. It covers what prepare hands to the video
 * engine and whether it starts the orientation sensor, release, rendering without a licence,
 * module registration, and which thread may destroy the module chain. It also checks how beauty
 * values reach their filters and how accelerometer readings become a rotation. Each test starts
 * from Host.init, so the licence refusal and model setup hold here too. setUp installs an
 * accelerometer on this test's SensorManager and drops the singleton OrientationSensor, so that
 * sensor() and tilt() reach the same manager; engine() and Host.field read private state.
 */
package com.galravan.beauty

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.galravan.beauty.Host.FA_MODEL
import com.galravan.beauty.Host.FD_MODEL
import com.galravan.beauty.Host.field
import com.galravan.beauty.model.MMRenderFrameParams
import com.galravan.beauty.model.datamode.CameraDataMode
import com.galravan.beauty.module.IMMRenderModuleManager
import com.galravan.beauty.module.IModule
import com.galravan.beauty.module.beauty.SimpleBeautyType
import com.mm.beauty.auth.Converter
import com.mm.beauty.config2.ConfigHolder
import com.mm.beauty.effect.BaseFilter
import com.mm.beauty.effect.FilterList
import com.mm.beauty.enhance.WhiteningFilter
import com.mm.beauty.filter.BeautyPipeline
import com.mm.beauty.module.BeautyModule
import com.mm.beauty.node.FilterObserver
import com.mm.beauty.orientation.DeviceRotationTracker
import com.mm.beauty.orientation.OrientationSensor
import com.mm.beauty.processor.VideoEngine
import com.momocv.beauty.XCameraWarpLevelParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RenderModuleManagerTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        // Console logging is open so that reports can be awaited in ShadowLog.
        CosmosBeautySDK.openLogcat()
        context = Host.context()
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Gives the orientation sensor an accelerometer to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        OrientationSensor.destroy() // made on an earlier test's sensor manager
    }

    /**
     * One set of camera-mode params, used for every render call in these tests.
     */
    private fun params() = MMRenderFrameParams(CameraDataMode(true, 90), ByteArray(16), 4, 4, 720, 1280, 17)

    /**
     * The manager's private videoEngine, where prepare and setValue leave their results.
     */
    private fun IMMRenderModuleManager.engine(): VideoEngine = field("videoEngine")

    /**
     * The singleton for this context, made afresh after setUp or release dropped the old one.
     */
    private fun sensor() = OrientationSensor.getInstance(context)

    @Test
    fun prepareHandsTheModelsToTheEngineAndStartsTheSensor() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()

        // true prepares with the orientation sensor; the model paths point into the app's files
        // folder, not at the source folder.
        manager.prepare(true)

        val models = File(context.filesDir, "models")
        assertEquals(File(models, FA_MODEL).path, manager.engine().faModelPath)
        assertEquals(File(models, FD_MODEL).path, manager.engine().fdModelPath)
        assertTrue(sensor().isListening)
    }

    @Test
    fun prepareDownloadsMissingModelsFirst() {
        // Init sees only the FA model and both are served afterwards, so prepare must fetch the FD
        // model itself.
        Host.init(context, FA_MODEL)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        Host.models(FA_MODEL, FD_MODEL)

        // false prepares without a rotation tracker, which the null rotationSource below checks.
        manager.prepare(false)

        assertTrue(File(context.filesDir, "models/$FD_MODEL").isFile)
        assertEquals(File(context.filesDir, "models/$FD_MODEL").path, manager.engine().fdModelPath)
        assertNull(manager.field<DeviceRotationTracker?>("rotationSource"))
    }

    @Test
    fun releaseStopsTheSensorAndUploadsTheLog() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        manager.prepare(true)
        val running = sensor()

        // Release stops the running sensor and drops it, so the next getInstance builds a new one.
        manager.release()

        assertFalse(running.isListening)
        assertNotSame(running, sensor())
        // The stat log is moved into an uploaded folder; it is awaited because the move may finish
        // later.
        val uploaded = File(Host.statLogDir, "uploaded")
        Host.eventually("uploaded log") { uploaded.listFiles()?.any { it.name.startsWith("beautymmlog_") } == true }
    }

    @Test
    fun renderFramePassesTheInputThroughWithoutLicence() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        manager.prepare(true)
        manager.registerModule(CosmosBeautySDK.createBeautyModule())

        // Authentication failed in Host.init, so the input texture 42 comes back untouched.
        assertEquals(42, manager.renderFrame(42, params()))

        // A failure inside is reported and the input comes back.
        ConfigHolder.filterCallback = object : Converter<String, Boolean> {
            override fun convert(params: String): Boolean = throw IllegalStateException("broken check")
        }
        try {
            assertEquals(43, manager.renderFrame(43, params()))
            // The failure is reported as -1005 with the exception's message, and the callback is
            // cleared in finally so that other tests are unaffected.
            Host.awaitReport(-1005, "broken check")
        } finally {
            ConfigHolder.filterCallback = null
        }
    }

    @Test
    fun registerAddsTheModuleToTheRootGroupOnce() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        val module = CosmosBeautySDK.createBeautyModule() as BeautyModule

        // The second registration of the same module adds nothing: one listener, the manager's
        // FilterList, remains.
        manager.registerModule(module)
        manager.registerModule(module)

        assertEquals(1, module.listeners.size)
        assertTrue(module.listeners[0] is FilterList)
        // As a ParamRegistry it got the engine: THIN_FACE reaches it.
        module.setValue(SimpleBeautyType.THIN_FACE, 0.4f)
        assertEquals(0.4f, manager.engine().beautyLevel)

        // Unregistering removes the listener again.
        manager.unRegisterModule(module)
        assertTrue(module.listeners.isEmpty())
    }

    @Test
    fun destroyModuleChainOnlyOnTheRenderThread() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        // Records whether the chain destroyed it, without touching GL.
        val probe = object : BaseFilter() {
            var destroyed = false
            override fun destroy() {
                destroyed = true
            }
        }
        manager.registerModule(object : IModule {
            override fun innerChainAdd(filterObserver: FilterObserver) = filterObserver.addFilter(probe)
            override fun innerChainRemove(filterObserver: FilterObserver) = filterObserver.removeFilter(probe)
        })
        // The test thread renders first; destroy is then tried from another thread and afterwards
        // from this one.
        manager.renderFrame(42, params())

        var thrown: Throwable? = null
        // Runs on a new thread and keeps the thrown exception instead of letting it end that
        // thread.
        Thread { thrown = runCatching { manager.destroyModuleChain() }.exceptionOrNull() }.apply { start(); join() }
        // The other thread is refused with IllegalThreadStateException, the refusal is reported as
        // -1004, and the probe survives.
        assertTrue(thrown is IllegalThreadStateException)
        Host.awaitReport(-1004)
        assertFalse(probe.destroyed)

        // On the thread that rendered, the same call destroys the probe.
        manager.destroyModuleChain()
        assertTrue(probe.destroyed)
    }

    @Test
    fun setValueRoutesEachTypeToItsFilter() {
        Host.init(context)
        val module = CosmosBeautySDK.createBeautyModule()

        // Five types are set once each, then read back from the filters they belong to.
        module.setValue(SimpleBeautyType.SKIN_WHITENING, 0.6f)
        module.setValue(SimpleBeautyType.RUDDY, 0.7f)
        module.setValue(SimpleBeautyType.SKIN_SMOOTH, 0.8f)
        module.setValue(SimpleBeautyType.BIG_EYE, 0.5f)
        module.setValue(SimpleBeautyType.THIN_FACE, 0f)

        assertEquals(0.6f, module.field<WhiteningFilter>("whiteningFilter").level)
        assertEquals(0.7f, module.field<Any>("ruddyFilter").field<Float>("level"))
        val engine = module.field<BeautyPipeline>("smoothFilter").skinSmoothEngine
        // SKIN_SMOOTH 0.8 sets smoothLevel to 0.8 but limitedLevel to 0.3; after it is set to 0.2
        // below, limitedLevel follows to 0.2.
        assertEquals(0.8f, engine.smoothLevel)
        assertEquals(0.3f, engine.limitedLevel)
        val warp = module.field<Any>("warpFilter").field<XCameraWarpLevelParams>("levelParams")
        assertEquals(0.5f, warp.eye_size_)
        // THIN_FACE 0 leaves mm_thin_face_ at 0.01, not at 0.
        assertEquals(0.01f, warp.mm_thin_face_)
        module.setValue(SimpleBeautyType.SKIN_SMOOTH, 0.2f)
        assertEquals(0.2f, engine.limitedLevel)
    }

    private fun tilt(x: Float, y: Float) {
        // Sends one accelerometer reading (x, y, 0) to every listener, then runs what the main
        // looper has queued so that the tracker's angle is current.
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 0f)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Just over one second, so that the next reading is not dropped.
     */
    private fun afterDebounce() = Thread.sleep(1100)

    @Test
    fun orientationFollowsTheAccelerometerAtMostOnceASecond() {
        Host.init(context)
        val manager = CosmosBeautySDK.createRenderModuleManager()
        manager.prepare(true)
        // The tracker installed by prepare(true).
        val tracker = manager.field<DeviceRotationTracker>("rotationSource")

        tilt(9.8f, 0f) // 270 degrees: left
        assertEquals(270f, tracker.angle)
        tilt(0f, 9.8f) // within the second: dropped
        assertEquals(270f, tracker.angle)
        afterDebounce()
        tilt(-9.8f, 0f) // 90 degrees from left turns right
        assertEquals(90f, tracker.angle)
        afterDebounce()
        // A 30-degree lean: 4.9 ≈ 9.8 × sin 30° and 8.49 ≈ 9.8 × cos 30°.
        tilt(4.9f, 8.49f) // 330 degrees from right is portrait
        assertEquals(0f, tracker.angle)
        afterDebounce()
        // Back to left, so the next reading is judged from 270.
        tilt(9.8f, 0f)
        afterDebounce()
        tilt(0f, 9.8f) // 0 degrees from left is portrait
        assertEquals(0f, tracker.angle)
    }
}
