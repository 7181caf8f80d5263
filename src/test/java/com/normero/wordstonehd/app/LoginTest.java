/*
 * Checks the splash and login screens. A launch without extras stops at login, while a launch with
 * name and password extras logs straight in and stores the user in the preference config. Bad
 * input is refused before any request, or else with the server's message. launch mimics the
 * launcher, logIn types both fields and taps the login layout, and field reads a field back.
 * Whether LOGIN appears in server.requests shows whether the form reached the server.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.wordstonehd.app.activity.LoginActivity;
import com.normero.wordstonehd.app.activity.MainActivity;
import com.normero.wordstonehd.app.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ScreenTest {
	/**
	 * The path the credentials are posted to; its presence in server.requests means a login was
	 * attempted.
	 */
	private static final String LOGIN = "/eduapp-mobile/j_spring_security_check";

	/** The app's start from the launcher, without extras. */
	private Activity launch() {
		return host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	private Activity logIn(String name, String pwd) {
		((EditText) view(R.id.etv_userName)).setText(name);
		((EditText) view(R.id.etv_passWord)).setText(pwd);
		return click(view(R.id.layout_login));
	}

	private String field(int id) {
		return ((EditText) view(id)).getText().toString();
	}

	/** job 1: the splash fades into the login screen; with extras it logs in and stores the user */
	@Test
	public void startShowsLoginOrLogsInAtOnce() {
		assertEquals(LoginActivity.class, launch().getClass());
		assertEquals(1, host.stack.size());
		assertFalse(server.requests.contains(LOGIN));

		assertEquals(MainActivity.class, login().getClass());
		IConfig config = ((GlobalApplication) RuntimeEnvironment.getApplication()).getPreferenceConfig();
		assertEquals("1", config.getString("userId", ""));
		assertEquals("小明", config.getString("realName", ""));
		assertEquals("男", config.getString("sex", ""));

		// Wrong credentials in the extras leave the app at login with the server's error toasted.
		assertEquals(LoginActivity.class, login("xiaoming", "000").getClass());
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
	}

	/** job 2: a good user reaches the main screen and is filled in on the next start */
	@Test
	public void goodUserIsLoggedInAndRemembered() {
		launch();
		assertEquals(MainActivity.class, logIn("xiaohong", "654321").getClass());
		assertTrue(ShadowToast.showedToast("登陆成功"));
		// 自动登录 was not ticked
		IConfig config = ((GlobalApplication) RuntimeEnvironment.getApplication()).getPreferenceConfig();
		// The auto-login flag is stored under a hash of the name plus "auto_login". 0 means
		// unticked, and the default -1 would mean it was never written.
		assertEquals(0, config.getInt(StringUtils.hashKeyForDisk("xiaohong" + "auto_login"), -1));
		assertEquals(LoginActivity.class, launch().getClass());
		assertEquals("xiaohong", field(R.id.etv_userName));
		assertEquals("654321", field(R.id.etv_passWord));
	}

	/** job 2: bad input sends nothing; a wrong password shows the server's message and clears */
	@Test
	public void badInputIsRefused() {
		launch();
		String[][] cases = { { "", "123456", "用户名不能为空" }, { "xiao ming", "123456", "用户名不能包含空格" },
				{ "xiaoming", "", "密码不能为空" } };
		for (String[] c : cases) {
			assertEquals(LoginActivity.class, logIn(c[0], c[1]).getClass());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(server.requests.contains(LOGIN));

		assertEquals(LoginActivity.class, logIn("xiaoming", "000").getClass());
		assertTrue(server.requests.contains(LOGIN));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// After a rejected password both fields are emptied.
		assertEquals("", field(R.id.etv_userName));
		assertEquals("", field(R.id.etv_passWord));
	}
}
