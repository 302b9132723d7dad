/*
 * Authenticates the SDK's modules against the gateway and applies the answer to global config.
 * authenticate does all its work in a background task. It collects the device id, app id and app
 * signature, encrypts them as one JSON string and posts them. It then decrypts the returned data
 * block and reads the error code and the module section. The helpers store the log switch in
 * preferences and in ConfigHolder and install a whitelist of allowed modules. The listener hears
 * each outcome, including thrown exceptions, through onResult.
 */
package com.mm.beauty.auth

import android.text.TextUtils
import com.galravan.beauty.CosmosBeautySDK
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.galravan.mdlog.MDLog
import com.galravan.mmenc.jni.MMEncrypt
import com.mm.beauty.api.ApiConfig
import com.mm.beauty.config.LogState
import com.mm.beauty.config.WhitelistChecker
import com.mm.beauty.config2.ConfigHolder
import com.mm.beauty.util.BeautyPreferences
import com.mm.beauty.util.DeviceInfo
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import com.mm.mmutil.task.ThreadUtils
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

object AuthManager {

    /**
     * 在后台线程请求模块鉴权，结果通过监听回调。
     */
    @JvmStatic
    fun authenticate(authListener: OnAuthenticationStateListener?) {
        ThreadUtils.execute(2, Runnable {
            try {
                val config = ApiConfig()
                val action = "/video/common/moduleAuth"
                val initConfig = CosmosBeautySDK.initConfig
                        ?: throw IllegalStateException("need call CosmosBeautySDK.init!!!")
                val obj = HashMap<String, String?>(3)
                // A new ApiConfig always starts with an empty uid, so the device id is looked up
                // on every call.
                if (TextUtils.isEmpty(config.uid)) {
                    config.uid = MData.getMmuid(AppContext.getContext())
                }
                obj.put(ApiConfig.DEVICE_ID_KEY, config.uid)
                obj.put(ApiConfig.APP_ID_KEY, initConfig.appid)
                obj.put(ApiConfig.KEYSTORE_SHA1_KEY, DeviceInfo.getAppSignature())

                MDLog.i("cosmos-beauty-api", "action: %s request：%s", action, obj)

                // Flattens the request map into JSON so it can be encrypted, keyed by the app id,
                // as a single string.
                val objJson = JSONObject()
                val keys = obj.keys
                for (key in keys) {
                    val value = obj[key]
                    objJson.put(key, value)
                }

                val encStr = MMEncrypt.getInstance().encrypt(initConfig.appid, objJson.toString())
                val request = Request.Builder()
                        .url(ApiConfig.BASE_URL + action)
                        .post(FormBody.Builder().apply {
                            // The form sends the encrypted payload together with the plain app id.
                            add(ApiConfig.MZIP_KEY, encStr)
                            add(ApiConfig.APP_ID_KEY, initConfig.appid)
                        }.build())
                        .addHeader("User-Agent", DeviceInfo.getUserAgent())
                        .build()

                val resp = config.httpClient.newCall(request).execute()
                val res = resp.body().bytes()
                var result = String(res, Charset.forName("UTF-8"))
                val resultObject = JSONObject(result)
                // If data holds a non-empty encrypted mzip string, the decrypted JSON replaces
                // data, so the later parsing sees plain fields. Otherwise the body is used as
                // received.
                if (resultObject.has(ApiConfig.dataKey)) {
                    val dataObj = resultObject.getJSONObject(ApiConfig.dataKey)
                    val mzipStr = dataObj.optString(ApiConfig.MZIP_KEY)
                    if (!TextUtils.isEmpty(mzipStr)) {
                        val jsonStr = MMEncrypt.getInstance().decrypt(initConfig.appid, mzipStr)
                        if (!TextUtils.isEmpty(jsonStr)) {
                            resultObject.put(ApiConfig.dataKey, JSONObject(jsonStr))
                            result = resultObject.toString()
                        }
                    }
                }

                MDLog.i("cosmos-beauty-api", "action: %s response：%s", action, result)

                val object1 = JSONObject(result)
                // getInt throws when ec is missing, which ends in the catch with code -1. A
                // non-zero ec is reported with the server message, or "error" if there is none.
                val ec = object1.getInt(ApiConfig.ecKey)
                if (ec != 0) {
                    val msg = object1.optString(ApiConfig.errmsgKey, "error")
                    authListener?.onResult(AuthResult(false, ec, msg))
                    return@Runnable
                }

                // A response without data is reported as code -1003, and processing stops here.
                if (checkResponseKey(ApiConfig.dataKey, object1, authListener)) return@Runnable
                val authResponse = object1.getJSONObject(ApiConfig.dataKey)

                // The log switch is applied before the beau section is checked, so it takes effect
                // even when that section is missing.
                applyLogSwitch(authResponse)

                if (checkResponseKey("beau", authResponse, authListener)) return@Runnable
                val moduleContext = authResponse.getJSONObject("beau")
                // A missing code defaults to -1, so authentication succeeds only when the server
                // sends exactly 0.
                val code = moduleContext.optInt("code", -1)
                val msg = moduleContext.optString("msg", "")
                val authResult = (code == 0)
                // The whitelist is replaced only when lists is present. Without it,
                // ConfigHolder.filterCallback is left as it was.
                if (moduleContext.has("lists")) {
                    val jsonArray = moduleContext.optJSONArray("lists")
                    val list = ArrayList<String>(jsonArray.length())
                    for (i in 0 until jsonArray.length()) {
                        val filterName = jsonArray.optString(i, "")
                        list.add(filterName)
                    }
                    saveAvailableModules(list)
                }
                authListener?.onResult(AuthResult(authResult, code, msg))

            } catch (e: Throwable) {
                // Network, JSON and decryption failures all end here and are reported as code -1
                // with the exception message.
                e.printStackTrace()
                authListener?.onResult(AuthResult(false, -1, e.message))
            }
        })
    }

    /**
     * 响应中缺少指定字段时回调解密错误，并返回true。
     */
    @JvmStatic
    fun checkResponseKey(key: String, response: JSONObject,
                         authListener: OnAuthenticationStateListener?) : Boolean {
        // Returns true to tell the caller to stop, because the failure has already been reported.
        if (!response.has(key)) {
            authListener?.onResult(AuthResult(false, -1003, "解密错误！"))
            return true
        }
        return false
    }

    @JvmStatic
    fun applyLogSwitch(response: JSONObject) {
        // Defaults to 1, so a missing mmSwitch turns logging on, and any value other than 1 turns
        // it off.
        val mmSwitch = response.optInt("mmSwitch", 1)
        val logOpen = mmSwitch == 1
        val logState = LogState()
        BeautyPreferences.putBoolean2("key_log_state", logOpen)
        ConfigHolder.objectFilter = logState
    }

    @JvmStatic
    fun saveAvailableModules(list: ArrayList<String>) {
        // Each call builds a new checker, so the previous whitelist is replaced rather than
        // merged. Every name gets the mm_inner_ prefix, so "a" becomes "mm_inner_a".
        val whitelistChecker = WhitelistChecker()
        val newList = ArrayList<String>(list.size)
        list.forEach {
            newList.add("mm_inner_"+it)
        }
        whitelistChecker.whiteList = newList
        ConfigHolder.filterCallback = whitelistChecker
    }
}
