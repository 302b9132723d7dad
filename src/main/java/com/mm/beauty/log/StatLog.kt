/*
 * Formats error and stat reports as JSON and hands them to MMFileLogger, skipping both when
 * ConfigHolder.objectFilter disables logging.
 */
package com.mm.beauty.log

import com.galravan.mdlog.MDLog
import com.mm.beauty.config2.ConfigHolder
import org.json.JSONException
import org.json.JSONObject

object StatLog {

    fun isLogDisabled(): Boolean {
        return !ConfigHolder.objectFilter.convert(null)
    }

    fun reportError(errorCode: Int, errorMsg: String?): Unit {
        if (isLogDisabled())
            return
        try {
            val params = JSONObject()
            // The error code is stored as a string, and logType 2 is set on every error reported
            // here.
            params.put("errorCode", errorCode.toString())
            params.put("errorMsg", errorMsg)
            params.put("logType", 2)
            reportLog(params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun reportLog(params: JSONObject): Unit {
        if (isLogDisabled())
            return
        // Every report, errors included, gets perfStatType 11 before it is logged and written.
        params.put("perfStatType", 11)
        MDLog.i("beauty-mmfile", params.toString())
        MMFileLogger.writeLog(params.toString())
    }
}
