/*
 * Holds an immutable SDK configuration that can be created only through its Builder. The Builder
 * requires appid, while version code, version name and uid may stay null. CosmosBeautySDK later
 * fills a null version code or name from AppVersionUtils.
 */
package com.galravan.beauty.model

class BeautySDKInitConfig private constructor(val appid: String,
                                              val userVersionCode: Int?,
                                              val userVersionName: String?,
                                              val uid: String?) {

    class Builder(val appid: String) {
        /**
         * (可选)用户端的版本号
         * 若要传入,请自定义
         */
        private var userVersionCode: Int? = null

        /**
         * (可选)一般记录当前用户的唯一标识
         */
        private var uid: String? = null

        /**
         * (可选)用户端的版本名
         * 若要传入,请自定义
         */
        private var userVersionName: String? = null

        /**
         * Each setter returns the same builder for chaining, and passing null clears a value set
         * earlier.
         */
        fun setUserVersionCode(userVersionCode: Int?): Builder {
            this.userVersionCode = userVersionCode
            return this
        }

        fun setUid(uid: String?): Builder {
            this.uid = uid
            return this
        }

        fun setUserVersionName(userVersionName: String?): Builder {
            this.userVersionName = userVersionName
            return this
        }

        /**
         * Each call creates a new object from the builder's current values.
         */
        fun build(): BeautySDKInitConfig {
            return BeautySDKInitConfig(appid, userVersionCode, userVersionName, uid)
        }
    }
}
