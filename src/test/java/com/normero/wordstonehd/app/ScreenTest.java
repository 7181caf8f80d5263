/*
 * Gives each screen test a fresh SchoolServer and a Host that starts activities and settles the
 * app after every action. The server URL is put in a system property before Host.pointAtServer is
 * called, and only then is the Host built. Tests begin with login, act through click, tap, touch,
 * answer, clickMenu or clickHome, each of which settles and returns the screen on top. They read
 * results with view, row, shown, lastToast, sent and texts.
 */
package com.normero.wordstonehd.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.normero.wordstonehd.app.activity.ListenWordsSpellingActivity;
import com.normero.wordstonehd.app.activity.SelectImageActivity;
import com.normero.wordstonehd.app.activity.SelectWordsActivity;
import com.normero.wordstonehd.app.activity.SplashActivity;
import com.normero.wordstonehd.app.activity.WordSpellActivity;
import com.normero.wordstonehd.app.activity.WordsScannerActivity;
import com.normero.wordstonehd.app.activity.WriteWordsActivity;
import com.normero.wordstonehd.host.Host;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app's screens from its start, as the host joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected SchoolServer server;
	protected Host host;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port, and baseUrl carries the chosen one.
		server = SchoolServer.start(0);
		System.setProperty("server", server.baseUrl());
		Host.pointAtServer();
		host = new Host();
		// each test is a new process: the screens' static play gates start open
		SelectWordsActivity.isAllowPlay = SelectImageActivity.isAllowPlay = WordSpellActivity.isAllowPlay = true;
		ListenWordsSpellingActivity.isAllowPlay = WriteWordsActivity.isAllowPlay = WordsScannerActivity.isAllowPlay = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app with a user's name and password, as the launcher can, and gives the main screen. */
	protected Activity login(String name, String pwd) {
		// With the username and pwd extras the splash logs in directly instead of stopping at the
		// login form.
		return host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("username", name).putExtra("pwd", pwd));
	}

	protected Activity login() {
		return login("xiaoming", "123456");
	}

	/** A view of the screen on top. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) host.current().findViewById(id);
	}

	/** Clicks a view and lets the app answer; gives the screen then on top. */
	protected Activity click(View view) {
		view.performClick();
		host.settle();
		return host.current();
	}

	/** Taps a row of a list or grid and lets the app answer; gives the screen then on top. */
	protected Activity tap(AdapterView<?> list, int pos) {
		// The row is built fresh by the adapter, and the position doubles as the item id.
		list.performItemClick(row(list, pos), pos, pos);
		host.settle();
		return host.current();
	}

	/** Touches the screen at the middle of a view, as a finger does, and lets the app answer. */
	protected Activity touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Uses the view's centre in window coordinates. DOWN and UP share one timestamp and go
		// through the decor view, as a real tap does.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			host.current().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		host.settle();
		return host.current();
	}

	protected static View row(AdapterView<?> list, int pos) {
		// With a null convertView the adapter builds a new row on every call.
		return list.getAdapter().getView(pos, null, list);
	}

	/** The texts of one view id in each row of a list. */
	protected static String shown(AdapterView<?> list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every text is followed by ';', so empty ones still show, as in "已加入;已加入;;;".
			s.append(((TextView) row(list, i).findViewById(id)).getText()).append(';');
		}
		return s.toString();
	}

	/** Presses a button of the dialog on top and lets the app answer. */
	protected void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		host.settle();
	}

	protected String lastToast() {
		// Fails with an index error when no toast has been recorded.
		return host.toasts.get(host.toasts.size() - 1);
	}

	/** How many requests for this path the stand-in got. */
	protected int sent(String path) {
		int n = 0;
		for (String r : server.requests) {
			n += r.equals(path) ? 1 : 0;
		}
		return n;
	}

	/** The action bar menu the screen built (ActionBarSherlock's own). */
	protected static Menu menu(Activity activity) {
		// ActionBarSherlock keeps its menu in the private field mMenu, reached here by reflection.
		Object sherlock = ReflectionHelpers.callInstanceMethod(activity, "getSherlock");
		return ReflectionHelpers.getField(sherlock, "mMenu");
	}

	/** Chooses an action bar item as the pupil does: its own click listener first, then the screen's. */
	protected Activity clickMenu(int id) {
		menu(host.current()).performIdentifierAction(id, 0);
		host.settle();
		return host.current();
	}

	protected Activity clickHome() {
		// android.R.id.home is the action bar's home button.
		shadowOf(host.current()).clickMenuItem(android.R.id.home);
		host.settle();
		return host.current();
	}

	protected String texts() {
		// Host.texts collects the text from the whole decor view of the screen on top.
		return Host.texts(host.current().getWindow().getDecorView()).toString();
	}
}
