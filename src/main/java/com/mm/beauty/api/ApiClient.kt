/*
 * Sends an encrypted POST to a gateway path and returns the response JSON text, with its data
 * payload decrypted in place. request first requires CosmosBeautySDK.initConfig to be set. It then
 * adds deviceId, appId and the SHA1 of the app's signing certificate to the parameters, serialises
 * them to JSON, and encrypts that with the app id into the mzip form field. The call runs
 * synchronously on the calling thread, through one shared OkHttp client with a 15 s write timeout
 * and a 5 s read timeout. The companion returns the response field names ec, errmsg and data, of
 * which request itself reads only data.
 */
package com.mm.beauty.api

import android.content.pm.PackageManager
import android.text.TextUtils
import com.galravan.beauty.CosmosBeautySDK
import com.galravan.mdlog.MDLog
import com.galravan.mmenc.jni.MMEncrypt
import com.mm.beauty.util.DeviceInfo
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiClient {

    companion object {

        fun getEcKey(): String {
            return "ec"
        }

        fun getErrmsgKey(): String {
            return "errmsg"
        }

        fun getDataKey(): String {
            return "data"
        }
    }

    private val readTimeoutSeconds = 5
    private val writeTimeoutSeconds = 15
    private val client = OkHttpClient.Builder().writeTimeout(writeTimeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds.toLong(), TimeUnit.SECONDS).build()

    //通过定义get，当第一次使用deviceId这个变量时，进行了初始化
    var deviceId: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = MData.getMmuid(AppContext.getContext())
            }
            return field
        }

    fun request(action: String, map: MutableMap<String, String>?): String {
        if (CosmosBeautySDK.initConfig == null) {
            throw IllegalStateException("need call CosmosBeautySDK.init!!!")
        }

        // A null map is replaced by a new one, but a non-null map is modified in place, so the
        // caller's map gains the added keys.
        var actMap = map
        if (actMap == null) {
            actMap = HashMap(3)
        }
        actMap.put("deviceId", deviceId)
        actMap.put("appId", CosmosBeautySDK.initConfig.appid)

        val appSha1Key = "keystoreSha1"
        val digest = MessageDigest.getInstance("SHA1")
        // Only the first signing certificate is hashed.
        val appSha1Buffer = digest.digest(AppContext.getContext().packageManager.getPackageInfo(
                AppContext.getContext().packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray())
        val stringBuilder = StringBuilder()
        for (i in appSha1Buffer.indices) {
            // Each byte becomes two uppercase hex digits followed by a colon, so bytes 0x0A and
            // 0xFF give "0A:FF:", and the trailing colon is cut off below.
            val hex = Integer.toHexString(appSha1Buffer[i].toInt() and 255).toUpperCase(Locale.US)
            if (hex.length == 1) {
                stringBuilder.append("0")
            }
            stringBuilder.append(hex)
            stringBuilder.append(":")
        }
        val appSha1 = stringBuilder.toString()
        actMap.put(appSha1Key, appSha1.substring(0, appSha1.length - 1))
        MDLog.i("cosmos-beauty-api", "action: %s request：%s", arrayOf<Any>(action, actMap))

        val body = JSONObject()
        for (key in actMap.keys){
            body.put(key, actMap[key])
        }

        val encryptData = MMEncrypt.getInstance().encrypt(CosmosBeautySDK.initConfig.appid, body.toString())

        val requestBody = FormBody.Builder()
        requestBody.add("mzip", encryptData)
        requestBody.add("appId", CosmosBeautySDK.initConfig.appid)

        val request = Request.Builder().url("https://gateway.vendor.example${action}")
                .post(requestBody.build()).addHeader("User-Agent", DeviceInfo.getUserAgent()).build()

        // execute() blocks until the response arrives and throws on network failure, and a body
        // that is not JSON makes the JSONObject constructor below throw.
        var result = String(client.newCall(request).execute().body().bytes(), Charset.forName("UTF-8"))

        val jsonObject = JSONObject(result)
        // If data holds a non-empty mzip string that decrypts to non-empty text, data is replaced
        // by that text parsed as JSON; otherwise the raw response text is returned unchanged.
        if (jsonObject.has(getDataKey())) {
            jsonObject.getJSONObject(getDataKey()).optString("mzip").let {
                if(!TextUtils.isEmpty(it)) {
                    MMEncrypt.getInstance().decrypt(CosmosBeautySDK.initConfig.appid, it).let {
                        if (!TextUtils.isEmpty(it)) {
                            jsonObject.put(getDataKey(), JSONObject(it))
                            result = jsonObject.toString()
                        }
                    }
                }
            }
        }

        MDLog.i("cosmos-beauty-api", "action: %s response：%s", arrayOf<Any>(action, result))
        return result
    }
}
