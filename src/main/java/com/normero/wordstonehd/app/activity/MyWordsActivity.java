/*
 * Loads the logged-in user's vocabulary by posting the stored userId and shows the result in a
 * ListView. An action-bar SearchView then filters that list locally. The search listener is
 * attached only after a successful load. An expired or forced-offline response code sends the user
 * back to LoginActivity after a short delay. The unfiltered server list stays in wordList, and
 * every query rebuilds tempwordList from it.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.normero.wordstonehd.app.adapter.MyWordsListAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.MyWordsResult;
import com.normero.wordstonehd.app.model.WordVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWordsActivity extends SherlockFragmentActivity {

	private Activity mContext;
	private MyWordsListAdapter adapter;
	private ActionBar bar;
	private ListView myWordListView;
	private IConfig config;

	private List<WordVO> wordList;
	private SearchView searchView;
	/**
	 * This list is reused for every query, and after the first search the adapter shows this list
	 * instead of wordList.
	 */
	private List<WordVO> tempwordList = new ArrayList<WordVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_words);
		AppManager.getAppManager().addActivity(this);
		init();
		// filldata runs after init because it needs config and mContext, which init assigns.
		filldata();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mContext is already set at this point because init runs in onCreate, before the options
		// menu is built.
		searchView = new SearchView(mContext);
		searchView.setQueryHint("搜索...");
		((ImageView) searchView.findViewById(R.id.abs__search_button))
				.setImageResource(R.drawable.ic_tb_search);
		// The search item uses id 0, which onOptionsItemSelected leaves to the default handling.
		menu.add(0, 0, 0, "查找").setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar icon acts as Home because init enables it, and it closes the screen with
		// a right-push animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(MyWordsActivity.class);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		mContext = this;
		bar = this.getSupportActionBar();
		bar.setTitle("我的词汇");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		myWordListView = (ListView) this.findViewById(R.id.myWordList);
		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();

	}

	/**
	 * 填充数据
	 */
	private void filldata() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The userId was saved by LoginActivity after a successful login. It falls back to an
		// empty string when missing.
		params.put("userId", config.getString("userId", ""));
		JSONPostRequest<MyWordsResult> request = new JSONPostRequest<MyWordsResult>();
		request.setOnLoadCompleteListener(onLoadCompleteListener);
		request.startLoadWithCookie(mContext, "正在加载...", Urls.MY_WORD_LIST_URL,
				MyWordsResult.class, params);

	}

	JSONPostRequest.OnLoadCompleteListener<MyWordsResult> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<MyWordsResult>() {

		@Override
		public void onLoadComplete(MyWordsResult response) {
			if (response != null) {
				if (Constants.CODE_SUCCESS.equals(response.code)) {
					wordList = response.wordList;
					adapter = new MyWordsListAdapter(mContext);
					adapter.setList(wordList);
					myWordListView.setAdapter(adapter);
					// The query listener is attached only here, so filtering always has a loaded
					// wordList and an adapter.
					searchView.setOnQueryTextListener(onQueryTextListener);
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code)  || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
					ToastUtil.showLongMessage(mContext, response.msg);
					// The 1000 ms delay leaves time for the long toast to appear before the screen
					// changes.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							// finishAllActivity is called after startActivity, so the login screen
							// is already launched when the tracked activities are closed.
							AppManager.getAppManager().finishAllActivity();
						}
					}, 1000);

				}
			} else {
				ToastUtil.showLongMessage(mContext, "加载失败！");
			}

		}

	};

	/**
	 * 处理查询词汇的请求
	 * 
	 * 
	 */
	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			// Submitting does not filter, because onQueryTextChange has already done that. It only
			// hides the keyboard and shows the progress indicator for 2000 ms. Returning false
			// leaves the SearchView's own submit handling in place.
			setSupportProgressBarIndeterminateVisibility(true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}, 2000);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// The list is cleared first so results from the previous query do not carry over.
			tempwordList.clear();
			if (newText.length() > 0) {

				for (WordVO wordVO : wordList) {
					String word = wordVO.word;
					String meaning = wordVO.meaning;

					// The match is a case-sensitive substring test on the word or its meaning,
					// e.g. "app" matches "apple" but not "Apple".
					if (word.contains(newText) || meaning.contains(newText)) {
						tempwordList.add(wordVO);
					}
				}
			} else {
				// An empty query restores the full list.
				tempwordList.addAll(wordList);
			}

			// The toast is only a notice, and the adapter still receives the empty list below.
			if (tempwordList.size() == 0) {
				ToastUtil.showLongMessage(mContext, "没有匹配的结果！");

			}

			// The adapter now points at tempwordList, while wordList remains the source for the
			// next query.
			adapter.setList(tempwordList);

			adapter.notifyDataSetChanged();
			return false;
		}

	};

}
