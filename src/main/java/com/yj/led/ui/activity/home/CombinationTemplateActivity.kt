/*
 * Shows a menu of combination template tiles and opens the matching template screen when one is
 * tapped, passing along the launch mode this screen was itself started with. findView sets up the
 * back button, the title and the seven tile click listeners. init decides which tiles are visible
 * from the screen size held in Constant. Every listener reads this activity's own intent at click
 * time, so the "control" or "speech" extras from the caller decide what each template screen
 * receives.
 */
package com.yj.led.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.utils.Constant

import java.text.SimpleDateFormat
import java.util.Date

class CombinationTemplateActivity : BaseActivity() {

    override fun getLayoutId(): Int {

        return R.layout.activity_combination_template
    }

    override fun initEvent() {

    }

    @SuppressLint("SimpleDateFormat")
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        // The title comes from a string resource, so the layout's own title text is replaced.
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.home_classify_combination)

        // Each tile listener follows the same three-way rule. If the incoming intent has
        // "control", only control=true is forwarded. Otherwise, if it has "speech", speech=true
        // plus the caller's id and name are forwarded. Otherwise the target starts with no extras.
        // Changing the rule means changing all seven listeners alike.
        findViewById<ConstraintLayout>(R.id.cl_template_one).setOnClickListener {
            // Only the presence of the extra is tested, so a caller passing control=false still
            // takes this branch, and "control" wins over "speech" when both are present.
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateTopTextActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    // If the caller gave "speech" but no "id", the forwarded id falls back to 135,
                    // and a missing "name" is forwarded as null.
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTopTextActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTopTextActivity::class.java))
                }
            }
        }
        // Same rule as above, opening TemplateBottomTextActivity.
        findViewById<ConstraintLayout>(R.id.cl_template_two).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateBottomTextActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateBottomTextActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateBottomTextActivity::class.java))
                }

            }
        }
        // Same rule, opening TemplateTextActivity from the three-text row.
        findViewById<LinearLayout>(R.id.ll_three_text).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateTextActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTextActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTextActivity::class.java))
                }
            }
        }
        // Same rule, opening TemplateTextsActivity.
        findViewById<LinearLayout>(R.id.ll_text_four).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateTextsActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTextsActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTextsActivity::class.java))
                }
            }
        }
        // Same rule, opening TemplateTimeActivity.
        findViewById<ConstraintLayout>(R.id.cl_template_sixteen).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateTimeActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTimeActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateTimeActivity::class.java))
                }
            }

        }
        // The five, six and seven tiles use the same rule, but init makes them visible only on a
        // 160 by 32 screen.
        findViewById<ConstraintLayout>(R.id.cl_template_five).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateFiveActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateFiveActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateFiveActivity::class.java))
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_template_six).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateSixActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateSixActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateSixActivity::class.java))
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_template_seven).setOnClickListener {
            if (intent.hasExtra("control")) {
                startActivity(Intent(this@CombinationTemplateActivity, TemplateSevenActivity::class.java).putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateSevenActivity::class.java).putExtra("speech", true).putExtra("id", intent.getIntExtra("id", 135)).putExtra("name", intent.getStringExtra("name")))
                } else {
                    startActivity(Intent(this@CombinationTemplateActivity, TemplateSevenActivity::class.java))
                }
            }
        }
    }

    /**
     * 针对特殊尺寸做布局适配
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        // Exactly 160 by 32 swaps the layout: all paired rows and their caption rows are hidden,
        // and the standalone five, six and seven tiles with captions are shown instead. Any other
        // size, e.g. 128 by 32, falls to the else branch.
        if (Constant.screenWidth == 160 && Constant.screenHeight == 32) {
            findViewById<LinearLayout>(R.id.ll_one_and_two).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_one_and_two_text).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_three_and_four).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_three_and_four_text).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_five_and_six).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_five_and_six_text).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_template_five).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_five_text).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_template_six).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_six_text).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_template_seven).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_seven_text).visibility = View.VISIBLE
        } else {
            // Rows one-two and three-four, with their captions, show for every size except 160 by
            // 32.
            findViewById<LinearLayout>(R.id.ll_one_and_two).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_one_and_two_text).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_three_and_four).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_three_and_four_text).visibility = View.VISIBLE
            // The five-and-six row and its captions need exactly 64 by 64, so 64 by 32 hides them.
            if (Constant.screenWidth == 64 && Constant.screenHeight == 64) {
                findViewById<LinearLayout>(R.id.ll_five_and_six).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_five_and_six_text).visibility = View.VISIBLE
                // The text is set once here and nothing in this class refreshes it, so it shows
                // the time the screen was opened.
                findViewById<TextView>(R.id.tv_sixteen_click_to_edit).text = getTime()
            } else {
                findViewById<LinearLayout>(R.id.ll_five_and_six).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_five_and_six_text).visibility = View.GONE
            }

            // Outside 160 by 32 the standalone five, six and seven tiles are hidden, so their
            // listeners cannot be reached by tapping.
            findViewById<ConstraintLayout>(R.id.cl_template_five).visibility = View.GONE
            findViewById<TextView>(R.id.tv_five_text).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_template_six).visibility = View.GONE
            findViewById<TextView>(R.id.tv_six_text).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_template_seven).visibility = View.GONE
            findViewById<TextView>(R.id.tv_seven_text).visibility = View.GONE
        }
    }

    /**
     * Formats the current moment as 24-hour hours:minutes:seconds in the default time zone, e.g.
     * 14:05:09.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getTime(): String {
        return SimpleDateFormat("HH:mm:ss").format(Date())
    }
}
