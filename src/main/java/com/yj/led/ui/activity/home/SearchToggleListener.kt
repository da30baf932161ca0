/*
 * Flips the title bar between normal and search mode, using activity.showSearch as the one flag
 * shared with the editor-action and focus listeners. Closing runs searchByKey on the field's
 * current text, hides the keyboard and shows a one-second loading dialog, the same steps as the
 * editor-action path. Opening posts three steps to activity.handler in order: the animation at
 * once, the field's reveal after 100 ms and its hint after 300 ms.
 */
package com.yj.led.ui.activity.home

import android.animation.ValueAnimator
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yj.led.R
import java.util.Timer
import java.util.TimerTask

/**
 * Switches the title bar between normal and search mode based on activity.showSearch. Opening
 * search starts animator.
 */
internal class SearchToggleListener(private val activity: SourceActivity, private val animator: ValueAnimator) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.showSearch) {
            activity.findViewById<TextView>(R.id.tv_base_title).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_save_right).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_right).visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.search_input).visibility = View.GONE
            // The query is read after the field is set to GONE; hiding a view keeps its text, so
            // the search still gets what was typed.
            activity.searchByKey(activity.findViewById<EditText>(R.id.search_input).text.toString())
            val imm = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm != null) {
                // The token comes from the right icon, not from v. Any view attached to the same
                // window gives the token that hideSoftInputFromWindow needs.
                imm.hideSoftInputFromWindow((activity.findViewById<ImageView>(R.id.tv_base_right)).windowToken, 0)
            }
            activity.showProgressDialog("", activity.getString(R.string.loading))
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity.hideProgressDialog()
                    timer.cancel()
                }
            }, 1000)
            activity.showSearch = false
        } else {
            // Only the title and the save icon are hidden here; tv_base_right keeps its current
            // visibility.
            activity.findViewById<TextView>(R.id.tv_base_title).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.tv_base_save_right).visibility = View.GONE
            activity.handler.post(object : Runnable {
                override fun run() {
                    animator.start()
                }
            })
            activity.handler.postDelayed(object : Runnable {
                override fun run() {
                    // The flag is checked again because search can be closed within the 100 ms;
                    // without this check the field would reappear after the close.
                    if (activity.showSearch) {
                        activity.findViewById<EditText>(R.id.search_input).visibility = View.VISIBLE
                    }
                }
            }, 100)
            activity.handler.postDelayed(object : Runnable {
                override fun run() {
                    activity.findViewById<EditText>(R.id.search_input).hint = "搜索"
                }
            }, 300)
            // The flag is set at once, before any posted runnable runs, so the 100 ms check sees
            // true unless a close comes in between.
            activity.showSearch = true
        }
    }
}
