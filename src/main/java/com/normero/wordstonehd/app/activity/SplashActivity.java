/*
 * Entry screen that either logs in with credentials passed as extras or, with no extras, fades in
 * the splash layout and then opens the login screen. With extras, doLogin posts username and pwd
 * to the login endpoint. On success, the listener stores the credentials and profile fields in the
 * app preferences and opens MainActivity; otherwise it opens LoginActivity. Every path starts the
 * next screen and then finishes this one.
 */
package com.normero.wordstonehd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.LoginResult;

import java.util.HashMap;

/**
 * @ClassName: SplashActivity
 * @Description: 显示启动页，然后判断跳转到主页还是登录
 * 
 */
public class SplashActivity extends BaseActivity {
	private Handler mHandler = new Handler();
	/**
	 * Holds the launching extras; the login listener reads username and pwd from it again, so it
	 * must stay set until the response arrives.
	 */
	private Bundle bd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_start, null);// 先获取一个view

		setContentView(view);
		bd = getIntent().getExtras();// 获取上一个activity数据
		if (bd != null) {
			// Any extras at all take the login path, even if username or pwd is absent.
			doLogin();
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.alpha);// 透明动画,ID指的是动画的配置文件
			view.startAnimation(animation);// 开始动画

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// When the fade ends, a further 200 ms pass on mHandler before goLogin runs.
				@Override
				public void onAnimationEnd(Animation animation) {

					// 动画完成跳转到登录
					mHandler.postDelayed(new Runnable() {
						public void run() {
							goLogin();
						}
					}, 200);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void goHome() {
		openActivity(MainActivity.class);
		finish();
	}

	private void goLogin() {
		openActivity(LoginActivity.class);
		finish();
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * A null bundle starts the activity with no extras; every call in this class passes null.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	private void doLogin() {

		String userName = bd.getString("username");
		String password = bd.getString("pwd");

		HashMap<String, String> param = new HashMap<String, String>();
		// The credentials go out under the form keys j_username and j_password, and the same keys
		// are used when storing them on success.
		param.put("j_username", userName);
		param.put("j_password", password);

		JSONPostRequest<LoginResult> loginReq = new JSONPostRequest<LoginResult>();
		loginReq.setOnLoadCompleteListener(loginResultListener);
		loginReq.startLoadWithCookie(this, "正在登陆...", Urls.LOGIN_URL,
				LoginResult.class, param);

	}

	JSONPostRequest.OnLoadCompleteListener<LoginResult> loginResultListener = new JSONPostRequest.OnLoadCompleteListener<LoginResult>() {
		@Override
		public void onLoadComplete(LoginResult response) {
			if (response != null) {

				// Any code other than success, including the expiry codes, sends the user to the
				// login screen with the server message.
				if (response.code.equals(Constants.CODE_SUCCESS)) {

					// userId stored here is what SelfStudyActivity later reads from this
					// preference store to request its lesson list.
					IConfig config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
					config.setString("j_username", bd.getString("username"));
					config.setString("j_password", bd.getString("pwd"));
					config.setString("userId", response.userId);
					config.setString("sex", response.sex);
					config.setString("realName", response.realName);
					goHome();
					ToastUtil.showShortMessage(SplashActivity.this, "登陆成功");
				} else {
					goLogin();
					ToastUtil.showShortMessage(SplashActivity.this, response.msg);
				}
			} else {
				ToastUtil.showShortMessage(SplashActivity.this, "登录失败");
				goLogin();
			}
		}
	};
}
