// Stand-in for the ShareSDK share service's entry point: there is no service to register with,
// so initSDK does nothing; OnekeyShare hands the share to the phone's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
