// Stand-in for xUtils 2's LogUtils: static log calls over android.util.Log, tagged with
// customTagPrefix and the calling class.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static String customTagPrefix = "";

    /** Switch for info-level logs; the app only makes d and e calls. */
    public static boolean allowI = true;

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(tag(), content);
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    // [0] is tag(), [1] is d() or e(), [2] is their caller.
    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : LogUtils.class.getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return TextUtils.isEmpty(customTagPrefix) ? name : customTagPrefix + ":" + name;
    }
}
