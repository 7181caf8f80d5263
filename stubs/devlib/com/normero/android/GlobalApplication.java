// Stand-in for the maker's devlib GlobalApplication, written from its callers.
package com.normero.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.volley.RequestManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class GlobalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 登录返回的会话 cookie 由 Volley 和 HttpInvoker（HttpURLConnection）带回
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		RequestManager.init(this);
	}

	@Override
	public void onTerminate() {
		RequestManager.getRequestQueue().stop();
		CookieHandler.setDefault(null);
		super.onTerminate();
	}

	/**
	 * 保存在 SharedPreferences 中的配置
	 */
	public IConfig getPreferenceConfig() {
		final SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		return new IConfig() {
			public String getString(String key, String defValue) {
				return sp.getString(key, defValue);
			}

			public void setString(String key, String value) {
				sp.edit().putString(key, value).commit();
			}

			public int getInt(String key, int defValue) {
				return sp.getInt(key, defValue);
			}

			public void setInt(String key, int value) {
				sp.edit().putInt(key, value).commit();
			}
		};
	}
}
