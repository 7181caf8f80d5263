/*
 * Shows the teacher groups fetched from the server, marks the ones the user already belongs to,
 * filters them by Chinese name, full pinyin or pinyin initials, and sends a join request with a
 * typed reason. onCreate calls init, which reads the already-joined list from the intent and the
 * preference config, and then filldata, which posts the list request. Only when that request
 * succeeds are the adapter, the grid click listener and the search listener attached, so filtering
 * and clicks do nothing before then. teacherGroups, tempGroups and the adapter are shared between
 * the search listener, the click listener and the load callbacks.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.adapter.ApplyGroupListAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.BaseModel;
import com.normero.wordstonehd.app.model.TeacherGroup;
import com.normero.wordstonehd.app.model.TeacherGroupResult;
import com.normero.wordstonehd.app.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请加入学习组界面Activity
 */
public class GroupApplyActivity extends SherlockFragmentActivity {
	private ActionBar bar;//actionBar
	private IConfig config;//配置文件辅助类
	private Activity mContext;
	/**搜索*/
	private SearchView searchView;//搜索
	
	//数据
	private List<TeacherGroup> groupsAlreadyIn;//已加入的学习组
	/**
	 * Full group list from the server; stays null until the list request succeeds.
	 */
	private List<TeacherGroup> teacherGroups;
	/**
	 * Filtered view of teacherGroups holding the same object references, so a change to an item is
	 * seen through both lists.
	 */
	private List<TeacherGroup> tempGroups = new ArrayList<TeacherGroup>();
	
	//组件
	private GridView applyGroupGrid;
	private ApplyGroupListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated by
		// setContentView.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_apply);
		// 将此Activity添加到管理器中
		AppManager.getAppManager().addActivity(this);
		// init must run first because filldata uses mContext, config and the grid it assigns.
		init();
		filldata();
	}
	
	@Override
	protected void onDestroy() {
		// 移除此Activity
		AppManager.getAppManager().finishActivity(GroupApplyActivity.class);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchView = new SearchView(mContext);
		searchView.setQueryHint("搜索...");
		// Swaps the icon on the search button inside the SearchView's own layout.
		ImageView view = (ImageView) searchView.findViewById(R.id.abs__search_button);
		view.setImageResource(R.drawable.ic_tb_search); 
		
		menu.add(Menu.NONE, 0, 0, "查找").setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** 搜索监听器 */
	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(
					searchView.getWindowToken(), 0);
			// The search itself happens in onQueryTextChange, so this only shows the spinner for
			// 2000 ms and then hides it.
			setSupportProgressBarIndeterminateVisibility(true);
			// 2秒后关闭progress bar
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}, 2000); 
			// Returning false lets the SearchView carry out its default submit handling as well.
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			//每次进行搜索时清除临时集合中的数据
			tempGroups.clear();
			// Each test is in effect a substring match on one of three forms, for example typing
			// "l" keeps any group whose name, full pinyin or initials contain l.
			if (newText.length() > 0) {
				for (TeacherGroup group : teacherGroups) {
					//组名
					String groupName = group.teacherName;
					/**
					 * 支持汉字、拼音全拼及拼音简拼检索
					 */
					String groupStr = PinyinUtil.getPinYin(groupName);
					//缩写
					String groupFirstLetter = PinyinUtil.getPinYinHeadChar(
							groupName);
					if (groupName.startsWith(newText)
							|| groupName.contains(newText)
							|| groupStr.startsWith(newText)
							|| groupStr.contains(newText)
							|| groupFirstLetter.startsWith(newText)
							|| groupFirstLetter.contains(newText)) {
						tempGroups.add(group);
					}
				}
			} else {
				// An empty query restores every group, so tempGroups becomes a copy of the full
				// list rather than staying empty.
				tempGroups.addAll(teacherGroups);
			}
			// The empty list is still passed to the adapter below, so the grid clears while the
			// toast explains why.
			if (tempGroups.size() == 0) {
				ToastUtil.showLongMessage(mContext, "没有匹配的结果！");
			}
			// The adapter now shows tempGroups, which is why onItemClick picks its list the same
			// way.
			adapter.setList(tempGroups);
			adapter.notifyDataSetChanged();
			return false;
		}
	};
	
	///////////网格点击监听器\\\\\\\\\\\\\
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int index,
				long id) {
			//搜索过滤后网格显示的是临时集合
			final List<TeacherGroup> shownGroups = tempGroups.isEmpty() ? teacherGroups : tempGroups;
			//如之前已经加入则不过再次申请
			if (shownGroups.get(index).checked == 1) {
				ToastUtil.showShortMessage(mContext, "已加入该组！");
				return;
			}
			
			View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
			final EditText etReason = (EditText) dialogView.findViewById(R.id.apply_reason);
			Button okButton = (Button) dialogView.findViewById(R.id.okBtn);
			Button cancel = (Button) dialogView.findViewById(R.id.cancel);
			final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialogView).show();
			okButton.setOnClickListener(new View.OnClickListener() {
				/////////////////对话框确定监听器\\\\\\\\\\\\\\\\\\
				@Override
				public void onClick(View view) {
					//获取申请理由
					String reason = etReason.getText().toString();
					//请求网络
					HashMap<String, String> params = new HashMap<String, String>();
					// The user id comes from preferences and is sent as an empty string if it was
					// never stored.
					params.put("userId", config.getString("userId", ""));
					params.put("teacherId", shownGroups.get(index).teacherId+"");
					params.put("reason", reason);
					JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
					request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {

						@Override
						public void onLoadComplete(BaseModel result) {
							if (result != null) {
								if (Constants.CODE_SUCCESS.equals(result.code)) {
									//申请成功，将选择变为2，则条目中显示待审批
									shownGroups.get(index).checked = 2;
									adapter.notifyDataSetChanged();
									ToastUtil.showShortMessage(mContext,
											"申请发送成功!请耐心等待审批！");
								} else if (Constants.CODE_FAILED.equals(result.code)) {
									ToastUtil.showShortMessage(mContext,
											"申请发送失败!请重新发送！");
								}
							} else {
								ToastUtil.showShortMessage(mContext, "请求失败!");
							}
						}
					});
					// The request runs asynchronously with the session cookie, and the dialog
					// closes at once while the callback above handles the reply later.
					request.startLoadWithCookie(mContext, "正在提交...", Urls.APPLY_GROUP_URL, BaseModel.class, params);
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				//////////对话框取消监听器\\\\\\\\\\\\
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog and sends nothing.
					dialog.dismiss();
				}
			});
			
		}
	};
	
	/**初始化资源*/
	private void init() {
		// mContext must be set here, since the menu, listeners and requests all use it.
		mContext = this;
		applyGroupGrid = (GridView) findViewById(R.id.applyGroupList);
		//1.获取已加入的组列表
		groupsAlreadyIn = getIntent().getParcelableArrayListExtra("groupsAlreadyIn");
		//2.初始化actionBar
		bar = getSupportActionBar();
		bar.setTitle("申请加入学习组");
		bar.setHomeButtonEnabled(true);
		// The home button is enabled here so onOptionsItemSelected receives android.R.id.home for
		// the back action.
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		//3.配置文件辅助类
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
	}
	
	/**获取网络数据*/
	private void filldata() {
		JSONPostRequest<TeacherGroupResult> request = new JSONPostRequest<TeacherGroupResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<TeacherGroupResult>() {

			@Override
			public void onLoadComplete(TeacherGroupResult result) {
				if (result != null) {
					if (Constants.CODE_SUCCESS.equals(result.code)) {
						//获取教师分组列表
						teacherGroups = result.teacherList;
						
						for (TeacherGroup group : teacherGroups) {
							for (TeacherGroup groupIn : groupsAlreadyIn) {
								// Nested loop, so the cost is the number of server groups times
								// the number of joined groups, and a match sets checked so
								// onItemClick blocks a second request.
								if (group.teacherId == groupIn.teacherId) {
									group.checked = 1;//已经加入
								}
							}
						}
						
						// The adapter is created only on success, so clicks and adapter updates
						// depend on this branch having run.
						adapter = new ApplyGroupListAdapter(mContext);
						adapter.setList(teacherGroups);
						applyGroupGrid.setAdapter(adapter);
						applyGroupGrid.setOnItemClickListener(listener);
						//搜索监听器
						searchView.setOnQueryTextListener(onQueryTextListener);
						
					} else if (Constants.CODE_FAILED.equals(result.code)) {
						ToastUtil.showShortMessage(mContext, "获取教师分组列表失败！");
					} else if (Constants.CODE_EXPIRED.equals(result.code) ||Constants.CODE_FORCE_OFFLINE.equals(result.code)) {
						ToastUtil.showLongMessage(mContext, result.msg);
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
								// Closes every activity registered with AppManager, including this
								// one, which was added in onCreate.
								AppManager.getAppManager().finishAllActivity();
							}
						}, 1000);// 一秒后跳转到登录界面
					}
				} else {
					ToastUtil.showShortMessage(mContext, "请求失败！");
				}
			}
		});
		// Passing null params sends the list request with no body fields, and the progress text is
		// shown while it loads.
		request.startLoadWithCookie(mContext, "正在加载...", Urls.ALL_GROUP_LIST_URL, TeacherGroupResult.class, null);
	}
	
	//-----重写onOptionsItemSelected方法-----
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The slide animation is applied right after finish so the exit uses it instead of the
			// default transition.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
