/*
 * Both methods read this app's PackageInfo; a null context throws at !!, and a missing version
 * name becomes an empty string.
 */
package com.yj.common_library.utils

import android.content.Context

object APKVersionCodeUtils {
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context?): Int =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVerName(context: Context?): String =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
