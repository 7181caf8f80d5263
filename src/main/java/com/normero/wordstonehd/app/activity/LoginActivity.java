/*
 * Shows a login form, prefills it from the stored preference config, and checks the trimmed input
 * when the login layout is tapped. It then posts the credentials with a cookie-aware JSON request.
 * On success it saves the credentials, the per-user auto-login flag and the returned user fields,
 * then opens MainActivity and closes itself. Focus changes on either field drop the stored
 * credentials once the user edits them, so a prefilled value is never paired with a different one.
 */
package com.normero.wordstonehd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.LoginResult;
import com.normero.wordstonehd.app.update.UpdateManager;

import java.util.HashMap;

/**
 * 登录类
 */
public class LoginActivity extends SherlockActivity implements View.OnFocusChangeListener {

	private IConfig config = null;

	private CheckBox ckbAutoLogin;
	/**
	 * 登录组件
	 */
	private EditText etvUserName, etvPassWord;
	private View LoginView;

	/**
	 * 登录参数
	 */
	private String userName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is created.
		setTheme(R.style.Theme_Sherlock_NoActionBar);
		// 软键盘不遮盖EditText
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getAppManager().addActivity(this);
		GlobalApplication global = (GlobalApplication) getApplicationContext();
		// The config must be loaded before initView, which reads the saved username to prefill the
		// form, and before any focus callback, which compares against it.
		config = global.getPreferenceConfig();
		checkUpdate();
		initView();
		setListener();
	}

	/**
	 * 检查版本升级
	 */
	private void checkUpdate() {
		UpdateManager manager = UpdateManager.getUpdateManager();
		manager.checkAppUpdate(this, true);
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {

		etvUserName = (EditText) findViewById(R.id.etv_userName);
		etvPassWord = (EditText) findViewById(R.id.etv_passWord);
		LoginView = findViewById(R.id.layout_login);
		ckbAutoLogin = (CheckBox) findViewById(R.id.ckb_auto_login);
		
		// The password is prefilled only when a saved username exists, so the two fields are
		// filled or left alone together.
		if (!config.getString("j_username", "").equals("")) {
			etvUserName.setText(config.getString("j_username", ""));
			etvPassWord.setText(config.getString("j_password", ""));
		}
		//焦点改变监听器
		etvUserName.setOnFocusChangeListener(this);
		// Both fields share this activity as focus listener, and onFocusChange tells them apart by
		// view id.
		etvPassWord.setOnFocusChangeListener(this);
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		// The whole login layout acts as the login button.
		LoginView.setOnClickListener(loginListener);

	}

	/**
	 * 隐藏软键盘
	 * 
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the tapped view, which is in the same window as the text fields.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 检验输入信息是否符合要求
	 */
	private void validateData() {
		// Values are trimmed first, so only spaces inside the name reach the space check.
		this.getParamValue();
		if (StringUtils.isEmpty(userName)) {
			ToastUtil.showShortMessage(this, "用户名不能为空");
			return;
		} else if (userName.indexOf(" ") > -1 || userName.indexOf("\u3000") > -1) {
			ToastUtil.showShortMessage(this, "用户名不能包含空格");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtil.showShortMessage(this, "密码不能为空");
			return;
		} else {
			// The request is sent only when both the name and the password checks have passed.
			load();
		}
	}

	/**
	 * 获取请求参数
	 */
	private void getParamValue() {
		userName = String.valueOf(etvUserName.getText()).trim();
		password = String.valueOf(etvPassWord.getText()).trim();
	}

	/**
	 * 网络请求数据
	 */
	public void load() {
		HashMap<String, String> param = new HashMap<String, String>();
		// These parameter names match the preference keys used to store the same values.
		param.put("j_username", userName);
		param.put("j_password", password);
		JSONPostRequest<LoginResult> loginReq = new JSONPostRequest<LoginResult>();
		loginReq.setOnLoadCompleteListener(loginResultListener);
		// The parsed result reaches loginResultListener, where a null response is treated as a
		// network failure.
		loginReq.startLoadWithCookie(this, "正在登陆...", Urls.LOGIN_URL,
				LoginResult.class, param);

	}

	/**
	 * EventListener
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard(v);
			validateData();
		}
	};
	

	JSONPostRequest.OnLoadCompleteListener<LoginResult> loginResultListener = new JSONPostRequest.OnLoadCompleteListener<LoginResult>() {

		// 请求完成
		@Override
		public void onLoadComplete(LoginResult response) {
			if (response != null) {
				if (response.code.equals(Constants.CODE_SUCCESS)) {
					
					
					ToastUtil.showShortMessage(LoginActivity.this,
							"登陆成功");
					// The auto-login key is hashed from the username plus a suffix, so each
					// account keeps its own flag. It is set to AUTO_LOGIN when the box is checked
					// and to 0 otherwise.
					String key = StringUtils.hashKeyForDisk(userName
							+ "auto_login");
					config.setInt(key, ckbAutoLogin.isChecked() ? Constants.Login.AUTO_LOGIN : 0);
					// The trimmed values are stored, and initView prefills them on the next
					// launch.
					config.setString("j_username", userName);
					config.setString("j_password", password);
					
					// MyWordsActivity sends this stored userId with its word-list request.
					config.setString("userId", response.userId);
					config.setString("sex", response.sex);
					config.setString("realName", response.realName);
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// Finishing removes the login screen, so Back from MainActivity does not
					// return to it.
					finish();

				} else {
					
					ToastUtil.showShortMessage(LoginActivity.this, response.msg);
					// On a server rejection only the fields are cleared, and the stored
					// preferences stay as they were.
					etvUserName.setText("");
					etvPassWord.setText("");
				}
			} else {
				
				ToastUtil.showShortMessage(LoginActivity.this,
						"请求失败,请检查网络情况");

			}
		}
	};

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(LoginActivity.class);
		super.onDestroy();
		// The exit animation is set after super.onDestroy, when the activity is already closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.etv_userName:
			// When the name field loses focus holding something other than a non-empty stored
			// name, the stored pair is wiped and the password cleared. For example, with "amy"
			// saved, typing "bob" empties the password field and both preference entries.
			if (!hasFocus && 
					(!config.getString("j_username", "").equals("")) && 
					(!((EditText)v).getText().toString().equals(config.getString("j_username", "")))) {
				etvPassWord.setText("");
				config.setString("j_username", "");
				config.setString("j_password", "");
			}
			break;
		case R.id.etv_passWord:
			// This mirrors the name case: editing a saved password clears the name field and the
			// stored pair.
			if (!hasFocus && 
					(!config.getString("j_password", "").equals("")) &&
					(!((EditText)v).getText().toString().equals(config.getString("j_password", "")))) {
				etvUserName.setText("");
				config.setString("j_username", "");
				config.setString("j_password", "");
			}
			break;
		default:
			break;
		}
		
	}
}
