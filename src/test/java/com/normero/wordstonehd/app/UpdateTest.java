/*
 * Robolectric tests of the update check made at launch. SplashActivity leads to LoginActivity, and
 * the check's answer comes either as an alert dialog offering a newer version or as a toast. The
 * server's update record (vcode, note, file) decides which one appears. Agreeing to the dialog
 * must leave a byte-for-byte copy of the server's file in the disk cache's update folder.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.wordstonehd.app.activity.LoginActivity;
import com.normero.wordstonehd.app.activity.SplashActivity;
import com.normero.wordstonehd.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends ScreenTest {

	/** Opens the login screen from the launcher and waits for the update check's answer. */
	private void openLogin() {
		assertEquals(LoginActivity.class, host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).getClass());
		// The reply arrives asynchronously, so this settles up to 20 times and stops once a dialog
		// or any toast appears.
		for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.shownToastCount() == 0; i++) {
			host.settle();
		}
	}

	/** job 3: a newer version gives the dialog, and agreeing stores the package */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		openLogin();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = Host.texts(dialog.getWindow().getDecorView()).toString();
		// The dialog's text must show version 1.1 and the server's note.
		assertTrue(text, text.contains("1.1") && text.contains(server.update.note));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The package is expected under the disk cache directory at /Microchild/Update/ plus the
		// server's file name. Settling is repeated up to 20 times until the file exists, and then
		// it is compared with stubs/server/files.
		File file = ExternalOverFroyoUtils.getDiskCacheDir(RuntimeEnvironment.getApplication(),
				"/Microchild/Update/" + server.update.file);
		for (int i = 0; i < 20 && !file.exists(); i++) {
			host.settle();
		}
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/" + server.update.file).toPath()),
				Files.readAllBytes(file.toPath()));
	}

	/** job 3: the current version shows no dialog, and the pupil is told so */
	@Test
	public void currentVersionShowsNoDialog() {
		// A vcode of "1" makes the server report no newer version, so only the 已经是最新版本 toast
		// appears.
		server.update.vcode = "1";
		openLogin();
		assertTrue(ShadowToast.showedToast("已经是最新版本"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
