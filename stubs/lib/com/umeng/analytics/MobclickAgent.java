// Stand-in for Umeng's analytics agent: there is no analytics service here, so the page
// resume/pause reports do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
