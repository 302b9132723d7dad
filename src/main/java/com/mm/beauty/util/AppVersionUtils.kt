package com.mm.beauty.util

import android.content.Context

/**
 * The host app's own version, from its package info.
 */
object AppVersionUtils {

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
