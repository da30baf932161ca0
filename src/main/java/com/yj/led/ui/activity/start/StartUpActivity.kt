/*
 * Splash screen that plays one of three bundled start videos on a SurfaceView under a circular
 * progress view, then leads to MainActivity. init builds the MediaPlayer; surfaceChanged binds the
 * display and calls prepareAsync while durations is 0; onPrepared starts playback and animates the
 * progress. Video completion or a tap on the progress view calls goMainActivity. goMainActivity
 * first shows a privacy consent dialog until the stored "privacy" flag is set to false. onPause
 * and onResume pause and resume playback through pausedHere.
 */
package com.yj.led.ui.activity.start

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.gyf.immersionbar.BarHide
import com.king.view.circleprogressview.CircleProgressView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.LocalManageUtil
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.ui.activity.home.PrivacyActivity
import com.yj.led.utils.DensityUtils

class StartUpActivity : BaseActivity() {
    private var playMediaPlayer: MediaPlayer? = null
    /**
     * Stays 0 until onPrepared, so the surface callbacks treat a nonzero value as "player
     * prepared".
     */
    private var durations = 0
    /**
     * Set only when onPause actually paused a playing video, so onResume does not restart a player
     * that was never playing.
     */
    private var pausedHere = false
    private var privacyDialog: CommonDialog? = null
    private var privacyView: View? = null
    private var callBack: SurfaceHolder.Callback? = null
    override fun findView() {
    }

    override fun getLayoutId(): Int {
        // The keep-screen-on flag is added here so the screen stays on while the video plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_start_up
    }

    override fun initEvent() {
    }

    override fun initImmersionBar2() {
        super.initImmersionBar2()
        super.initImmersionBar2()
        // Hides the system bars so the video fills the whole screen.
        mImmersionBar.fitsSystemWindows(false).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun init() {
        // pick one of the three start videos based on the current second
        val r: Int = (System.currentTimeMillis() / 1000 % 3).toInt()
        playMediaPlayer = MediaPlayer()
        val afd: AssetFileDescriptor = getResources().assets.openFd("start" + (r + 1) + ".mp4")
        if (playMediaPlayer != null) {
            playMediaPlayer!!.reset()
        }
        playMediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        if (playMediaPlayer != null) {
            // Scales the video to fill the surface, cropping whatever overflows.
            playMediaPlayer!!.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        }
        if (playMediaPlayer != null) {
            playMediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    playMediaPlayer?.start()
                    // Storing the duration marks the player as prepared for the surface callbacks;
                    // the circle animates to 100 over the same number of milliseconds as the
                    // video.
                    durations = mp.duration
                    findViewById<CircleProgressView>(R.id.progress_circular).showAnimation(
                        100,
                        mp.duration
                    )
                }
            })
        }
        if (playMediaPlayer != null) {
            playMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                override fun onCompletion(mp: MediaPlayer?) {
                    goMainActivity()
                }
            })
        }
        val surfaceView: SurfaceView = findViewById<SurfaceView>(R.id.surface_view)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // When the surface is recreated after preparation, playback restarts here; before
                // that, surfaceChanged handles the first start.
                if (durations > 0) {
                    playMediaPlayer?.start()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                // Each new surface must be rebound to the player; preparation is requested only
                // while durations is still 0.
                playMediaPlayer?.setDisplay(holder)
                if (durations == 0) {
                    playMediaPlayer?.prepareAsync()
                }

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })
        findViewById<CircleProgressView>(R.id.progress_circular).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The video is stopped only if it is playing before the user skips ahead.
                if (playMediaPlayer != null && playMediaPlayer!!.isPlaying) {
                    playMediaPlayer?.stop()
                }
                goMainActivity()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (playMediaPlayer!!.isPlaying) {
            playMediaPlayer?.stop()
        }
        playMediaPlayer?.release()
        if (playMediaPlayer != null) {
            playMediaPlayer = null
        }
    }

    override fun onPause() {
        super.onPause()
        if (playMediaPlayer != null && playMediaPlayer!!.isPlaying) {
            playMediaPlayer?.pause()
            pausedHere = true
        }
    }

    override fun onResume() {
        super.onResume()
        // A pause that keeps the surface gets no surfaceCreated, so playback goes on from here.
        if (pausedHere) playMediaPlayer?.start()
        pausedHere = false
    }

    /**
     *
     *        title:显示对话框
     */
    private fun showPrivacyDialog() {
        // The dialog and its view are built once and shown again on later calls, while the span
        // and the button listeners are set anew on each call.
        if (privacyDialog == null) {
            privacyView = LayoutInflater.from(this).inflate(
                R.layout.privacy_dialog_layout,
                null
            )
            // The width is the screen width less 76dp; the dialog is not cancelable, so the user
            // must press one of its two buttons.
            privacyDialog = CommonDialog.Builder(this)
                .setContentView(privacyView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(
                        this,
                        76f
                    ), ViewGroup.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(false)
                .show()
            val window = privacyDialog!!.window
            if (window != null) {
                window.setGravity(Gravity.CENTER)
            }
            window?.setDimAmount(0.6f)
        } else {
            privacyDialog!!.show()
        }
        val span = SpannableStringBuilder()
        span.append(getString(R.string.privacy_tip))
        val locale = LocalManageUtil.getAppLocale()
        // The clickable, orange range uses fixed character offsets into privacy_tip: 16 to 22 for
        // Chinese and 53 to 72 for every other language.
        if ("zh" == locale.language) {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@StartUpActivity, PrivacyActivity::class.java))
                }
            }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorOrange)),
                16,
                22,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@StartUpActivity, PrivacyActivity::class.java))
                }
            }, 53, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorOrange)),
                53,
                72,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        privacyView!!.findViewById<TextView>(R.id.tv_dialog_tip).movementMethod =
            LinkMovementMethod.getInstance()
        privacyView!!.findViewById<TextView>(R.id.tv_dialog_tip).text = span
        privacyView!!.findViewById<TextView>(R.id.tv_dialog_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (privacyDialog != null) {
                        privacyDialog!!.dismiss()
                    }
                    // Declining closes the splash without changing the flag, so the dialog appears
                    // again on the next launch.
                    finish()
                }
            })
        privacyView!!.findViewById<TextView>(R.id.tv_dialog_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (privacyDialog != null) {
                        privacyDialog!!.dismiss()
                    }
                    // Storing false makes goMainActivity skip the dialog on later launches.
                    SharedPreferenceUtil.getInstance()
                        .put(this@StartUpActivity, "privacy", false)
                    startActivity(Intent(this@StartUpActivity, MainActivity::class.java))
                    finish()
                }
            })
    }

    private fun goMainActivity() {
        // An unset flag defaults to true, so the dialog appears on first launch.
        if (SharedPreferenceUtil.getInstance().get(this, "privacy", true) as Boolean) {
            showPrivacyDialog()
        } else {
            startActivity(Intent(this@StartUpActivity, MainActivity::class.java))
            finish()
        }
    }
}
