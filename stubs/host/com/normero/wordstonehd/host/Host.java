// Stand-in for the Android system, the app's host under Robolectric, for the launcher and the tests:
// it starts the activities the app asks for, ends those that finish and hands their results back,
// gives every sound the device's audio, binds its services, and runs the main looper while the app waits for the server.
package com.normero.wordstonehd.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.wordstonehd.app.config.Urls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Host {
	/** the live activities, the top one last; each with the activity that waits for its result */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Activity> waiting = new ArrayList<>();
	public final List<String> toasts = new ArrayList<>();
	private int toastCount;

	public Host() {
		// the device plays every sound: one second long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the app's services (its manifest names them) are there for the screens that bind them
		Application app = RuntimeEnvironment.getApplication();
		try {
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
				// onBind gets null here, whereas Android passes it the Intent that did the
				// binding.
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
						Robolectric.buildService(cls).create().get().onBind(null));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the three hosts of config/Urls at the address the "server" setting gives. */
	public static void pointAtServer() {
		String address = System.getProperty("server", "http://127.0.0.1:8088");
		for (String url : new String[] { Urls.BASE_URL, Urls.BASE_RESOURCE_URL, Urls.UPDATE_URL }) {
			Urls.resetUrl(null, url.substring(0, url.indexOf('/', 8)), address);
		}
	}

	public Activity start(Intent intent) {
		launch(intent);
		settle();
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper until the app has nothing more to do soon and waits for no reply. */
	public void settle() {
		// A device runs each delayed task when its time comes, but here the clock skips ahead only
		// to tasks due within 3 seconds and later ones stay unrun. The wait also ends after 8
		// quiet passes or 20 seconds, and a showing ProgressDialog stops a pass from counting as
		// quiet.
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			looper.idle();
			noteToasts();
			if (follow()) {
				quiet = 0;
				continue;
			}
			long next = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			if (looper.getNextScheduledTaskTime().toMillis() > 0 && next <= 3000) {
				looper.idleFor(Duration.ofMillis(Math.max(next, 1)));
				quiet = 0;
				continue;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog && dialog.isShowing())) {
				quiet++;
			}
			sleep(25);
		}
	}

	private void launch(Intent intent) {
		Activity caller = current();
		Activity waiter = null;
		if (caller != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
			if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent)) {
				waiter = caller;
			}
			stack.get(stack.size() - 1).pause();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
			// a device draws the first frame, and with it the action bar's menu, before a reply arrives
			((Runnable) ReflectionHelpers.getField(c.get().getWindow(), "mInvalidatePanelMenuRunnable")).run();
			stack.add(c.start().postCreate(null).resume().visible().topActivityResumed(true));
			waiting.add(waiter);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (caller != null) {
			stack.get(stack.size() - 2).stop();
		}
	}

	/** Starts what the app asked for, or ends one activity that finished; false when neither. */
	private boolean follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			launch(next);
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			// Here the finished activity is paused, stopped and destroyed, and its result
			// delivered, before the one below restarts. Android resumes the one below first,
			// delivering the result just before its onResume, and then stops and destroys the
			// finished one.
			boolean top = i == stack.size() - 1;
			if (top) {
				c.pause().stop();
			}
			c.destroy();
			stack.remove(i);
			Activity waiter = waiting.remove(i);
			if (waiter != null && !waiter.isFinishing()) {
				shadowOf(waiter).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
						shadowOf(c.get()).getResultIntent());
			}
			if (top && !stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			return true;
		}
		return false;
	}

	private void noteToasts() {
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
	}

	/** The texts a user sees in the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
