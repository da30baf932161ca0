package com.yj.led.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The licence check of the codec stand-in never passes. */
@RunWith(RobolectricTestRunner.class)
public class CmdUtilsTest {
    @Test
    public void stateTokenRefusesAsIllegalLicence() {
        assertEquals(3, CmdUtils.INSTANCE.stateToken());
    }
}
