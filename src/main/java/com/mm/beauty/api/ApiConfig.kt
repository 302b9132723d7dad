/*
 * Holds the HTTP client and the request and response field keys used for gateway calls. Each
 * instance builds its own client with a 15-second write timeout and a 5-second read timeout.
 */
package com.mm.beauty.api

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal class ApiConfig {
    val httpClient: OkHttpClient
    /**
     * Starts empty on every instance, and the auth code fills it with the device id.
     */
    var uid: String = ""

    init {
        val writeTimeout = 15
        val readTimeout = 5
        httpClient = OkHttpClient.Builder()
                .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                .build()
    }

    companion object {

        const val DEVICE_ID_KEY = "deviceId"
        const val APP_ID_KEY = "appId"
        const val KEYSTORE_SHA1_KEY = "keystoreSha1"
        const val MZIP_KEY = "mzip"
        private val MSC_KEY = "msc"
        private val DEBUG_KEY = "debug"

        /**
         * Response keys: the payload, the error code (the auth code treats 0 as success) and the
         * error message.
         */
        val dataKey = "data"
        val ecKey = "ec"
        val errmsgKey = "errmsg"

        // The gateway address; the system property "beauty.gateway.url" points it elsewhere.
        val BASE_URL: String
            get() = System.getProperty("beauty.gateway.url", "https://sdk-gateway.example")
    }
}
