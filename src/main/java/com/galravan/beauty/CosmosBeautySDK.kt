/*
 * Serves as the singleton entry point of the beauty SDK. init stores a normalized configuration
 * and enables toasts and the app context. It then starts the CV center, authentication and
 * resource preparation in that order. Authentication and resource preparation report through
 * forwarders that wrap optional listeners, and either can be called again after a failure.
 */
package com.galravan.beauty

import android.content.Context
import android.text.TextUtils
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.galravan.beauty.model.BeautySDKInitConfig
import com.galravan.beauty.module.IMMRenderModuleManager
import com.galravan.beauty.module.beauty.IBeautyModule
import com.galravan.mdlog.MDLog
import com.galravan.mdlog.XLogImpl
import com.immomo.cvcenter.CVCenter
import com.immomo.cvcenter.interfaces.DetectorListener.OnDetectorPreparedListener
import com.immomo.resdownloader.utils.SDKConfig
import com.mm.beauty.auth.AuthManager
import com.mm.beauty.callback2.AuthStateForwarder
import com.mm.beauty.callback2.ResourceStateForwarder
import com.mm.beauty.module.BeautyModule
import com.mm.beauty.render2.MMRenderModuleManager
import com.mm.beauty.util.AppVersionUtils
import com.mm.mmutil.app.AppContext
import com.mm.mmutil.toast.Toaster

object CosmosBeautySDK {

    /**
     * Set only by init; reading it before then throws, since it is lateinit.
     */
    lateinit var initConfig: BeautySDKInitConfig

    fun init(context: Context,
             beautySDKInitConfig: BeautySDKInitConfig) {
        init(context, beautySDKInitConfig, null)
    }

    fun init(context: Context,
             beautySDKInitConfig: BeautySDKInitConfig,
             authenticationStateListener: OnAuthenticationStateListener?,
             onBeautyResourcePreparedListener: OnBeautyResourcePreparedListener? = null) {
        // Everything below uses the application context, whatever context the caller passed.
        val applicationContext = context.applicationContext
        initConfig = checkParams(applicationContext, beautySDKInitConfig)
        Toaster.doEnable(applicationContext)
        AppContext.init(applicationContext)
        //----美颜底层算法初始化----
        //1. 初始化算法模块
        initCV()
        //2.请求鉴权
        //3.若2步骤失败可以调用 #requestAuthentication 再次请求鉴权
        requestAuthentication(authenticationStateListener)
        //4.下载资源文件
        //5.若4步骤失败可以调用 #prepareBeautyResource 再次下载特效资源
        prepareBeautyResource(onBeautyResourcePreparedListener)
    }

    private fun initCV() {
        // getAppId reads initConfig, so initConfig must be set before this runs, as init does.
        CVCenter.getInstance().init(
                AppContext.getContext(),
                object : SDKConfig() {
                    override fun getAppId(): String {
                        return initConfig.appid
                    }
                })
    }

    fun prepareBeautyResource(onBeautyResourcePreparedListener: OnBeautyResourcePreparedListener? = null) {
        CVCenter.getInstance().prepareDetector(object : OnDetectorPreparedListener {
            override fun onPrepared(map: Map<Int, Boolean>) {
                // An empty map counts as failure; otherwise every entry must be true, so {1=true,
                // 2=false} gives false.
                var isSucceed = !map.isEmpty()
                for ((_, value) in map.entries) {
                    isSucceed = isSucceed && value
                }
                // The listener may be null. The result is passed through the forwarder either way,
                // and the forwarder reports a failure.
                ResourceStateForwarder(onBeautyResourcePreparedListener).onResult(isSucceed)
            }
        }, 1)
    }

    fun requestAuthentication(listener: OnAuthenticationStateListener?) {
        // Each call starts a new authenticate request with a new forwarder around the given
        // listener.
        AuthManager.authenticate(AuthStateForwarder(listener))
    }

    /**
     * Each call returns a new instance.
     */
    fun createRenderModuleManager(): IMMRenderModuleManager = MMRenderModuleManager()
    fun createBeautyModule(): IBeautyModule = BeautyModule()

    /**
     * 可以根据需求，随时开启或关闭日志输出
     * 开启日志文件需要在内部 [XLogImpl] 传入日志文件保存路径(也可传入 null 不会生成日志文件,只会打印在控制台)
     */
    fun openLogcat(path: String? = null) {
        // Without a path, no XLog file logging is opened, and only the console settings and level
        // below change.
        if (!TextUtils.isEmpty(path)) {
            XLogImpl.open(true, 0, null, path, "mdlog_")
            // Caps each log file at 300 * 1024 = 307200 bytes.
            XLogImpl.appenderSetMaxFileSize(300 * 1024L)
            MDLog.setLogImp(XLogImpl())
        }
        MDLog.setOpenStackInfo(true)
        MDLog.setConsoleLogOpen(true)
        MDLog.setLevel(0)
    }

    /**
     * Only turns console output off and sets level 7; any file logging opened by openLogcat stays
     * as it was.
     */
    fun closeLogcat() {
        MDLog.setConsoleLogOpen(false)
        MDLog.setLevel(7)
    }

    /**
     * Builds a new config; a missing version code or name is taken from AppVersionUtils for the
     * given context, while appid and uid are copied unchanged.
     */
    private fun checkParams(context: Context, beautySDKInitConfig: BeautySDKInitConfig): BeautySDKInitConfig {
        return BeautySDKInitConfig.Builder(beautySDKInitConfig.appid)
                .setUid(beautySDKInitConfig.uid)
                .setUserVersionCode(beautySDKInitConfig.userVersionCode ?: AppVersionUtils.getVersionCode(context))
                .setUserVersionName(beautySDKInitConfig.userVersionName ?: AppVersionUtils.getVersionName(context))
                .build()
    }
}
