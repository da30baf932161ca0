/*
 * Handles the keyboard's search action on the search field. It runs activity.searchByKey with the
 * typed text, hides the soft keyboard, shows a loading dialog for one second and returns the title
 * bar to normal mode with showSearch cleared. It changes the same views and showSearch flag as the
 * toggle and focus listeners, so all three must agree on what each mode shows.
 */
package com.yj.led.ui.activity.home

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yj.led.R
import java.util.Timer
import java.util.TimerTask

internal class SearchEditorActionListener(private val activity: SourceActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchByKey(activity.findViewById<EditText>(R.id.search_input).text.toString())
            val imm = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm != null) {
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            activity.showProgressDialog("", activity.getString(R.string.loading))
            val timer = Timer()
            // The dialog closes after a fixed 1000 ms whatever the search does, and the task
            // cancels its own Timer so that Timer's thread ends.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity.hideProgressDialog()
                    timer.cancel()
                }
            }, 1000)
            // Closes search like the toggle does, so the next toggle tap opens it again.
            activity.findViewById<TextView>(R.id.tv_base_title).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_save_right).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_right).visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.search_input).visibility = View.GONE
            activity.showSearch = false
        }
        // Returning false leaves the action unconsumed, so the editor's default handling for it
        // still runs.
        return false
    }
}
