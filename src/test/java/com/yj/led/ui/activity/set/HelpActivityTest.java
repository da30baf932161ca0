/*
 * Checks that HelpActivity loads help/index.html from assets, or help/feedback.html when the
 * boolean extra problem is true. Both URLs carry the language as an en query, and the feedback
 * asset must not be empty.
 */
package com.yj.led.ui.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.yj.led.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** J32: help and feedback load their asset pages in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpAndFeedbackLoadTheirAssetPages() throws Exception {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        // The test expects en, which is Robolectric's default locale.
        assertEquals("file:///android_asset/help/index.html?=en",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
        HelpActivity feedback = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("problem", true)).setup().get();
        assertEquals("file:///android_asset/help/feedback.html?=en",
                shadowOf((WebView) feedback.findViewById(R.id.web_view)).getLastLoadedUrl());
        try (InputStream page = feedback.getAssets().open("help/feedback.html")) {
            // available() above zero shows the asset itself has content, not only that its URL was
            // loaded.
            assertTrue(page.available() > 0);
        }
    }
}
