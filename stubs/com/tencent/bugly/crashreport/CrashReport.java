// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport: a no-op, nothing is reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** Does nothing: no crash-report service here. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
