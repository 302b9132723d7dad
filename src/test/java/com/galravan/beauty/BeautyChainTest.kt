/*
 * Drives the rendering classes under Robolectric and checks the textures, programs and frame
 * counts they leave behind. Each test builds its own filters and feeds a texture id through render
 * or onFrameRendered. It then reads private fields through Host.field, so a renamed field fails at
 * run time with NoSuchFieldException rather than at compile time. Target sits at the end of a
 * chain to count frames and keep the last texture, and camera() gives every test the same 720 by
 * 1280 upstream source.
 */
package com.galravan.beauty

import com.galravan.beauty.Host.field
import com.galravan.beauty.model.MMRenderFrameParams
import com.galravan.beauty.model.datamode.CommonDataMode
import com.galravan.beauty.module.FilterChainOperator
import com.galravan.beauty.module.ModuleChain
import com.mm.beauty.callback.RenderCallback
import com.mm.beauty.chain.EmptyFilter
import com.mm.beauty.chain.FilterChain
import com.mm.beauty.data.VideoFrameData
import com.mm.beauty.effect.BaseFilter
import com.mm.beauty.filter.BeautyPipeline
import com.mm.beauty.filter.SmoothFilter
import com.mm.beauty.processor.WarpProcessor
import com.mm.beauty.render.FramebufferRenderer
import com.mm.beauty.warp.FaceWarpFilter
import com.momocv.SingleFaceInfo
import com.momocv.beauty.BeautyProcessor
import com.momocv.beauty.BeautyWarpInfo
import com.momocv.beauty.BeautyWarpParams
import com.momocv.videoprocessor.FaceAttribute
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chain behind the licence check, driven directly. GL runs as no-ops with real ids. */
@RunWith(RobolectricTestRunner::class)
class BeautyChainTest {

    /** Counts what reaches it and keeps the last texture. */
    class Target : RenderCallback {
        /**
         * Incremented on each onFrameRendered call; the tests expect exactly one, so a stage that
         * forwards twice or not at all shows up here.
         */
        var frames = 0
        /**
         * The texId of the latest call, compared with the last stage's textureId to show what
         * reached the end of the chain.
         */
        var texture = 0
        override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
            frames++
            texture = texId
        }
    }

    /**
     * Upstream source passed as the renderer argument; its 720 width reappears in the smoothing
     * engine, and half of it, 360, in the first blur pass.
     */
    private fun camera() = EmptyFilter().apply { width = 720; height = 1280 }

    @Test
    fun moduleChainHandsTheLastDrawnTextureToItsEnd() {
        Host.init()
        val operator = FilterChainOperator()
        // Hooks the beauty module's filters into the operator through its modify side, so the
        // render below has filters to draw.
        CosmosBeautySDK.createBeautyModule().innerChainAdd(operator.modifyOperator())
        // Params with an empty frame buffer; the sizes match those of camera().
        val params = MMRenderFrameParams(CommonDataMode(), ByteArray(0), 720, 1280, 720, 1280, 17)

        // Input texture 42: an output other than 42 means a filter drew instead of passing the
        // input through.
        operator.renderOperator().render(42, params, VideoFrameData())

        // The first filter in the root group's private chain list.
        val firstDrawn = operator.field<ModuleChain>("moduleChain").rootGroup.field<List<BaseFilter>>("chain")[0]
        // The operator's output is that filter's framebuffer texture: not an empty 0, and not the
        // input.
        assertNotEquals(0, operator.output().textureId)
        assertNotEquals(42, operator.output().textureId)
        assertEquals(firstDrawn.textureId, operator.output().textureId)
    }

    @Test
    fun filterChainRunsWarpSmoothingWhiteningAndRuddy() {
        // A chain built directly on the test context, with no module or manager around it.
        val chain = FilterChain(Host.context())
        val end = Target()
        chain.addTarget(end)

        // One frame from the 720 by 1280 source, flagged as having an overlay drawn.
        chain.onFrameRendered(42, camera(), true)

        // The four stages, in the order the test name gives, read by private field name.
        val stages = listOf("warpFilter", "smoothFilter", "whiteningFilter", "ruddyFilter").map { chain.field<BaseFilter>(it) }
        // Stage 1 is a group, so its own textureId is not checked; its five inner filters are
        // checked instead.
        val pipeline = stages[1] as BeautyPipeline
        val smoothing = listOf("inputFilter", "blurFirst", "smoothFilter", "blurSecond", "skinSmoothEngine").map { pipeline.field<BaseFilter>(it) }
        (stages - pipeline + smoothing).forEach { assertNotEquals("$it drew", 0, it.textureId) }
        // The engine works at the full source width, and the first blur at half of it: 720 / 2 =
        // 360.
        assertEquals(720, pipeline.skinSmoothEngine.width)
        assertEquals(360, smoothing[1].width)
        // The end target saw one frame, carrying the ruddy stage's texture.
        assertEquals(1, end.frames)
        assertEquals(stages[3].textureId, end.texture)
        assertEquals("a group draws nothing and holds no framebuffer", 0, chain.textureId)

        // Destroyed filters build their program and framebuffer again on the next frame.
        val before = stages[3].textureId
        // destroy on the group reaches its stages: the ruddy filter's texture and program both
        // drop to 0.
        chain.destroy()
        assertEquals(0, stages[3].textureId)
        assertEquals(0, stages[3].field<Int>("program"))
        // The next frame rebuilds the program and a new framebuffer texture, which the target
        // receives.
        chain.onFrameRendered(42, camera(), true)
        assertNotEquals(0, stages[3].field<Int>("program"))
        assertNotEquals(before, stages[3].textureId)
        assertEquals(stages[3].textureId, end.texture)
    }

    @Test
    fun faceWarpDrawsAFaceWithABuiltProgramAndKeepsItsLandmarks() {
        Host.context()
        // Warping is turned on before any face arrives.
        val warp = FaceWarpFilter().apply { enableFaceWarp() }
        // 208 floats: 104 x,y pairs holding the values 0 to 207, so any rewrite of a point is
        // visible.
        val landmarks = FloatArray(208) { it.toFloat() }
        val warped = mutableListOf<List<Float>>()
        val face = VideoFrameData().apply {
            // One face holding a copy of the landmarks, so the original array stays available for
            // comparison, with zero euler angles.
            videoInfo.facesinfo_ = arrayOf(SingleFaceInfo().apply { landmarks_104_ = landmarks.clone(); euler_angles_ = FloatArray(3) })
            videoInfo.faces_attributes_ = arrayOf(FaceAttribute())
            // Builds faceInfos from facesinfo_ and faces_attributes_, the form the warp filter
            // reads.
            updateFaces()
        }
        // The face is given once and serves both passes below.
        warp.onFrameData(face)

        // Once before any draw, once after destroy freed the program (and the engine).
        repeat(2) {
            // Reset on each pass; it stays 0 if GetWarpKeyPoints is never called.
            var programAtWarp = 0
            // The engine field is read again on each pass, and its processor is swapped for one
            // that returns a fixed three-point mapping and records what it was given.
            warp.field<WarpProcessor>("warpEngine").processor = object : BeautyProcessor() {
                override fun GetWarpKeyPoints(params: BeautyWarpParams, info: BeautyWarpInfo): Boolean {
                    info.src_warp_points_ = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f)
                    info.dst_warp_points_ = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f)
                    // The filter's program at the moment warp points are asked for; 0 here would
                    // mean the warp runs before the program is built.
                    programAtWarp = warp.field("program")
                    // The first landmark array handed to the processor, kept so the two passes can
                    // be compared.
                    warped += params.landmarks104_[0].toList()
                    return true
                }
            }
            // Drawing input 42 from the camera source calls the processor above.
            warp.onFrameRendered(42, camera(), true)
            assertNotEquals("the face is warped with a built program", 0, programAtWarp)
            warp.destroy()
        }
        // The contour is expanded from the detected points alone, the same on each draw.
        assertEquals(warped[0], warped[1])
        // The points reaching the processor differ from the detected ones, while the frame's own
        // array still holds the originals.
        assertNotEquals(landmarks.toList(), warped[0])
        assertEquals(landmarks.toList(), face.videoInfo.facesinfo_[0].landmarks_104_.toList())
    }

    @Test
    fun multiInputFilterDrawsOnceAllInputsArrived() {
        Host.context()
        val frame = camera()
        val blur = camera()
        val smooth = SmoothFilter()
        // Registration order sets the inputs: frame first, blur second.
        smooth.registerFilterLocation(frame)
        smooth.registerFilterLocation(blur)
        val end = Target()
        smooth.addTarget(end)

        // Only the blur input has arrived, so nothing reaches the target.
        smooth.onFrameRendered(1, blur, true)
        assertEquals(0, end.frames)
        // With both inputs in, the filter draws once and keeps the first registered input's
        // texture, 2, as inputTexture.
        smooth.onFrameRendered(2, frame, true)
        assertEquals(1, end.frames)
        assertEquals(2, smooth.field<Int>("inputTexture"))
        // A repeat of one input after a draw does not draw again on its own.
        smooth.onFrameRendered(3, frame, true)
        assertEquals(1, end.frames)
        // A source that was never registered is ignored.
        smooth.onFrameRendered(4, EmptyFilter(), true)
        assertEquals(1, end.frames)
    }

    @Test
    fun updateFacesWithAndWithoutAttributes() {
        val data = VideoFrameData()
        val landmarks = floatArrayOf(1f, 2f)
        data.videoInfo.facesinfo_ = arrayOf(SingleFaceInfo().apply { landmarks_104_ = landmarks })

        // Without attributes, both the working and the original landmarks are the very array the
        // frame holds.
        data.updateFaces()
        assertEquals(1, data.faceInfos.size)
        assertSame(landmarks, data.faceInfos[0].faceInfo.landmarks_104_)
        assertSame(landmarks, data.faceInfos[0].faceInfo.orig_landmarks_104_)

        val warped = floatArrayOf(3f, 4f)
        // An attribute with warped landmarks replaces the working landmarks by value, while
        // orig_landmarks_104_ still points at the detected array; the face count stays 1 across
        // both calls.
        data.videoInfo.faces_attributes_ = arrayOf(FaceAttribute().apply { warped_landmarks104_ = warped })
        data.updateFaces()
        assertEquals(1, data.faceInfos.size)
        assertArrayEquals(warped, data.faceInfos[0].faceInfo.landmarks_104_, 0f)
        assertSame(landmarks, data.faceInfos[0].faceInfo.orig_landmarks_104_)
    }
}
