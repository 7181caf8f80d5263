/*
 * Main screen. It reads the stored userId and posts it to the teacher task URL. On a success code
 * it fills the left frame with a menu fragment holding all teacher groups, and the right frame
 * with a content fragment holding the first group's tasks. onCreate must run init before filldata,
 * because the request needs mContext and config. The action bar's three items open other screens.
 * An expired or forced-offline code sends the user back to login.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.fragment.TeacherTaskContentFragment;
import com.normero.wordstonehd.app.fragment.TeacherTaskMenuFragment;
import com.normero.wordstonehd.app.model.TeacherTaskGroup;
import com.normero.wordstonehd.app.model.TeacherTaskGroupList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页：左侧老师（分组）列表，右侧所选老师的任务
 */
public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Set to this activity in init; the request and the response listener both use it as their
	 * context.
	 */
	private Activity mContext;
	/**
	 * Preference store taken from GlobalApplication; filldata reads userId from it and falls back
	 * to an empty string when none is saved.
	 */
	private IConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the views created afterwards use it.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers this activity with AppManager, so the finishAllActivity call on session expiry
		// also closes it.
		AppManager.getAppManager().addActivity(this);
		init();
		filldata();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(MainActivity.class);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are what onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "自主学习").setIcon(R.drawable.ic_tb_book)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 1, 1, "学习分组").setIcon(R.drawable.ic_tb_adduse)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 2, 2, "我的词汇").setIcon(R.drawable.ic_tb_list)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> target;
		switch (item.getItemId()) {
		case 0:
			target = SelfStudyActivity.class;
			break;
		case 1:
			target = StudyGroupActivity.class;
			break;
		case 2:
			target = MyWordsActivity.class;
			break;
		// Any other id, such as a home press, is left to the superclass.
		default:
			return super.onOptionsItemSelected(item);
		}
		// All three items share this start-and-slide path; only the target class differs.
		startActivity(new Intent(mContext, target));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return true;
	}

	private void init() {
		mContext = this;
		ActionBar bar = getSupportActionBar();
		bar.setTitle("教师任务");
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
	}

	private void filldata() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.TeacherTask.PARAM_USER_ID, config.getString("userId", ""));
		JSONPostRequest<TeacherTaskGroupList> request = new JSONPostRequest<TeacherTaskGroupList>();
		request.setOnLoadCompleteListener(onLoadCompleteListener);
		request.startLoadWithCookie(mContext, "正在加载...", Urls.TEACHER_TASK_URL,
				TeacherTaskGroupList.class, params);
	}

	/**
	 * Runs when the POST ends. A null response means the request itself failed; otherwise
	 * response.code picks the branch, and a code matching none of the four constants shows
	 * nothing.
	 */
	JSONPostRequest.OnLoadCompleteListener<TeacherTaskGroupList> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<TeacherTaskGroupList>() {

		@Override
		public void onLoadComplete(TeacherTaskGroupList response) {
			if (response != null) {
				if (Constants.CODE_SUCCESS.equals(response.code)) {
					ArrayList<TeacherTaskGroup> groupList = response.groupList;
					// 默认选中第一个老师，右侧显示其任务
					if (groupList.size() > 0) {
						// The flag is set before the list goes into the bundle, so the menu
						// fragment receives it already marked.
						groupList.get(0).isOn = 1;
					}
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(Constants.TeacherTask.PARAM_MENU_GROUP_LIST, groupList);
					TeacherTaskMenuFragment menuFragment = new TeacherTaskMenuFragment();
					menuFragment.setArguments(bundle);
					// The menu is shown even when groupList is empty, and then it holds no
					// entries.
					getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

					// Built only when a first group exists and carries a task list; otherwise the
					// right frame is left as it was and the no-task toast appears instead.
					if (groupList.size() > 0 && groupList.get(0).taskList != null) {
						Bundle data = new Bundle();
						data.putParcelableArrayList(Constants.TeacherTask.PARAM_MENU_TASK_LIST, groupList.get(0).taskList);
						TeacherTaskContentFragment contentFragment = new TeacherTaskContentFragment();
						contentFragment.setArguments(data);
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();
					} else {
						ToastUtil.showLongMessage(mContext, "还没有任务数据");
					}
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code)
						|| Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
					ToastUtil.showLongMessage(mContext, response.msg);
					// The one-second delay lets the message show before the screen changes.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							// Login is started first, and then every activity tracked by
							// AppManager is finished, this one included.
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							AppManager.getAppManager().finishAllActivity();
						}
					}, 1000);
				}
			} else {
				ToastUtil.showShortMessage(mContext, "加载失败...");
			}
		}
	};
}
