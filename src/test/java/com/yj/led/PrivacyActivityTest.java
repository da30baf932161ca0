/*
 * Verifies that PrivacyActivity shows the privacy title and that the language value stored in
 * preferences chooses which policy page its WebView loads.
 */
package com.yj.led;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.yj.common_library.utils.SharedPreferenceUtil;
import com.yj.led.ui.activity.home.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private static String shownUrl(int language) {
        // Stored before the activity is created, because the page is chosen during its setup.
        SharedPreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "language", language);
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        // Every call also checks the title, so each language case covers it.
        assertEquals(activity.getString(R.string.privacy), ((TextView) activity.findViewById(R.id.tv_base_title)).getText().toString());
        return org.robolectric.Shadows.shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void savedLanguageChoosesThePolicyPage() {
        // Only language values 1 and 4 are checked here.
        assertEquals("https://app.vendor.example/loy/privacy/led.html", shownUrl(1));
        assertEquals("https://app.vendor.example/loy/privacy/led-en.html", shownUrl(4));
    }
}
