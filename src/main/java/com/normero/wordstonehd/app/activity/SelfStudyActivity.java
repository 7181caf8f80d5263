/*
 * Lists the user's self-study lessons in a grid and lets the user open, delete or add them. On
 * creation it reads userId from the app preferences and posts it to the self-study list endpoint.
 * On success it builds a SelfStudyListAdapter over the returned list and wires grid taps to open
 * SelfSelectModelActivity for the tapped lessonId. The delete action item toggles the adapter's
 * isEditMode and removes the tap listener while editing. The add item sends the current lessons,
 * marked selected, to AddNewSelfTaskActivity and appends the lessons it returns to selfStudyList,
 * which the tap handler and menu code also read.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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
import com.normero.wordstonehd.app.adapter.SelfStudyListAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.Lesson;
import com.normero.wordstonehd.app.model.SelfStudyItem;
import com.normero.wordstonehd.app.model.SelfStudyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SelfStudyActivity
 * @Description: 自学Activity
 * 
 */
public class SelfStudyActivity extends SherlockFragmentActivity {
	private Activity mContext;
	private ActionBar bar;
	private GridView selfStudyGridView;
	private SelfStudyListAdapter adapter;
	private IConfig config;
	private String userId;
	/**
	 * Starts empty so the add action can build its lesson list before a load returns; a successful
	 * load replaces it with the server's lessonList.
	 */
	private List<SelfStudyItem> selfStudyList = new ArrayList<SelfStudyItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window and action bar
		// created there.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_study);

		AppManager.getAppManager().addActivity(this);
		// init must run first, because filldata uses the mContext and userId that init sets.
		init();
		filldata();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(SelfStudyActivity.class);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items are fetched below by index, so index 0 is delete and index 1 is add only because
		// of this add order; their item ids 0 and 1 are what onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "删除").setIcon(R.drawable.ic_tb_del)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 1, 0, "添加").setIcon(R.drawable.ic_tb_book)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		final MenuItem delItem = menu.getItem(0);
		final MenuItem addItem = menu.getItem(1);

		delItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Before the list loads, adapter is null and tapping delete does nothing.
				if (null != adapter) {
					if (selfStudyList.size() > 0) {
						// Entering edit mode drops the tap listener so a tap cannot open a lesson
						// while deleting, and it hides add; the else branch restores both along
						// with the title and icon.
						if (!adapter.isEditMode) {
							adapter.isEditMode = true;
							selfStudyGridView.setOnItemClickListener(null);
							adapter.notifyDataSetChanged();
							bar.setTitle("删除课程");
							delItem.setIcon(null);
							delItem.setTitle("完成");
							addItem.setVisible(false);

						} else {// 删除状态完成
							adapter.isEditMode = false;
							selfStudyGridView
									.setOnItemClickListener(studyItemClickListener);
							adapter.notifyDataSetChanged();
							bar.setTitle("自主学习");
							delItem.setTitle("删除");
							delItem.setIcon(R.drawable.ic_tb_del);
							addItem.setVisible(true);
						}
					} else {
						// With an empty list, entering edit mode is refused with a toast, but an
						// active edit mode can still be left, so the grid is never stuck in it.
						if (!adapter.isEditMode) {
							ToastUtil.showShortMessage(mContext, "没有可删除的项！");
						} else {// 删除状态完成
							adapter.isEditMode = false;
							selfStudyGridView
									.setOnItemClickListener(studyItemClickListener);
							adapter.notifyDataSetChanged();
							bar.setTitle("自主学习");
							delItem.setTitle("删除");
							delItem.setIcon(R.drawable.ic_tb_del);
							addItem.setVisible(true);
						}

					}

				}
				// Returning false lets the platform continue to onOptionsItemSelected, where id 0
				// falls to the default branch.
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaving while editing asks for confirmation first; the negative button only closes
			// the dialog.
			if (adapter != null && adapter.isEditMode) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("当前处于编辑（删除）状态，确定退出当前窗口？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();

			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		// Id 1 is the add item created in onCreateOptionsMenu.
		case 1:

			Intent intent = new Intent(mContext, AddNewSelfTaskActivity.class);
			Bundle bundle = new Bundle();
			if (selfStudyList != null) {
				ArrayList<Lesson> selectedLessons = new ArrayList<Lesson>();
				// Each current lesson is copied into a new Lesson with only its id and name, and
				// isSelected is set to 1.
				for (SelfStudyItem sitem : selfStudyList) {
					Lesson lesson = new Lesson();
					lesson.lessonId = sitem.lessonId;
					lesson.lessonName = sitem.lessonName;
					lesson.isSelected = 1;

					selectedLessons.add(lesson);
				}
				bundle.putParcelableArrayList("selectedLessons", selectedLessons);
			}

			intent.putExtras(bundle);
			// Request code 0; onActivityResult ignores the request code and branches only on
			// resultCode.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的结果码来区别
		switch (resultCode) {
		// Only result code 0 is handled. Returned newLesson items are appended after the lessons
		// already shown, and without intent data an empty list is appended, so the grid is only
		// redrawn.
		case 0:
			List<SelfStudyItem> items = new ArrayList<SelfStudyItem>();
			if (data != null) {
				items = data.getParcelableArrayListExtra("newLesson");
			}

			selfStudyList.addAll(items);

			if (adapter != null) {
				adapter.setList(selfStudyList);
				adapter.notifyDataSetChanged();
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		mContext = this;
		bar = getSupportActionBar();
		bar.setTitle("自主学习");

		bar.setHomeButtonEnabled(true);// actionBar 左上角图标是否可以点击，
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		selfStudyGridView = (GridView) findViewById(R.id.selfTaskList);
		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();
		// Falls back to an empty string when no login has stored userId, and filldata still sends
		// it.
		userId = config.getString("userId", "");

	}

	private void filldata() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		JSONPostRequest<SelfStudyResult> request = new JSONPostRequest<SelfStudyResult>();
		request.setOnLoadCompleteListener(onLoadCompleteListener);
		request.startLoadWithCookie(mContext, "正在加载...", Urls.SELF_STUDY_LIST_URL,
				SelfStudyResult.class, params);

	}

	AdapterView.OnItemClickListener studyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle bundle = new Bundle();
			// position indexes selfStudyList directly, which relies on the adapter showing that
			// list in the same order.
			bundle.putString("lessonId", selfStudyList.get(position).lessonId);
			// SelfSelectModelActivity reads only lessonId from these extras.
			bundle.putString("type", Constants.TeacherTaskSelectModel.PARAM_SELF_STUDY_TYPE);
			Intent intent = new Intent(mContext, SelfSelectModelActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	JSONPostRequest.OnLoadCompleteListener<SelfStudyResult> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<SelfStudyResult>() {

		@Override
		public void onLoadComplete(SelfStudyResult response) {

			if (response != null) {
				if (Constants.CODE_SUCCESS.equals(response.code)) {
					// A zero-size list still gets an adapter, so the delete toggle and later
					// additions work.
					selfStudyList = response.lessonList;

					if (selfStudyList.size() == 0) {
						ToastUtil.showLongMessage(mContext, "没有加入任何分组！");
					}
					adapter = new SelfStudyListAdapter(mContext, userId);
					adapter.setList(selfStudyList);
					selfStudyGridView.setAdapter(adapter);
					selfStudyGridView
							.setOnItemClickListener(studyItemClickListener);
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code)
						|| Constants.CODE_FORCE_OFFLINE.equals(response.code)) {

					ToastUtil.showLongMessage(mContext, response.msg);

					// After 1000 ms on the main looper, login opens, and then every activity
					// tracked by AppManager is finished.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {// 使用handler的postDelayed实现延时跳转
						public void run() {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							// 清空任务Activity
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
