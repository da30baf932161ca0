/*
 * Closes search mode when the search field loses focus. The title and both right icons reappear,
 * the field is hidden, the keyboard is dismissed and showSearch is cleared, so the next toggle tap
 * reopens search. Every focus change, gained or lost, also installs a click listener on the top
 * tab that does the same close, so a tap on that bar ends search too.
 */
package com.yj.led.ui.activity.home

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.yj.led.R

internal class SearchFocusListener(private val activity: SourceActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            activity.findViewById<TextView>(R.id.tv_base_title).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_save_right).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_right).visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.search_input).visibility = View.GONE
            val imm = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm != null) {
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            activity.showSearch = false
        }
        // Runs on each focus change and replaces any earlier click listener on top_tab, so the bar
        // only closes search after the field's focus has changed at least once.
        activity.findViewById<ConstraintLayout>(R.id.top_tab).setOnClickListener { v ->
            activity.findViewById<TextView>(R.id.tv_base_title).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_save_right).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tv_base_right).visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.search_input).visibility = View.GONE
            val imm = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm != null) {
                // This v is the lambda's own parameter, the tapped top_tab, and it hides the outer
                // focus view; its window token is enough to dismiss the keyboard.
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            activity.showSearch = false
        }
    }
}
