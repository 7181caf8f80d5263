/*
 * Shows the words passed in the launching intent, shuffled, as swipeable pages with a picture, the
 * word text and a play button, and plays each word's audio through a bound MediaPlayerService.
 * Binding the service triggers the first playback, and each page change triggers another;
 * playVoice runs on a worker thread that plays a cached file or downloads it first, reporting to
 * the UI-thread handler by message code. A broadcast receiver toggles the static isAllowPlay flag
 * from player events, and that flag gates the play button. currentPage is shared by the page
 * listener, playVoice, the click handler and onPause, which saves it to preferences.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.normero.android.devlib.volley.RequestManager;
import com.normero.android.devlib.widget.viewpager.AnimateViewPager;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.download.http.FileHttpResponseHandler;
import com.normero.wordstonehd.app.model.Word;
import com.normero.wordstonehd.app.service.MediaPlayerService;
import com.normero.wordstonehd.app.utils.DownloadUtil;
import com.normero.wordstonehd.app.utils.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordsScannerActivity extends SherlockActivity {
	private AnimateViewPager viewPager;

	private ImageView ivScan, ivPlay;
	private TextView tvScanWords;
	private RoundProgressBar roundProgressBar;

	/**
	 * After initView this is the same list object as getWordList, shuffled in place, and the
	 * adapter holds this same reference.
	 */
	private List<Word> voList = new ArrayList<Word>();// 原始list数据

	private String typeString, modeIdString, modeCodeString, typeIdString;// 从词库上级activity传递过来的参数
	private String userId;
	private IConfig config; // 配置文件
	private DisplayMetrics dm;
	private Context context;
	private MediaPlayerService mMediaPlayerService = null;
	private ArrayList<Word> getWordList = new ArrayList<Word>();// 获取到的list数据

	private int currentPage = 0;
	/**
	 * Static, so it is shared by all instances; set false when the player reports prepared and
	 * true on completion or in onPause.
	 */
	public static boolean isAllowPlay = true;
	private DownloadUtil du = null;

	// 更新下载进度的handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 文件存在需要播放语音文件
				mMediaPlayerService.start();
			} else if (msg.what == 2) {// 显示进度条开始下载
				roundProgressBar.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {// 显示进度
				roundProgressBar.setProgress(msg.arg1);
			} else if (msg.what == 4) {
				roundProgressBar.setVisibility(View.GONE);
			} else {
				ToastUtil.showShortMessage(context, "暂无音频文件");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the content view is inflated.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_words_scan);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	/**
	 * 设置viewPager参数
	 */
	private void setupViewPager(AnimateViewPager.TransitionEffect effect) {
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		viewPager = (AnimateViewPager) findViewById(R.id.word_scan_pager);
		viewPager.setTransitionEffect(effect);
		// The adapter keeps a reference to voList, so the shuffle in initView, done before this
		// call, fixes the page order.
		viewPager.setAdapter(new MyPageAdapter(voList));
		viewPager.setPageMargin(15);
	}

	private void initView() {
		// 设置ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("单词浏览");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_tb_arrow);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// 获取从上级activity传递过来的参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			typeString = extras.getString("type");
			typeIdString = extras.getString("typeId");
			modeIdString = extras.getString("modeId");
			modeCodeString = extras.getString("modeCode");
			// getWordList and voList become one list object, so the shuffle below reorders both.
			getWordList = extras.getParcelableArrayList("word_list");
			voList = getWordList;
		}
		// 启动service和绑定service
		startService(new Intent(WordsScannerActivity.this,
				MediaPlayerService.class));
		// Playback cannot start until onServiceConnected delivers the service, which then plays
		// the first page's word.
		bindService(
				new Intent(WordsScannerActivity.this, MediaPlayerService.class),
				mPlaybackConnection, Context.BIND_AUTO_CREATE);

		// 打乱单词顺序
		Collections.shuffle(voList);
		// Filled before the pager is set up so initPageView can size each page from the screen
		// height.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GlobalApplication app = (GlobalApplication) getApplicationContext();
		// 配置文件
		config = app.getPreferenceConfig();
		// userId, with typeIdString appended, forms the preference key under which onPause stores
		// the page.
		userId = config.getString("userId", "");

		// 设置viewPager
		setupViewPager(AnimateViewPager.TransitionEffect.Standard);
		// 设置viewPager进入页面
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the pager's own swipe handling.
				return false;
			}
		});
	}

	/**
	 * 播放单个的声音
	 * <p>
	 */
	private void playVoice(final Word voiceBean) {
		// The word is read from voList at currentPage rather than from the parameter, so it is
		// whatever page is current when the thread runs.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();

				if (!StringUtils.isEmpty(voList.get(currentPage).voiceName)) {

					// For example wordId 42 and voiceName apple.mp3 give BASE_RESOURCE_URL
					// followed by 42/apple.mp3.
					final String voiceUrl = Urls.BASE_RESOURCE_URL
							+ voList.get(currentPage).wordId + "/"
							+ voList.get(currentPage).voiceName;
					// 本地缓存的语音文件路径
					String voiceRealUrl = ExternalOverFroyoUtils
							.getDiskCacheDir(WordsScannerActivity.this,
									"wordstone_hd/").getAbsolutePath()
							+ "/"
							+ voList.get(currentPage).voiceName;
					// The cached file is named by voice name alone, so words sharing a voiceName
					// share one cached file.
					File file = new File(voiceRealUrl);
					if (!file.exists()) {
						// The download handler posts its callbacks through this worker thread's
						// Looper, which prepare() creates. loop() then processes them and blocks
						// the thread until onSuccess, which starts playback, or onFailure quits it.
						Looper.prepare();
						// Copied into a final local so the anonymous handler can read it.
						final String voice = voiceRealUrl;
						DownloadUtil.doDownLoad(
								new FileHttpResponseHandler(voiceRealUrl) {
									@Override
									public void onStart() {
										super.onStart();
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									}

									@Override
									public void onProgress(long totalSize,
											long currentSize, long speed) {
										super.onProgress(totalSize,
												currentSize, speed);
										// For example 300 of 1200 bytes gives 300 * 100 / 1200 =
										// 25; multiplying first keeps whole-percent precision.
										int rate = (int) (currentSize * 100 / totalSize);
										Message msg = new Message();
										msg.what = 3;
										msg.arg1 = rate;
										handler.sendMessage(msg);
									}

									@Override
									public void onSuccess(String responseBody) {
										super.onSuccess(responseBody);
										// 隐藏进度条，播放语音文件
										Message msg = new Message();
										msg.what = 4;
										handler.sendMessage(msg);
										// Playback starts here on the worker thread, not through
										// code 1, after the UI thread is told to hide the ring.
										mMediaPlayerService.setDataSource(voice);
										mMediaPlayerService.start();
										Looper.myLooper().quit();
									}

									@Override
									public void onFailure(Throwable error) {
										super.onFailure(error);
										// 更新msg以便隐藏进度条
										Message msg = new Message();
										msg.what = 4;
										handler.sendMessage(msg);
										Looper.myLooper().quit();
									}
								}, voiceUrl);
						Looper.loop();
						// Returns so the code-1 message below is not also sent after a download.
						return;
					} else {
						// Only the data source is set here; code 1 then makes the UI thread call
						// start.
						mMediaPlayerService.setDataSource(file
								.getAbsolutePath());
					}
					message.what = 1;
				} else {
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册播放器广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.microchid.mediaplayerservice.prepared");
		filter.addAction("com.microchid.mediaplayerservice.playcompleted");
		// Registered only between onResume and onPause, so player events arriving while paused are
		// missed.
		registerReceiver(mPlayerEvtReceiver, filter);

		config.getInt(userId + typeIdString, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销广播接收
		unregisterReceiver(mPlayerEvtReceiver);
		// 收不到播放完成的广播了，恢复为可以点击播放
		isAllowPlay = true;
		// The key is a plain concatenation: userId "7" and typeIdString "3" give the key "73".
		config.setInt(userId + typeIdString, currentPage);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called right after finish so the slide-right animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭service
		stopService(new Intent(WordsScannerActivity.this,
				MediaPlayerService.class));
		// The service was both started and bound, so both stopService and unbindService are needed
		// before it can end.
		unbindService(mPlaybackConnection);
		du = null;
		AppManager.getAppManager().finishActivity(WordsScannerActivity.class);
	}

	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the service to return its LocalBinder, which means it runs in this
			// process.
			mMediaPlayerService = ((MediaPlayerService.LocalBinder) service)
					.getService();
			// First playback happens here rather than in onCreate because the service reference is
			// null until now.
			playVoice(voList.get(currentPage));
		}

		public void onServiceDisconnected(ComponentName className) {
			mMediaPlayerService = null;
		}
	};

	/**
	 * 接受从MediaPlayer发送过来的广播
	 */
	BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.microchid.mediaplayerservice.prepared")) {// 准备状态不可点击播放
				isAllowPlay = false;
			} else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {// 播放完成可以点击播放了
				isAllowPlay = true;
			}
		}
	};

	/**
	 * 创建viewpager页面
	 * <p>
	 */
	private View createView(final int index) {
		// 主view
		View view = getLayoutInflater().inflate(R.layout.item_words_scan, null);
		// 初始化单个页面内容
		initPageView(view, index);
		// 设置viewpaer持有此page
		viewPager.setObjectForPosition(view, index);

		// 需要的bean数据
		final Word word = voList.get(index);
		// 填充数据
		fillPageData(word);

		// The page fields ivPlay, ivScan and tvScanWords now refer to this page's views until the
		// pager creates another page.
		return view;
	}

	/**
	 * <p>
	 * 填充页面数据
	 * <p>
	 */
	private void fillPageData(final Word words) {
		// Writes into the views initPageView just stored in fields, so it must run right after it
		// for the same page.
		tvScanWords.setText(words.word);
		if (!StringUtils.isEmpty(words.picName)) {
			// The picture URL follows the same wordId/name pattern as the voice URL and shows the
			// default image until Volley delivers it.
			String picUrl = Urls.BASE_RESOURCE_URL + words.wordId + "/"
					+ words.picName;
			RequestManager.loadImage(picUrl, RequestManager.getImageListener(ivScan,
					getResources().getDrawable(R.drawable.defaultimage), true));
		} else {
			ivScan.setImageResource(R.drawable.defaultimage);
		}

		ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing while the player is between prepared and play-completed, or
				// before the service is bound.
				if (isAllowPlay) {
					if (mMediaPlayerService != null) {
						if (!StringUtils.isEmpty(words.voiceName)) {
							String voiceUrl = Urls.BASE_RESOURCE_URL
									+ words.wordId + "/" + words.voiceName;
							// The cache path uses the current page's voice name while the URL uses
							// the captured word; the two agree when the clicked page is the
							// current one.
							String voiceRealUrl = ExternalOverFroyoUtils
									.getDiskCacheDir(WordsScannerActivity.this,
											"wordstone_hd/").getAbsolutePath()
									+ "/"
									+ voList.get(currentPage).voiceName;
							File file = new File(voiceRealUrl);
							if (!file.exists()) {
								// With no cached file, a DownloadUtil with a progress dialog
								// starts fetching it and the player is pointed at the remote URL,
								// so playback does not wait for the download.
								final ProgressDialog myProDialog = new ProgressDialog(
										context);
								du = new DownloadUtil(context, myProDialog,
										voList.get(currentPage).voiceName);
								du.doDownLoad(voiceUrl);
								mMediaPlayerService.setDataSource(voiceUrl);
							} else {
								mMediaPlayerService.setDataSource(file
										.getAbsolutePath());
							}
							// 开始播放
							mMediaPlayerService.start();
						} else {
							ToastUtil.showShortMessage(
									WordsScannerActivity.this, "暂无音频文件");
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化viewParper的页面
	 * <p>
	 */
	private void initPageView(View v, int position) {
		TextView tvNum = (TextView) v.findViewById(R.id.tv_word_num);
		// For example position 0 in a list of 20 words shows "1/20".
		tvNum.setText((position + 1) + "/" + voList.size());

		LinearLayout layoutScanWords = (LinearLayout) v
				.findViewById(R.id.layout_scanner);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dm.heightPixels * 5 / 7, dm.heightPixels * 5 / 7 + 120);
		layoutScanWords.setLayoutParams(layoutParams);

		ivPlay = (ImageView) v.findViewById(R.id.iv_play);
		ivScan = (ImageView) v.findViewById(R.id.iv_scan);
		ViewGroup.LayoutParams imageParams = ivScan.getLayoutParams();
		// The picture is a square with the same side as the layout's width.
		imageParams.width = dm.heightPixels * 5 / 7;
		imageParams.height = dm.heightPixels * 5 / 7;
		ivScan.setLayoutParams(imageParams);

		tvScanWords = (TextView) v.findViewById(R.id.tv_scan_words);
	}

	/**
	 * Pages are built on demand by createView and removed when the pager discards them.
	 */
	private class MyPageAdapter extends PagerAdapter {
		private List<Word> group = new ArrayList<Word>();

		public MyPageAdapter(List<Word> wordList) {
			// Holds the reference it is given, so the adapter and the activity see the same word
			// list.
			this.group = wordList;
		}

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// tells viewpager if the object is what u want to use
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed and recreate it whenever
			// the data set is notified.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// createView also overwrites the activity's page view fields, so they follow the most
			// recently instantiated page.
			View v = createView(position);
			container.addView(v, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the View returned by instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}
	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Set before playVoice because playVoice reads the word from currentPage.
			currentPage = position;
			if (position == 0) {
				ToastUtil.showShortMessage(WordsScannerActivity.this,
						"已经是第一个单词");
			}

			// With a one-word list, position 0 is also the last, so both toasts show.
			if (position == voList.size() - 1) {
				ToastUtil.showShortMessage(context, "已经是最后一个");
			}
			playVoice(voList.get(currentPage));
		}
	}
}
