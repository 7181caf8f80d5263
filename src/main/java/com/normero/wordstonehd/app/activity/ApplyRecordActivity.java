/*
 * Shows the user's application records in a list. onCreate applies the theme, then init registers
 * the screen with AppManager, sets up the action bar with a back arrow and finds the ListView.
 * filldata then posts the stored userId to the record list URL. A successful reply fills a new
 * ApplyRecordListAdapter with its recordList and attaches it; failure, an expired session or no
 * reply each end in a toast, and the expired case also returns to LoginActivity after one second.
 * init must run before filldata, which uses config and the ListView.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.volley.JSONPostRequest.OnLoadCompleteListener;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.adapter.ApplyRecordListAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.ApplyRecord;
import com.normero.wordstonehd.app.model.ApplyRecordResult;

import java.util.HashMap;
import java.util.List;

/**
 * 获取申请记录
 *
 */
public class ApplyRecordActivity extends SherlockFragmentActivity {

	private Activity mContext;
	private ActionBar bar;
	private IConfig config;
	
	private ListView recordListView;
	private ApplyRecordListAdapter adapter;
	private List<ApplyRecord> records;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_record);
		init();
		filldata();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in init.
		AppManager.getAppManager().finishActivity(ApplyRecordActivity.class);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		// The home arrow closes the screen with the same slide animation the other screens use.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		mContext = this;
		AppManager.getAppManager().addActivity(this);
		bar = getSupportActionBar();
		bar.setTitle("申请记录");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		recordListView = (ListView) findViewById(R.id.applyRecordList);
		
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
	}
	
	/**
	 * 填充数据
	 */
	private void filldata() {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty userId is sent when none is stored.
		params.put("userId", config.getString("userId", ""));
		JSONPostRequest<ApplyRecordResult> request = new JSONPostRequest<ApplyRecordResult>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<ApplyRecordResult>() {
			
			@Override
			public void onLoadComplete(ApplyRecordResult response) {
				if (response != null) {
					// The list stays empty unless this branch attaches an adapter; no other
					// outcome sets one.
					if (Constants.CODE_SUCCESS.equals(response.code)) {
						records = response.recordList;
						adapter = new ApplyRecordListAdapter(mContext);
						adapter.setList(records);
						recordListView.setAdapter(adapter);
					} else if (Constants.CODE_FAILED.equals(response.code)) {
						ToastUtil.showShortMessage(mContext, "获取分组申请记录失败！");
					} else if (Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
						// An expired or forced-offline session shows the server message. One
						// second later it opens LoginActivity and asks AppManager to finish all
						// tracked activities.
						ToastUtil.showLongMessage(mContext, response.msg);
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(mContext, LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								AppManager.getAppManager().finishAllActivity();
							}
						}, 1000);
					}
				} else {
					ToastUtil.showShortMessage(mContext, "请求失败！");
				}
			}
		});

		request.startLoadWithCookie(mContext, "正在加载...", Urls.APPLY_RECORD_LIST_URL, ApplyRecordResult.class, params);
	}
}
