/*
 * Shows the signed-in user's study groups in a grid and lets them switch into a delete (edit)
 * mode, open their application records, or apply to more groups. onCreate runs init before
 * filldata because the request needs mContext and userId, which init sets. The group list arrives
 * through a cookie-bearing POST. Its listener replaces studyGroups and builds the adapter only on
 * a success code, so until then adapter is null and the menu code checks for that. Edit mode lives
 * in the adapter's isEditMode flag, which both the delete item and the home button read. Expired
 * or forced-offline sessions send the user to the login screen after one second and close every
 * activity tracked by AppManager.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.normero.wordstonehd.app.adapter.StudyGroupListAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.StudyGroupItem;
import com.normero.wordstonehd.app.model.StudyGroupResult;
import com.normero.wordstonehd.app.model.TeacherGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudyGroupActivity extends SherlockFragmentActivity{
	private Activity mContext;
	private IConfig config;
	private String userId;
	private ActionBar bar;
	private GridView studyGroupGridView;
	/**
	 * Starts empty so the size checks in the menu work before the load finishes; a successful load
	 * replaces it wholesale with the response list.
	 */
	private List<StudyGroupItem> studyGroups = new ArrayList<StudyGroupItem>();
	private StudyGroupListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_group);
		// Registering with AppManager lets the session-expiry path close this screen along with
		// the rest through finishAllActivity.
		AppManager.getAppManager().addActivity(this);
		init();
		filldata();
	}
	
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(StudyGroupActivity.class);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0, 1 and 2 match the switch cases in onOptionsItemSelected, and the getItem(0..2)
		// calls below rely on these three items being added first, in this order.
		menu.add(0, 0, 0, "删除").setIcon(R.drawable.ic_tb_del)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 1, 1, "申请记录").setIcon(R.drawable.ic_tb_list)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 2, 2, "申请").setIcon(R.drawable.ic_tb_adduse)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		final MenuItem delItem = menu.getItem(0);
		final MenuItem recordItem = menu.getItem(1);
		final MenuItem applyItem = menu.getItem(2);
		delItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// With groups present the delete item toggles edit mode. Entering it retitles the
				// bar, turns the item into a text "done" action without an icon and hides the
				// other two items; leaving it restores all of that.
				if(studyGroups.size()>0){
					if(!adapter.isEditMode ){
						adapter.isEditMode = true;
						adapter.notifyDataSetChanged();
						bar.setTitle("退出分组");
						delItem.setTitle("完成");
						delItem.setIcon(null);
						recordItem.setVisible(false);
						applyItem.setVisible(false);
					}else{
						adapter.isEditMode = false;
						adapter.notifyDataSetChanged();
						bar.setTitle("学习分组");
						delItem.setTitle("删除");
						delItem.setIcon(R.drawable.ic_tb_del);
						recordItem.setVisible(true);
						applyItem.setVisible(true);
					}
				}else{
					// the adapter only exists once the group list has loaded
					if(adapter == null || !adapter.isEditMode){
						ToastUtil.showShortMessage(mContext, "没有可删除的项！");
					}else{
						adapter.isEditMode = false;
						adapter.notifyDataSetChanged();
						bar.setTitle("学习分组");
						delItem.setTitle("删除");
						delItem.setIcon(R.drawable.ic_tb_del);
						recordItem.setVisible(true);
						applyItem.setVisible(true);
					}
				}
				
				// Returning false leaves the click unconsumed, so onOptionsItemSelected also
				// receives item 0, which falls through to its default branch.
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(mContext, ApplyRecordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 2:
			// Copies only the teacher id and name of each current group, so the apply screen gets
			// them under "groupsAlreadyIn"; with no groups an empty list is still sent.
			ArrayList<TeacherGroup> groups = new ArrayList<TeacherGroup>();
			if(studyGroups.size() > 0){
				for(StudyGroupItem sgi : studyGroups){
					TeacherGroup tg = new TeacherGroup();
					tg.teacherId = sgi.teacherId;
					tg.teacherName = sgi.teacherName;
					groups.add(tg);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("groupsAlreadyIn", groups);
			Intent applyIntent = new Intent(mContext, GroupApplyActivity.class);
			applyIntent.putExtras(bundle);
			startActivity(applyIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case android.R.id.home:
			// In edit mode the user must confirm before the screen closes; cancelling leaves it
			// open and still in edit mode.
			if(adapter != null && adapter.isEditMode){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("当前处于编辑（删除）状态，确定退出当前窗口？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	private void init() {
		mContext = this;
		bar = getSupportActionBar();
		bar.setTitle("学习分组");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		studyGroupGridView = (GridView) findViewById(R.id.studyGroupList);
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		// Falls back to an empty string when no userId is stored, and that value is sent unchanged
		// in the request.
		userId = config.getString("userId", "");
	}

	private void filldata() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		JSONPostRequest<StudyGroupResult> groupReq = new JSONPostRequest<StudyGroupResult>();
		groupReq.setOnLoadCompleteListener(onLoadCompleteListener);
		// The request shows the loading message itself and delivers its parsed result, or null, to
		// onLoadCompleteListener.
		groupReq.startLoadWithCookie(mContext, "正在加载...", Urls.MY_GROUP_LIST_URL,
				StudyGroupResult.class, param);
	}
	
	private JSONPostRequest.OnLoadCompleteListener<StudyGroupResult> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<StudyGroupResult>() {
		
		@Override
		public void onLoadComplete(StudyGroupResult response) {
			if(response != null){
				if(Constants.CODE_SUCCESS.equals(response.code)){
					// The field and the new adapter share the response list, so the menu's size
					// checks see what the grid shows. A fresh adapter is built on every successful
					// load.
					studyGroups = response.groupList;
					adapter = new StudyGroupListAdapter(mContext,userId);
					adapter.setList(studyGroups);
					studyGroupGridView.setAdapter(adapter);
				}else if(Constants.CODE_FAILED.equals(response.code)){
					ToastUtil.showShortMessage(mContext, response.msg);
				}else if(Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)){
					ToastUtil.showLongMessage(mContext, response.msg);
					// The 1000 ms delay lets the long toast appear before the login screen opens
					// and finishAllActivity closes the tracked activities, this one included.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							AppManager.getAppManager().finishAllActivity();
						}
					}, 1000);
				}
			}else{
				// A null response is treated as a failed request, and the grid keeps no adapter.
				ToastUtil.showShortMessage(mContext, "请求失败！");
			}
		}
	};
}
