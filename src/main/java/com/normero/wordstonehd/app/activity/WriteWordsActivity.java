/*
 * A picture-to-word spelling quiz that shows each word's image on a pager page the user cannot
 * swipe, plays the word's audio through a bound media-player service, and checks the typed answer
 * when the keyboard's editor action fires. Audio not yet in the disk cache is downloaded first,
 * with a progress dialog. A correct answer moves the pager to the next page after a second. A
 * wrong answer is recorded, the word is revealed, and after two seconds the input is cleared and
 * the audio replays. Attempts and first wrong answers build up in two buffers. After the last word
 * they are posted to the server for unsubmitted teacher tasks, and then the score screen opens.
 */
package com.normero.wordstonehd.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.volley.RequestManager;
import com.normero.android.devlib.widget.viewpager.AnimateViewPager;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.download.http.FileHttpResponseHandler;
import com.normero.wordstonehd.app.model.BaseModel;
import com.normero.wordstonehd.app.model.Word;
import com.normero.wordstonehd.app.service.MediaPlayerService;
import com.normero.wordstonehd.app.utils.DownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WriteWordsActivity extends SherlockActivity {

	private EditText etvInput, etvWriteWords;
	private DisplayMetrics dm;
	private ImageView ivPhoto, ivRight, rightImg;
	private LinearLayout layoutImgWord;
	/**
	 * Index of the word being answered. It is advanced on a correct answer and resynced by
	 * PageListener, and it selects the page views through their "input"/"right"/"layout_imgWord" +
	 * position tags.
	 */
	private int mPosition = 0;
	private int currentPage = 0;
	private ArrayList<Word> wordList = new ArrayList<Word>();
	/**
	 * Holds ";wordId:word" entries, one per distinct word attempted; the indexOf check keeps a
	 * retried word from being added or counted twice.
	 */
	private StringBuffer orignBuffer = new StringBuffer();
	/**
	 * Holds ";wordId:typedText" entries, and only the first wrong input for each word is kept.
	 */
	private StringBuffer errorBuffer = new StringBuffer();
	private int errorNum = 0;
	private int totalNum = 0;
	/**
	 * The list from the intent extras; wordList is pointed at this same object, so the shuffle
	 * reorders both.
	 */
	private ArrayList<Word> getWordList = new ArrayList<Word>();
	private String type;
	private String typeId;
	private String modeId;
	private String modeCode;
	private String userId;
	private Word word;
	private Context mContext;
	private AnimateViewPager viewPager;
	/**
	 * "1" once results for this user, typeId and modeId were submitted successfully, otherwise
	 * "0"; it decides whether finishing the quiz calls commit.
	 */
	private String kttcStutas;
	private IConfig config;
	private MediaPlayerService mMediaPlayerService = null;
	/**
	 * Static, so it is shared by every instance; playVoice does nothing while it is false.
	 */
	public static boolean isAllowPlay = true;

	/**
	 * Runs on a new thread and does nothing unless playback is allowed and the service is bound.
	 * The remote URL is base resource URL + wordId + "/" + voiceName, and the local copy goes in
	 * the "wordstone_hd/" disk cache dir. A cached file is set as the data source and message 1
	 * asks the main-thread handler to start it. An empty voiceName sends 0, which shows a toast. A
	 * missing file is downloaded and played from onSuccess, and the thread then returns without
	 * sending a message.
	 */
	private void playVoice(final Word word) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				if (isAllowPlay && mMediaPlayerService != null) {
					if (!StringUtils.isEmpty(word.voiceName)) {
						String path = Urls.BASE_RESOURCE_URL + word.wordId + "/" + word.voiceName;
						String voicePath = ExternalOverFroyoUtils.getDiskCacheDir(
								mContext, "wordstone_hd/").getAbsolutePath()
								+ "/" + word.voiceName;
						File voiceFile = new File(voicePath);

						if (!voiceFile.exists()) {
							// The worker thread gets its own Looper because the ProgressDialog
							// created in the handler below is built on this thread; loop() then
							// keeps it processing posted callbacks until onSuccess, which starts
							// playback, or onFailure quits it.
							Looper.prepare();
							final String voice = voicePath;
							DownloadUtil.doDownLoad(new FileHttpResponseHandler(
									voicePath) {
								private ProgressDialog mProgressDialog = new ProgressDialog(
										mContext);

								@Override
								public void onStart() {
									super.onStart();
									mProgressDialog.setMessage("正在下载音频...");
									mProgressDialog.setIndeterminate(false);// 设置进度条是否为不明确
									mProgressDialog.setMax(100);
									mProgressDialog
											.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									mProgressDialog.show();
								}

								@Override
								public void onProgress(long totalSize,
										long currentSize, long speed) {
									super.onProgress(totalSize, currentSize,
											speed);
									// Multiplying before dividing keeps integer precision:
									// totalSize 2,000,000 and currentSize 500,000 give 100 *
									// 500000 / 2000000 = 25.
									int downloadPercent = (int) (100 * currentSize / totalSize);
									if (mProgressDialog != null) {
										mProgressDialog
												.setProgress(downloadPercent);
									}
								}

								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									mMediaPlayerService.setDataSource(voice);
									mMediaPlayerService.start();
									// Quitting ends the Looper.loop() call below, so the worker
									// thread can return after playback starts.
									Looper.myLooper().quit();
								}

								@Override
								public void onFailure(
										Throwable error) {
									super.onFailure(error);
									mProgressDialog.dismiss();// 让进度条消失
									mProgressDialog = null;
									Looper.myLooper().quit();
								}
							}, path);
							// Blocks this thread until onSuccess or onFailure quits the looper.
							Looper.loop();
							return;
						} else {
							mMediaPlayerService.setDataSource(voiceFile
									.getAbsolutePath());
						}
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so start() and the toast run on the
	 * UI thread whatever thread sent the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mMediaPlayerService.start();
			} else {
				ToastUtil.showShortMessage(mContext, "暂无音频文件");
			}
		}
	};

	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMediaPlayerService = ((MediaPlayerService.LocalBinder) service)
					.getService();
			// Plays the first word once the service is bound; page 0 is shown by setCurrentItem
			// rather than a page change, so PageListener does not play it.
			playVoice(wordList.get(0));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMediaPlayerService = null;

		}
	};

	/**
	 * Keeps a second clip from starting while one is playing: blocked from "prepared" until
	 * "playcompleted", or until onPause, after which "playcompleted" is not received. The flag is
	 * static, so every instance shares it.
	 */
	BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// "prepared" blocks further playback until "playcompleted" lifts the block again.
			if (action.equals("com.microchid.mediaplayerservice.prepared")) {
				isAllowPlay = false;
			} else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {
				isAllowPlay = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		// Keeps the keyboard hidden on entry and resizes the layout when it opens, so the input
		// row stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_scan);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void setupViewPager(AnimateViewPager.TransitionEffect effect) {
		viewPager = (AnimateViewPager) findViewById(R.id.word_scan_pager);
		viewPager.setTransitionEffect(effect);
		viewPager.setAdapter(new MyPageAdapter(wordList));
		viewPager.setPageMargin(30);
	}

	private void initView() {
		// Started and also bound, so the service outlives the binding alone; onDestroy both stops
		// and unbinds it.
		startService(new Intent(this, MediaPlayerService.class));
		bindService(new Intent(this, MediaPlayerService.class),
				mPlaybackConnection, Context.BIND_AUTO_CREATE);

		ActionBar bar = getSupportActionBar();
		bar.setTitle("看图填词");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			typeId = bundle.getString("typeId");
			modeId = bundle.getString("modeId");
			modeCode = bundle.getString("modeCode");
			getWordList = bundle.getParcelableArrayList("word_list");
			// wordList aliases the extras list; with no extras it stays the empty list created in
			// the field initializer.
			wordList = getWordList;
		}
		GlobalApplication globalApplication = (GlobalApplication) getApplicationContext();
		config = globalApplication.getPreferenceConfig();
		userId = config.getString("userId", "");
		config = globalApplication.getPreferenceConfig();
		// The status key is userId, typeId and modeId joined with no separator, and it defaults to
		// "0" until commitResultListener stores "1".
		kttcStutas = config.getString(userId + typeId + modeId, "0");
		// The shuffle runs before the adapter is built, so page positions, tags and mPosition all
		// index the shuffled order.
		Collections.shuffle(wordList);// 乱序显示单词

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setupViewPager(AnimateViewPager.TransitionEffect.Standard);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageListener());

		// Swallow touches so pages can't be swiped manually
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume. The flag is reset because a "playcompleted"
		// broadcast sent while unregistered would never lift the block.
		unregisterReceiver(mPlayerEvtReceiver);
		isAllowPlay = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.microchid.mediaplayerservice.prepared");
		filter.addAction("com.microchid.mediaplayerservice.playcompleted");
		registerReceiver(mPlayerEvtReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, MediaPlayerService.class));
		unbindService(mPlaybackConnection);
		// Results are cleared so the static flag alone carries over; the buffers themselves belong
		// to this instance.
		if (orignBuffer != null && orignBuffer.length() > 0) {
			orignBuffer.delete(0, orignBuffer.length());
		}
		if (errorBuffer != null && errorBuffer.length() > 0) {
			errorBuffer.delete(0, errorBuffer.length());
		}
		totalNum = 0;
		errorNum = 0;
		AppManager.getAppManager().finishActivity(WriteWordsActivity.class);
	}

	/**
	 * 隐藏软件盘
	 * */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 输入框的完成事件监听
	private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView v, int actionId,
				KeyEvent event) {
			hideKeyboard(v);
			// Every page inflates the same layout, so views are found by the position-suffixed
			// tags set in initPageView, since ids alone would not single out the current page.
			etvInput = (EditText) viewPager.findViewWithTag("input" + mPosition);
			rightImg = (ImageView) viewPager.findViewWithTag("right" + mPosition);
			layoutImgWord = (LinearLayout) viewPager.findViewWithTag("layout_imgWord"+ mPosition);
			final String input = String.valueOf(etvInput.getText()).trim();
			final String wordStr = wordList.get(mPosition).word;
			final String wordID = wordList.get(mPosition).wordId;
			if (StringUtils.isEmpty(input)) {
				ToastUtil.showShortMessage(WriteWordsActivity.this, "请输入单词");
			} else {
				rightImg.setVisibility(View.VISIBLE);
				// Answering word id 7 "cat" wrongly twice with "cta" and then correctly gives
				// orignBuffer ";7:cat", totalNum 1, errorBuffer ";7:cta" and errorNum 1.
				if(orignBuffer.indexOf(";" + wordID + ":" + wordStr) == -1) {
					orignBuffer.append(";" + wordID + ":" + wordStr);
					totalNum++;
				}
				// The comparison ignores case, so "Cat" matches "cat".
				if (!input.toLowerCase(Locale.CHINA).equals(wordStr.toLowerCase(Locale.CHINA))) {
					if(errorBuffer.indexOf(";" + wordID + ":") == -1) {
						errorBuffer.append(";" + wordID + ":" + input);
						errorNum++;
					}
					rightImg.setImageResource(R.drawable.msg_wrong);
					layoutImgWord.setVisibility(View.VISIBLE);
					layoutImgWord.setVisibility(View.VISIBLE);
					
					// The revealed word layout stays visible while the input is cleared, the mark
					// is hidden and the same word's audio replays.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							etvInput.setText("");
							rightImg.setVisibility(View.GONE);
							playVoice(wordList.get(mPosition));
						}
					}, 2000);
				} else {
					rightImg.setImageResource(R.drawable.msg_right);
					// The index advances at once, so the delayed page change targets the next
					// word; onPageSelected then sets the same index and plays that word.
					mPosition++;
					if (mPosition < wordList.size()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								viewPager.setCurrentItem(mPosition, true);
							}
						}, 1000);
					} else {
						// After the last word, results are submitted only for teacher tasks with
						// no earlier successful submission; otherwise the score screen opens
						// directly. After commit, the listener opens it.
						if (type.equals(Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE) && !kttcStutas.equals("1")) {
							commit();
						} else {
							skipActivity();
						}
					}
				}
			}
			// Returning false leaves the editor action to its default handling as well.
			return false;
		}
	};

	/**
	 * 跳转分数页面
	 * */
	private void skipActivity() {
		// Passes the counts and type to the score screen and closes this quiz, so back does not
		// return to it.
		Intent intent = new Intent(mContext, TestResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("errorNum", errorNum);
		bundle.putInt("totalNum", totalNum);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * 提交数据
	 * */
	private void commit() {

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", type);
			param.put("typeId", typeId);
			param.put("userId", userId);
			param.put("modeId", modeId);
			param.put("modeCode", modeCode);
			// substring(1) drops the leading separator, so ";7:cta;9:dgo" is sent as
			// "7:cta;9:dgo", and an empty buffer is sent as "".
			param.put("errorWordArray", errorBuffer.length() > 0 ? errorBuffer.toString().substring(1, errorBuffer.length()) : "");
			param.put("orignWordArray", orignBuffer.length() > 0 ? orignBuffer.toString().substring(1, orignBuffer.length()) : "");
			JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
			request.setOnLoadCompleteListener(commitResultListener);

			// Posts with the session cookie while showing the "submitting" message; the response
			// arrives in commitResultListener.
			request.startLoadWithCookie(this, "正在提交数据...", Urls.COMMIT_RESULT_URL, BaseModel.class, param);

	}

	JSONPostRequest.OnLoadCompleteListener<BaseModel> commitResultListener = new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {

		@Override
		public void onLoadComplete(BaseModel response) {
			if (response != null) {
				if (response.code.equals(Constants.CODE_SUCCESS)) {
					ToastUtil.showShortMessage(mContext, "提交数据成功");
					config.setString(userId + typeId + modeId, "1");
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
					ToastUtil.showLongMessage(mContext, response.msg);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							AppManager.getAppManager().finishAllActivity();
						}
					}, 1000);
				}
			} else {
				ToastUtil.showShortMessage(mContext, "提交数据失败");
			}
			skipActivity();
		}

	};

	private class MyPageAdapter extends PagerAdapter {

		private List<Word> group;

		public MyPageAdapter(List<Word> list) {
			group = list;
		}

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = createView(position);
			container.addView(v, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			// Registers the page view under its position with the animated pager.
			viewPager.setObjectForPosition(v, position);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * initPageView must run before fillPageData, because it points the shared ivPhoto field at
	 * this page's image view; each page creation overwrites that field.
	 */
	private View createView(int position) {

		View v = getLayoutInflater().inflate(R.layout.item_write_words, null);
		initPageView(v, position);
		word = wordList.get(position);
		fillPageData(word);
		return v;
	}

	/**
	 * Loads the picture from base resource URL + wordId + "/" + picName, with the default image as
	 * placeholder; an empty picName shows the default image, and a null word leaves the page
	 * untouched.
	 */
	private void fillPageData(Word word) {
		if (word != null) {
			if (!StringUtils.isEmpty(word.picName)) {
				String path = Urls.BASE_RESOURCE_URL + word.wordId + "/"
						+ word.picName;
				RequestManager
						.loadImage(
								path,
								RequestManager
										.getImageListener(
												ivPhoto,
												getResources().getDrawable(
														R.drawable.defaultimage),
												true));
			} else {
				ivPhoto.setImageResource(R.drawable.defaultimage);
			}
		}
	}

	private void initPageView(View v, int position) {
		TextView tvWordNum = (TextView) v.findViewById(R.id.tv_word_num);
		// The counter is 1-based, so position 0 of 12 words shows "1/12".
		tvWordNum.setText((position + 1) + "/" + wordList.size());

		LinearLayout layoutWrite = (LinearLayout) v.findViewById(R.id.layout_write_words);
		// A square of 5/7 the screen height: a height of 800 px gives 571 by 571.
		layoutWrite.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels * 5 / 7, dm.heightPixels * 5 / 7));

		ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);

		ivRight = (ImageView) v.findViewById(R.id.iv_select_right);
		ivRight.setTag("right" + position);

		LinearLayout layoutEtv = (LinearLayout) v.findViewById(R.id.layout_etv);
		// 5/8 of the screen width by 1/14 of it: a width of 1280 px gives 800 by 91.
		layoutEtv.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels * 5 / 8, dm.widthPixels * 1 / 14));
		
		etvWriteWords = (EditText) v.findViewById(R.id.etv_write_words);
		etvWriteWords.setTag("input" + position);
		etvWriteWords.setOnEditorActionListener(listener);

		LinearLayout imgWordLayout = (LinearLayout) v.findViewById(R.id.layout_img_word);
		imgWordLayout.setTag("layout_imgWord" + position);
		TextView tvImgWord = (TextView) v.findViewById(R.id.tv_img_word);
		// Holds the correct word, which the editor listener makes visible after a wrong answer.
		tvImgWord.setText(wordList.get(position).word);
	}

	private class PageListener extends
			ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the answer index in step with the shown page and plays the new word's audio.
			mPosition = position;
			if(position == wordList.size()-1)
			{
				ToastUtil.showShortMessage(mContext, "已经是最后一个");
			}
			playVoice(wordList.get(mPosition));
		}
	}

}
