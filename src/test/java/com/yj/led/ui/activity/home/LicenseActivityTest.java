/*
 * Writes a device-to-token JSON file into the app cache's .v folder, opens LicenseActivity, and
 * checks that its licence text view shows a state line followed by one line per saved device.
 */
package com.yj.led.ui.activity.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.yj.led.R;
import com.yj.led.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J3: the licence page shows the codec's licence state (the stand-in always refuses: 3) and the saved tokens. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void licencePageShowsTheRefusal() throws Exception {
        File file = new File(Constant.INSTANCE.getCacheDir(RuntimeEnvironment.getApplication()) + "/.v/infoys.txt");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "{\"YS0123456789\":{\"token\":\"t1\"}}");
        LicenseActivity page = Robolectric.setupActivity(LicenseActivity.class);
        // The expected text is the state line, then the device name, a full-width colon, its token
        // t1, and a newline, all taken from the JSON written above.
        assertEquals("许可证状态：3\nYS0123456789：t1\n", ((TextView) page.findViewById(R.id.tv_license)).getText().toString());
    }
}
