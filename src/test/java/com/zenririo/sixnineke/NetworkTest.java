/*
 * Checks how BaseActivity responds to losing and regaining the network, on the login screen. The
 * loss toasts network_error and clears the private hasNet flag, and a login click then only toasts
 * again. Once Wi-Fi is connected the flag is set, and the same click opens the home screen.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.zenririo.sixnineke.activity.BaseActivity;
import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class NetworkTest extends AppTestBase {

	/**
	 * Reads the private flag by reflection; the field name must match BaseActivity's.
	 */
	private static boolean hasNet(BaseActivity screen) throws Exception {
		Field f = BaseActivity.class.getDeclaredField("hasNet");
		f.setAccessible(true);
		return f.getBoolean(screen);
	}

	@Test
	public void losingTheNetworkToastsAndSkipsRequestsUntilItIsBack() throws Exception {
		register("13800000001", "pw");
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_phoneNumber)).setText("13800000001");
		((EditText) login.findViewById(R.id.edt_password)).setText("pw");

		networkChangesTo(null);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(false, hasNet(login));
		// Cleared so the next toast check proves the click itself produced a new toast.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		// A connected, available Wi-Fi network with subtype 0.
		networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(true, hasNet(login));
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
