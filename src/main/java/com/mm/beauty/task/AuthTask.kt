/*
 * Runs an authentication request, parses the JSON reply and turns it into an AuthResult for the
 * listener, applying log and switch settings and the available beauty list along the way. Only a
 * server error code or a fully parsed reply is stored in AuthCache. A missing data or beau
 * section, or any exception, is reported to the listener without touching the cache.
 */
package com.mm.beauty.task

import com.galravan.beauty.Constants
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.mm.beauty.net.NetClient
import com.mm.beauty.data.AvailableBeautyList
import com.mm.beauty.data.SwitchConfig
import com.mm.beauty.config.BeautyConfig
import com.mm.beauty.store.PreferenceStore
import org.json.JSONObject

internal class AuthTask(val listener: OnAuthenticationStateListener?) : Runnable{

    override fun run() {
        try{
            val response = NetClient().request(Constants.NetAction.Authentication,null)
            val resultJson = JSONObject(response)
            NetClient.AuthLog.logRequest()
            // A nonzero ec ends the task with the server's errmsg, or "error" when that field is
            // absent.
            val ec = resultJson.getInt("ec")
            if (ec != 0) {
                NetClient.AuthLog.logError()
                val rs = AuthResult(false, ec, resultJson.optString("errmsg", "error"))
                AuthCache.authResult = rs
                listener?.onResult(rs)
                return
            }
            NetClient.AuthLog.logInfo()
            if (!resultJson.has("data")) {
                listener?.onResult(AuthResult(false, -1003, "解密错误！"))
                return
            }
            val data = resultJson.getJSONObject("data")
            // mmSwitch defaults to 1, so logging stays on unless the reply sends another value.
            val mmSwitch = data.optInt("mmSwitch", 1)
            val mmLog = mmSwitch == 1
            val switchConfig = SwitchConfig()
            PreferenceStore.putBoolean("key_log_state", mmLog)
            BeautyConfig.applySwitchConfig(switchConfig)
            if (!data.has("beau")) {
                listener?.onResult(AuthResult(false, -1003, "解密错误！"))
                return
            }
            val jsonBe = data.getJSONObject("beau")
            val code = jsonBe.optInt("code", -1)
            val msg = jsonBe.optString("msg", "")
            // Success depends only on beau.code being 0, and a missing code yields -1 and failure.
            val result = code == 0
            if (jsonBe.has("lists")) {
                val lists = jsonBe.optJSONArray("lists")
                val beaucitys = java.util.ArrayList<String>(lists.length())
                for (m in 0 until lists.length()) {
                    beaucitys.add(lists.optString(m, ""))
                }
                val availableBeautyList = AvailableBeautyList()
                val newList = java.util.ArrayList<String>(beaucitys.size)
                for (ma in beaucitys) {
                    // Each name gets the mm_inner_ prefix, so "x" becomes "mm_inner_x".
                    newList.add("mm_inner_$ma")
                }
                availableBeautyList.items = newList
                BeautyConfig.applyAvailableList(availableBeautyList)
            }
            val authResult = AuthResult(result, code, msg)
            AuthCache.authResult = authResult
            listener?.onResult(authResult)
        }
        catch (e : Throwable){
            e.printStackTrace()
            // Any throwable, including JSON parse errors, is reported with code -1 and the
            // exception message.
            listener?.onResult(AuthResult(false, -1, e.message))
        }
    }
}
