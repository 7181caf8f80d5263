/*
 * Lets the user pick lessons to add as self-study tasks. onCreate sets up the sliding menu to suit
 * the layout, then posts a request for the full category list. When the reply arrives, it marks
 * the lessons the caller already chose, gives one argument Bundle to a menu fragment and a content
 * fragment, and places both in their frames. The Done item joins the lessonIds in checkedLesson
 * into a comma list and posts it, and the screen then closes, returning the picks under
 * "newLesson". switchContent swaps the content fragment and then slides the menu shut.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.volley.JSONPostRequest.OnLoadCompleteListener;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.fragment.SelfStudyContentFragment;
import com.normero.wordstonehd.app.fragment.SelfStudyMenuFragment;
import com.normero.wordstonehd.app.model.BaseModel;
import com.normero.wordstonehd.app.model.Category;
import com.normero.wordstonehd.app.model.Lesson;
import com.normero.wordstonehd.app.model.NewSelfTaskResult;
import com.normero.wordstonehd.app.model.SelfStudyItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 添加新自学任务
 *
 */
public class AddNewSelfTaskActivity extends SlidingFragmentActivity {

	private Activity mActivity;
	private IConfig config;
	private ActionBar bar;
	
	/**
	 * Public so code outside this class can fill it; the Done item reads it to build the request
	 * and hands it back to the caller.
	 */
	public ArrayList<SelfStudyItem> checkedLesson = new ArrayList<SelfStudyItem>();
	private ArrayList<Category> categories;
	
	private SelfStudyMenuFragment menuFragment;
	/**
	 * Reset to empty on each Done press so ids from an earlier press do not carry over.
	 */
	private String lessonIds = "";
	private SelfStudyContentFragment contentFragment;
	/**
	 * Fragment currently in the content frame; null until the list reply arrives, and the one
	 * onSaveInstanceState stores under "mContent".
	 */
	private Fragment mContent;
	private ArrayList<Lesson> selectedLessons;
	
	@Override
	public void onCreate(final Bundle savedInstance) {
		// The theme is set before super.onCreate so it applies when the window is built.
		super.setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstance);
		setContentView(R.layout.frame_new_self_task_content);
		mActivity = this;
		AppManager.getAppManager().addActivity(this);
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		// check if the content frame contains the menu frame
		if (findViewById(R.id.self_task_menu_frame) == null) {
			setBehindContentView(R.layout.frame_new_self_task_menu);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			View v = new View(mActivity);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// configure the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		
		JSONPostRequest<NewSelfTaskResult> request = new JSONPostRequest<NewSelfTaskResult>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<NewSelfTaskResult>() {
			
			@Override
			public void onLoadComplete(NewSelfTaskResult response) {
				if (response != null) {
					// The action bar is set up for any non-null reply, whatever its code.
					bar = getSupportActionBar();
					bar.setTitle("添加新课程");
					bar.setHomeButtonEnabled(true);
					bar.setIcon(R.drawable.ic_tb_arrow);
					bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					if (Constants.CODE_SUCCESS.equals(response.code)) {
						ArrayList<Lesson> selectedLessonsFilterBook = new ArrayList<Lesson>();
						categories = response.categoryList;
						Intent intent = getIntent();
						selectedLessons = intent.getParcelableArrayListExtra("selectedLessons");
						// Only the first book of the first category is shown at first. The reply
						// must hold at least one category with one book, and the intent must carry
						// "selectedLessons".
						ArrayList<Lesson> lessons = categories.get(0).bookList.get(0).lessonList;
						categories.get(0).isOn = 1;
						// Each book lesson whose lessonId matches a lesson the caller passed gets
						// isSelected = 1. For example, book lessons 3, 4 and 5 with 4 already
						// chosen leave only lesson 4 marked; duplicate ids only set the same flag
						// again.
						for (Lesson lessonInBook : lessons) {
							for (Lesson selectedLesson : selectedLessons) {
								if (lessonInBook.lessonId.equals(selectedLesson.lessonId)) {
									lessonInBook.isSelected = 1;
								}
							}
						}
						
						// Both fragments get this same Bundle: all categories, the first book's
						// name and its category's name, that book's lessons with the marks above,
						// and the caller's selected lessons.
						Bundle data = new Bundle();
						data.putParcelableArrayList("categories",categories);
						data.putString("bookName", categories.get(0).bookList.get(0).bookName);
						data.putString("categoryName", categories.get(0).categoryName);
						data.putParcelableArrayList("lessons", lessons);
						data.putParcelableArrayList("selectedLessons", selectedLessons);
						menuFragment = new SelfStudyMenuFragment();
						menuFragment.setArguments(data);
						
						contentFragment = new SelfStudyContentFragment();
						contentFragment.setArguments(data);
						
						// After the screen is recreated, the fragment saved under "mContent" is
						// reused instead of the new content fragment.
						if (savedInstance != null) {
							mContent = getSupportFragmentManager().getFragment(savedInstance, "mContent");
						}
						if (mContent == null) {
							mContent = contentFragment;
						}
						
						// The reply can come after the state was saved, when the screen was left
						// while loading. The lists show all the same, and a screen built anew from
						// that state loads them again.
						getSupportFragmentManager().beginTransaction().replace(R.id.self_task_content_frame, mContent).commitAllowingStateLoss();
						getSupportFragmentManager().beginTransaction().replace(R.id.self_task_menu_frame, menuFragment).commitAllowingStateLoss();
						
					} else if (Constants.CODE_FAILED.equals(response.code)) {
						ToastUtil.showLongMessage(mActivity, response.msg);
					} else if(Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
						ToastUtil.showLongMessage(mActivity, response.msg);
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(mActivity, LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								AppManager.getAppManager().finishAllActivity();
							}
						}, 1000);
					}
				} else {
					ToastUtil.showLongMessage(mActivity, "请求失败！");
				}
			}
		});
		// The listener above runs only when this load completes, so all fragment setup waits for
		// the reply.
		request.startLoadWithCookie(mActivity, "正在加载...", Urls.SELF_STUDY_All_LIST_URL,NewSelfTaskResult.class,null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Result code 0 with no data tells the caller nothing was added; a successful Done
			// returns the same code with "newLesson" data.
			setResult(0, null);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case 0:
			// For example, picks with lessonIds 12 and 15 build "12,15,", and the trim below
			// leaves "12,15". With no picks the string stays empty and only a toast shows.
			lessonIds = "";
			if (checkedLesson.size() > 0) {
				for (SelfStudyItem studyItem : checkedLesson) {
					lessonIds += studyItem.lessonId + ",";
				}
			}
			if (lessonIds.length() > 0) {
				lessonIds = lessonIds.substring(0, lessonIds.length() - 1);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", config.getString("userId",""));
				params.put("lessonIds", lessonIds);
				JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
				request.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseModel>() {
					
					@Override
					public void onLoadComplete(BaseModel response) {
						if (response != null) {
							if (Constants.CODE_SUCCESS.equals(response.code)) {
								ToastUtil.showShortMessage(mActivity, "添加成功！");
								Intent intent = new Intent();
								intent.putParcelableArrayListExtra("newLesson", checkedLesson);
								AddNewSelfTaskActivity.this.setResult(0, intent);
							} else if (Constants.CODE_FAILED.equals(response.code)) {
								ToastUtil.showShortMessage(mActivity, response.msg);
							}else if(Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
								ToastUtil.showLongMessage(mActivity, response.msg);
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									public void run() {
										Intent intent = new Intent(mActivity, LoginActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										AppManager.getAppManager().finishAllActivity();
									}
								}, 1000);
							}
						} else {
							ToastUtil.showShortMessage(mActivity, "请求失败！");
						}
						// This runs after every reply, failures and a null reply included, so the
						// screen closes half a second later whatever the outcome.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							public void run() {
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						}, 500);
					}
				});
				request.startLoadWithCookie(mActivity, "正在提交...", Urls.ADD_NEW_LESSON_URL, BaseModel.class, params);
			} else {
				ToastUtil.showShortMessage(mActivity, "没有选择课程！");
			}
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mContent is null until the list reply has arrived.
		if (mContent != null) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(AddNewSelfTaskActivity.class);
		super.onDestroy();
	}

	/**
	 * mContent is updated before the replace so a later state save keeps the new fragment. The
	 * menu is slid shut 50 ms after the transaction is committed.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.self_task_content_frame, fragment).commit();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}
}
