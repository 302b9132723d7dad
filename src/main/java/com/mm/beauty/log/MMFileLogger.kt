/*
 * Writes and uploads beauty SDK log files through MMFileHelper under the single module name held
 * in SDK_NAME. The object's initializer runs once, on first access, and installs MMFileHelper with
 * a config built from the app context, the SDK's init config and a device id. That context and
 * init config must therefore be ready before the first call. writeLog and forceUpload both check
 * ConfigHolder.objectFilter first and do nothing when it returns false.
 */
package com.mm.beauty.log

import com.galravan.beauty.CosmosBeautySDK
import com.galravan.mdlog.MDLog
import com.galravan.mmfile.DefaultMMFileUploader
import com.galravan.mmfile.MMFileConfig
import com.galravan.mmfile.MMFileHelper
import com.galravan.mmfile.MMLogInfo
import com.mm.beauty.config2.ConfigHolder
import com.mm.beauty.util.DeviceInfo
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import org.json.JSONObject

object MMFileLogger {

    private const val SDK_NAME = "mmbeau-sdk"
    /**
     * Install runs here, before writeLog or forceUpload can reach MMFileHelper, because Kotlin
     * initializes the object on first access.
     */
    init {
        val commonDir = arrayListOf<String>("common")

        val mmuid = MData.getMmuid(AppContext.getContext())

        val configBuilder =
            MMFileConfig.Builder().cacheDir(AppContext.getContext().filesDir.absolutePath)
                .appId(CosmosBeautySDK.initConfig.appid)
                .deviceId(mmuid)
                .commonInfo(MMLogInfo(commonDir, buildCommonInfo()))
                .logDir(AppContext.getContext().filesDir.absolutePath)

        // Default uploader that additionally logs the upload result
        val uploader = object : DefaultMMFileUploader(mmuid, CosmosBeautySDK.initConfig.appid) {
            override fun upload(file: String): Boolean {
                val uploadResult = super.upload(file)
                MDLog.e("beauty-mmfile", "upload Log result:%b", uploadResult)
                return uploadResult
            }

        }

        // Encryption is off and compression is on; the upload strategy value is 60 * 60 = 3600, in
        // whatever unit the config builder defines.
        val config = configBuilder.uploader(uploader).isCrypt(false)
            .isCompress(true).logUploadStrategy(60 * 60)
            .filePrefix("beautymmlog_")
            .build()

        val installResult = MMFileHelper.install(config, arrayOf(SDK_NAME))
        MDLog.w("beauty-mmfile", "MMFileHelper install:" + installResult)
    }

    /**
     * If filling the JSON throws, the error is logged and the fields added so far are still
     * returned.
     */
    private fun buildCommonInfo(): String {
        val obj = JSONObject()
        try {
            obj.put("useragent", DeviceInfo.getUserAgent())
            obj.put("appId", CosmosBeautySDK.initConfig.appid)
            obj.put("deviceId", MData.getMmuid(AppContext.getContext()))
            obj.put("uid", CosmosBeautySDK.initConfig.uid)
        } catch (e: Throwable) {
            MDLog.printErrStackTrace("beauty-mmfile", e)
        }
        return obj.toString()
    }

    fun writeLog(body: String) {
        if (ConfigHolder.objectFilter.convert(null))
            MMFileHelper.write(SDK_NAME, body)
    }

    fun forceUpload() {
        if (ConfigHolder.objectFilter.convert(null))
            MMFileHelper.forceUploadMMFile(SDK_NAME)
    }
}
