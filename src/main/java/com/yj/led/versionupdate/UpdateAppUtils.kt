/*
 * Configures an update through chained setters, then update() compares the server's version code
 * with the installed one. Only when the server's code is higher does it download the APK from
 * apkPath on a new thread into a cache directory and start the package installer on it. Download
 * progress goes to a Callback that either updates a notification or does nothing. A failure is
 * logged and reports -1 to the same callback. The activity given to from() supplies the context
 * for the version check, the file, the notification and the install intent, and a null activity
 * makes update() do nothing.
 */
package com.yj.led.versionupdate

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.yj.common_library.utils.APKVersionCodeUtils
import com.yj.led.utils.LogUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * App update: when the server's version code is above the installed one, downloads the APK at
 * apkPath on a background thread (progress in a notification if asked) and opens the package
 * installer with it.
 */
class UpdateAppUtils private constructor(private val activity: Activity?) {
    private var serverVersionCode = 0
    private var apkPath = ""
    /**
     * This is the file's base name, and .apk is appended to it. It also titles the notification
     * and names its channel.
     */
    private var apkName = "update"
    private var showNotification = false

    /**
     * Each setter returns this through apply, so the calls chain after from().
     */
    fun serverVersionCode(code: Int) = apply { serverVersionCode = code }

    fun apkPath(path: String) = apply { apkPath = path }

    fun apkName(name: String) = apply { apkName = name }

    fun showNotification(show: Boolean) = apply { showNotification = show }

    fun update() {
        // from() accepts a null activity, and with one the whole update is a no-op.
        val activity = activity ?: return
        if (serverVersionCode <= APKVersionCodeUtils.getVersionCode(activity)) return
        // externalCacheDir is null when shared storage is unavailable, so the internal cache is
        // the fallback. An existing file with this name is overwritten by the download.
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "$apkName.apk")
        // With notifications off, a no-op Callback is used, so download() and the failure path can
        // call progress without checks.
        val progress = if (showNotification) notification(activity) else Callback { }
        Thread {
            try {
                download(file, progress)
                val uri = if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(activity, "com.yj.led.fileProvider", file) else Uri.fromFile(file)
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } catch (e: Exception) {
                LogUtils.e("update failed: $e")
                // A value of -1 makes the notification callback remove its notification.
                progress.callback(-1)
            }
        }.start()
    }

    private fun download(file: File, progress: Callback) {
        // The connection is opened before the try. Any exception here, such as a malformed URL,
        // goes straight to update()'s catch.
        val connection = URL(apkPath).openConnection() as HttpURLConnection
        try {
            // Any status other than 200 throws before the file is opened, so an older file with
            // that name is left untouched.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw java.io.IOException("HTTP ${connection.responseCode}")
            // contentLength is -1 when the server sends no length, and the total > 0 check below
            // handles that case.
            val total = connection.contentLength.toLong()
            var done = 0L
            var percent = -1
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // Example: 4,000,000 of 8,000,000 bytes gives 50. Without a known total
                        // the percent stays 0 until the final 100.
                        val now = if (total > 0) (done * 100 / total).toInt() else 0
                        // Reports only when the integer percent changes. Because percent starts at
                        // -1, the first chunk always reports.
                        if (now != percent) progress.callback(now.also { percent = it })
                    }
                }
            }
            // This runs after both streams are closed, so the notification is removed before the
            // installer opens.
            progress.callback(100)
        } finally {
            connection.disconnect()
        }
    }

    /** Shows the percent in a notification; 100 or -1 (failed) removes it. */
    private fun notification(context: Context): Callback {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            // Channels are required from API 26. Creating one with an id that already exists keeps
            // the existing channel, so repeated updates reuse it.
            manager.createNotificationChannel(NotificationChannel("update", apkName, NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(context, "update")
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        // setOnlyAlertOnce stops each progress re-post from alerting again.
        builder.setSmallIcon(context.applicationInfo.icon).setContentTitle(apkName).setOnlyAlertOnce(true)
        // Values from 0 to 99 re-post the same id with the new progress. Any other value,
        // including 100 and -1, cancels it.
        return Callback { percent ->
            if (percent in 0..99) manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false).build())
            else manager.cancel(NOTIFICATION_ID)
        }
    }

    companion object {
        /**
         * A single fixed id means each update replaces the previous progress notification.
         */
        private const val NOTIFICATION_ID = 0x5550

        /**
         * JvmStatic lets Java callers write UpdateAppUtils.from(...) without Companion.
         */
        @JvmStatic
        fun from(activity: Activity?) = UpdateAppUtils(activity)
    }
}
