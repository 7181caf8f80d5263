// The start: launches the app under Robolectric (its host here) the way the system's launcher does,
// against the school server's stand-in, and prints what shows. Run by the README's start command.
package com.normero.wordstonehd.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.normero.wordstonehd.app.activity.SplashActivity;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		SchoolServer server = SchoolServer.start(URI.create(System.getProperty("server", "http://127.0.0.1:8088")).getPort());
		try {
			Host.pointAtServer();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
			// A launcher's intent carries no extras, but here username and pwd are added when the
			// username property is set.
			if (System.getProperty("username") != null) {
				intent.putExtra("username", System.getProperty("username"));
				intent.putExtra("pwd", System.getProperty("pwd", ""));
			}
			Host host = new Host();
			Activity activity = host.start(intent);
			System.out.println("== showing: " + activity.getClass().getSimpleName() + " \""
					+ (activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle()) + "\"");
			System.out.println("== texts: " + Host.texts(activity.getWindow().getDecorView()));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog: " + Host.texts(dialog.getWindow().getDecorView()));
			}
			System.out.println("== toasts: " + host.toasts);
		} finally {
			server.stop();
		}
	}
}
