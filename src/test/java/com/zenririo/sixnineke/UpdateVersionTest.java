/*
 * Checks the app's update flow. Each test sets the version the backend reports, opens the home
 * screen, whose start makes a version request tagged 119, and then drives the dialog that appears.
 * A request-finished listener on the shared request queue puts each finished request's tag into
 * finished. openHome clears that set first, so a 119 left over from an earlier opening cannot end
 * the wait.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class UpdateVersionTest extends AppTestBase {

	private final Set<Object> finished = new HashSet<>();

	/** Opens the home screen and waits until its version check (request 119) is answered. */
	private Dialog openHome() throws Exception {
		finished.clear();
		AppManager.getInstance().getRequestQuene().addRequestFinishedListener(r -> finished.add(r.getTag()));
		open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		waitFor(() -> finished.contains(119));
		// Null when no dialog has been shown at all, which is how the same-version case is
		// recognised.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newVersionIsDownloadedAndRefusedUnlessSignedLikeTheApp() throws Exception {
		// A reported 2.0, and in the last test 0.9, each make the update dialog show. The default
		// reported version shows none.
		backend.setVersion("2.0");
		Dialog ask = openHome();
		assertTrue(ask.isShowing());

		ask.findViewById(R.id.btn_ok).performClick();
		assertFalse(ask.isShowing());
		// Confirming replaces the question with a ProgressDialog that stays showing while the apk
		// downloads.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved file matches the served apk byte for byte. Even so, no install screen starts,
		// because the package fails the signature check announced by the toast.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/Downloads/Andriod/SixNineKe.apk")),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "69客").toPath()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aDownloadThatCannotBeSavedClosesItsDialog() throws Exception {
		backend.setVersion("2.0");
		// a folder where the file would go: the file can't be written
		assertTrue(new File(Environment.getExternalStorageDirectory(), "69客").mkdirs());
		openHome().findViewById(R.id.btn_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Only the failure toast is waited for. The progress dialog must already be closed by
		// then.
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancelOrTheSameVersionLeavesTheAppAsItIs() throws Exception {
		assertNull(openHome());

		backend.setVersion("0.9");
		Dialog ask = openHome();
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
	}
}
