/*
 * Runs a listen-and-pick-the-picture word quiz. The words passed in the launching intent are
 * shuffled, and each becomes one pager page showing that word's picture among three other words'
 * pictures, while a bound MediaPlayerService plays the word's audio. Swiping is blocked, so a page
 * only advances after judgeRight sees a correct tap; mPosition, the shared index, decides which
 * page's views and word are judged. judgeRight records every word tried and every word missed in
 * two semicolon-joined buffers. After the last word they are posted to the server for an
 * unsubmitted teacher task, then TestResultActivity shows the counts.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Iterator;
import java.util.List;

/**
 * Added to AppManager in onCreate and removed in onDestroy; the audio service is started and bound
 * in initView and stopped and unbound in onDestroy.
 */
public class SelectImageActivity extends SherlockActivity {
	
	private Context mContext;

	private AnimateViewPager viewPager;
	/**
	 * Once extras are present, wordList and getWordList are the same list object, so the shuffle
	 * in initView reorders both.
	 */
	private ArrayList<Word> wordList = new ArrayList<Word>();
	private ArrayList<Word> getWordList = new ArrayList<Word>();
	private Word word;
	private DisplayMetrics dm;
	private ImageView ivPlay;
	private String typeString, typeIdString, modeIdString, modeCodeString;
	/**
	 * Index of the word being judged: onPageSelected sets it to the shown page, and a correct
	 * answer moves it one ahead before the delayed page turn.
	 */
	private int mPosition = 0; // 点击后改变值
	private int currentPage = 0; // viewpager当前页
	private StringBuffer orignBuffer = new StringBuffer(); // 原始数据
	private StringBuffer errorBuffer = new StringBuffer(); // 错误数据
	/**
	 * errorNum counts distinct words answered wrong at least once and totalNum distinct words
	 * answered at all; both are handed to TestResultActivity.
	 */
	private int errorNum = 0;
	private int totalNum = 0;
	// 初始时播放语音为true
	public static boolean isAllowPlay = true;
	private MediaPlayerService mMediaPlayerService;
	
	private IConfig config;
	/**
	 * Read once in initView; it becomes "1" in preferences after this user's results for this
	 * typeId and modeId are accepted, and defaults to "0".
	 */
	private String tcxtStatus;
	private String userId;

	/**
	 * Reassigned for every page the adapter builds, so they refer to the most recently created
	 * page, which may be a neighbour of the shown one; the click listener finds the shown page's
	 * views by tag instead.
	 */
	private ImageView ivLeftTop, ivLeftBottom, ivRightTop, ivRightBottom;
	ImageView vpLeftTop, vpLeftBottom, vpRightTop, vpRightBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_scan);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("听词选图");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_tb_arrow);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mContext = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typeString = bundle.getString("type");
			typeIdString = bundle.getString("typeId");
			modeIdString = bundle.getString("modeId");
			modeCodeString = bundle.getString("modeCode");
			getWordList = bundle.getParcelableArrayList("word_list");
			wordList = getWordList;
		}
		
		GlobalApplication global = (GlobalApplication)getApplicationContext();
		config = global.getPreferenceConfig();
		userId = config.getString("userId", "");
		
		config = global.getPreferenceConfig();
		// The key is userId, typeId and modeId joined with no separator, e.g. "u7", "3" and "2"
		// give "u732"; commit writes "1" under the same key.
		tcxtStatus = config.getString(userId + typeIdString + modeIdString, "0");

		// start and bind service
		startService(new Intent(this, MediaPlayerService.class));
		// The bound service arrives in mPlaybackConnection, which then plays the first word; until
		// then mMediaPlayerService is null and playVoice does nothing.
		bindService(new Intent(this, MediaPlayerService.class),
				mPlaybackConnection, Context.BIND_AUTO_CREATE);

		// Shuffled before the adapter is built, so page order and the numbering shown on each page
		// follow the shuffled order.
		Collections.shuffle(wordList);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setupViewPager(AnimateViewPager.TransitionEffect.Standard);
		viewPager.setCurrentItem(currentPage);
		// The listener is attached after the first setCurrentItem, so page 0 fires no
		// onPageSelected; its audio starts from onServiceConnected.
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch blocks swiping; pages change only through setCurrentItem
				// after a correct answer.
				return true;
			}
		});
	}

	/**
	 * Plays only while the service is bound and isAllowPlay is set, and the receiver clears that
	 * flag while a clip plays. The local copy lives in the disk cache under wordstone_hd/, named
	 * by voiceName; the remote one is BASE_RESOURCE_URL + wordId + "/" + voiceName. A missing file
	 * is first downloaded with a progress dialog and played on success, and a word without
	 * voiceName gets a toast.
	 */
	private void playVoice(final Word word) {
        // 如果播放语音服务没有销毁 则播放
        if (isAllowPlay && (mMediaPlayerService != null)) {
            if (!StringUtils.isEmpty(word.voiceName)) {
            	final String path = Urls.BASE_RESOURCE_URL + word.wordId + "/" + word.voiceName;
				final String voicePath = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "wordstone_hd/").getAbsolutePath() + "/" + word.voiceName;
				File voiceFile = new File(voicePath);
	            if (!voiceFile.exists()) {
	            	final String voice = voicePath;
	            	FileHttpResponseHandler downloadHandler = new FileHttpResponseHandler(voicePath) {
	            		ProgressDialog mProgressDialog = new ProgressDialog(mContext);
	            		@Override
	            		public void onStart() {
	            			super.onStart();
	            			mProgressDialog.setMessage("正在下载音频...");
	            			mProgressDialog.setIndeterminate(false);
	            			mProgressDialog.setMax(100);
	            			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            			mProgressDialog.show();
	            		}
	            		@Override
	            		public void onProgress(long totalSize, long currentSize,
	            				long speed) {
	            			super.onProgress(totalSize, currentSize, speed);
	    					// Multiplies before dividing so the integer percent keeps its value,
	    					// e.g. 30000 of 120000 bytes gives 3000000 / 120000 = 25.
	    					int downloadPercent = (int) (currentSize * 100 / totalSize);
	    					if (mProgressDialog != null) {
	    						mProgressDialog.setProgress(downloadPercent);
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
	            		}
	            		@Override
	            		public void onFailure(Throwable error) {
	            			super.onFailure(error);
	            			// On failure the dialog is closed and nothing is played; a later tap
	            			// or page starts a fresh download.
	            			mProgressDialog.dismiss();
	            			mProgressDialog = null;
	            		}
	            	};
	            	DownloadUtil.doDownLoad(downloadHandler, path);
	            }else {
	            	mMediaPlayerService.setDataSource(voiceFile.getAbsolutePath());
                    mMediaPlayerService.start();
				}
            } else {
            	ToastUtil.showShortMessage(mContext, "暂无音频文件");
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping is needed besides unbinding because the service was also started, and a started
		// service keeps running after unbind alone.
		stopService(new Intent(this, MediaPlayerService.class));
		unbindService(mPlaybackConnection);
		if (null != orignBuffer && orignBuffer.length() > 0) {
			orignBuffer.delete(0, orignBuffer.length());
		}
		if (null != errorBuffer && errorBuffer.length() > 0) {
			errorBuffer.delete(0, errorBuffer.length());
		}
		totalNum = 0;
		errorNum = 0;
		AppManager.getAppManager().finishActivity(SelectImageActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the quiz without results and slides it out to the right.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void setupViewPager(AnimateViewPager.TransitionEffect effect) {
		viewPager = (AnimateViewPager) findViewById(R.id.word_scan_pager);
		viewPager.setTransitionEffect(effect);
		viewPager.setAdapter(new MyPageAdapter(wordList));
		viewPager.setPageMargin(30);
	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mPosition = position;
			if (position == (wordList.size() - 1)) {
				ToastUtil.showShortMessage(SelectImageActivity.this, "已经是最后一个");
			}
			playVoice(wordList.get(mPosition));
		}
	}

	private class MyPageAdapter extends PagerAdapter {
		private List<Word> group;

		public MyPageAdapter(ArrayList<Word> wordList) {
			// Holds the same list reference as wordList, so the page count is the word count.
			this.group = wordList;
		}

		@Override
		public int getCount() {
			return this.group.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone and rebuild it
			// whenever the adapter's data set changes.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = createView(position);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// 这句只针对AnimateViewPager
			viewPager.setObjectForPosition(v, position);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * initPageView must run before fillPageData, because it assigns ivPlay, which fillPageData
	 * then wires to this page's word; the word field keeps only the last created page's word.
	 */
	private View createView(int position) {
		View v = getLayoutInflater().inflate(R.layout.item_select_photo, null);
		initPageView(v, position);
		word = wordList.get(position);
		fillPageData(word);
		return v;
	}

	private void fillPageData(final Word pageWord) {
		ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoice(pageWord);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initPageView(View v, int position) {
		TextView tvWordNum = (TextView) v.findViewById(R.id.tv_word_num);
		tvWordNum.setText((position + 1) + "/" + wordList.size());

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout);
		// Width is five sevenths of the screen height, e.g. a 1080 px high screen gives 1080 * 5 /
		// 7 = 771 px, and the image grid is a square of that side.
		layout.getLayoutParams().width = dm.heightPixels * 5 / 7;

		LinearLayout layoutImg = (LinearLayout) v.findViewById(R.id.layout_img);
		layoutImg.setLayoutParams(new LinearLayout.LayoutParams(
				dm.heightPixels * 5 / 7, dm.heightPixels * 5 / 7));

		TextView tvLeftTop = (TextView) v.findViewById(R.id.tv_left_top);
		tvLeftTop.setTag("tvLeftTop" + position);
		
		ivLeftTop = (ImageView) v.findViewById(R.id.iv_left_top);
		ivLeftTop.setTag("imgLeftTop" + position);
		ivLeftTop.setOnClickListener(listener);
		
		// The views ending in Right hold the tick or cross mark that judgeRight shows over the
		// tapped picture.
		ImageView ivLeftTopRight = (ImageView) v
				.findViewById(R.id.iv_left_top_right);
		ivLeftTopRight.setTag("ivLeftTopRight" + position);

		TextView tvLeftBottom = (TextView) v.findViewById(R.id.tv_left_bttom);
		tvLeftBottom.setTag("tvLeftBottom" + position);

		ivLeftBottom = (ImageView) v.findViewById(R.id.iv_left_bottom);
		ivLeftBottom.setTag("imgLeftBottom" + position);
		ivLeftBottom.setOnClickListener(listener);
		ImageView ivLeftBottomRight = (ImageView) v
				.findViewById(R.id.iv_left_bottom_right);
		ivLeftBottomRight.setTag("ivLeftBottomRight" + position);

		TextView tvRightTop = (TextView) v.findViewById(R.id.tv_right_top);
		tvRightTop.setTag("tvRightTop" + position);

		ivRightTop = (ImageView) v.findViewById(R.id.iv_right_top);
		ivRightTop.setTag("imgRightTop" + position);
		ivRightTop.setOnClickListener(listener);
		
		ImageView ivRightTopRight = (ImageView) v
				.findViewById(R.id.iv_right_top_right);
		ivRightTopRight.setTag("ivRightTopRight" + position);

		TextView tvRightBottom = (TextView) v.findViewById(R.id.tv_right_bottom);
		tvRightBottom.setTag("tvRightBottom" + position);
		
		ivRightBottom = (ImageView) v.findViewById(R.id.iv_right_bottom);
		ivRightBottom.setTag("imgRightBottom" + position);
		ivRightBottom.setOnClickListener(listener);
		
		ImageView ivRightBottomRight = (ImageView) v
				.findViewById(R.id.iv_right_bottom_right);
		ivRightBottomRight.setTag("ivRightBottomRight" + position);

		ivPlay = (ImageView) v.findViewById(R.id.iv_select_photo_play);

		// The choices are this page's word plus the first three other words after removal and
		// shuffling, shuffled again so the right picture lands in a random corner. At least four
		// words are needed; with fewer, tempList.get(2) throws IndexOutOfBoundsException.
		ArrayList<Word> selectWordList = new ArrayList<Word>();
		ArrayList<Word> tempList = new ArrayList<Word>();
		tempList.addAll(wordList);
		removeRightWord(tempList, wordList.get(position));
		selectWordList.add(wordList.get(position));
		selectWordList.add(tempList.get(0));
		selectWordList.add(tempList.get(1));
		selectWordList.add(tempList.get(2));
		Collections.shuffle(selectWordList);

		// Choices 0 to 3 go to left-top, left-bottom, right-top and right-bottom; each text view
		// carries its choice's word, which judgeRight compares with the page word.
		setImage(ivLeftTop, 0, selectWordList, tvLeftTop);
		setImage(ivLeftBottom, 1, selectWordList, tvLeftBottom);
		setImage(ivRightTop, 2, selectWordList, tvRightTop);
		setImage(ivRightBottom, 3, selectWordList, tvRightBottom);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// mPosition moves on at a right answer, before the page turns. A tap until the next
			// page shows, or after the last word, is not judged.
			if (mPosition != viewPager.getCurrentItem()) {
				return;
			}
			// The tag suffix mPosition selects the shown page's views, since the fields assigned
			// in initPageView may belong to a neighbouring page built later.
			TextView tvLeftTop = (TextView) viewPager.findViewWithTag("tvLeftTop" + mPosition);
			TextView tvLeftBottom = (TextView) viewPager.findViewWithTag("tvLeftBottom" + mPosition);
			TextView tvRightTop = (TextView) viewPager.findViewWithTag("tvRightTop" + mPosition);
			TextView tvRightBottom = (TextView) viewPager.findViewWithTag("tvRightBottom" + mPosition);
			
			vpLeftTop = (ImageView) viewPager.findViewWithTag("imgLeftTop" + mPosition);
			vpLeftBottom = (ImageView) viewPager.findViewWithTag("imgLeftBottom" + mPosition);
			vpRightTop = (ImageView) viewPager.findViewWithTag("imgRightTop" + mPosition);
			vpRightBottom = (ImageView) viewPager.findViewWithTag("imgRightBottom" + mPosition);
			
			ImageView leftTopRight = (ImageView) viewPager.findViewWithTag("ivLeftTopRight" + mPosition);
			ImageView leftBottomRight = (ImageView) viewPager.findViewWithTag("ivLeftBottomRight" + mPosition);
			ImageView rightTopRight = (ImageView) viewPager.findViewWithTag("ivRightTopRight" + mPosition);
			ImageView rightBottomRight = (ImageView) viewPager.findViewWithTag("ivRightBottomRight" + mPosition);
			
			// The tapped corner's mark is judged and shown, and the other three marks are hidden,
			// so only the latest tap's mark is visible.
			switch (v.getId()) {
			case R.id.iv_left_top:
				judgeRight(tvLeftTop, leftTopRight);
				leftBottomRight.setVisibility(View.GONE);
				rightTopRight.setVisibility(View.GONE);
				rightBottomRight.setVisibility(View.GONE);
				break;
			case R.id.iv_right_top:
				judgeRight(tvRightTop, rightTopRight);
				leftTopRight.setVisibility(View.GONE);
				leftBottomRight.setVisibility(View.GONE);
				rightBottomRight.setVisibility(View.GONE);
				break;
			case R.id.iv_left_bottom:
				judgeRight(tvLeftBottom, leftBottomRight);
				leftTopRight.setVisibility(View.GONE);
				rightTopRight.setVisibility(View.GONE);
				rightBottomRight.setVisibility(View.GONE);
				break;
			case R.id.iv_right_bottom:
				judgeRight(tvRightBottom, rightBottomRight);
				leftTopRight.setVisibility(View.GONE);
				leftBottomRight.setVisibility(View.GONE);
				rightTopRight.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Compares the tapped corner's text with the judged word, records the attempt, then either
	 * advances or marks the miss and replays the audio.
	 */
	private void judgeRight(TextView tvView, ImageView rightImg) {
		String wordStr = wordList.get(mPosition).word;
		String wordID = wordList.get(mPosition).wordId;
		String textStr = String.valueOf(tvView.getText());
		// 保存原始数据
		if (orignBuffer.indexOf(";" + wordID + ":" + wordStr) == -1) {
			orignBuffer.append(";" + wordID + ":" + wordStr);
			totalNum++;
		}
		rightImg.setVisibility(View.VISIBLE);
		if (textStr.equals(wordStr)) {
			// Advancing at once makes the listener's guard ignore further taps on this page; the
			// page turns 1000 ms later, and onPageSelected then sets mPosition again and plays the
			// next word.
			mPosition++;
			rightImg.setImageResource(R.drawable.msg_right);
			if (mPosition < wordList.size()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						viewPager.setCurrentItem(mPosition);
					}
				}, 1000);
			} else {
				// After the last word, results are uploaded only for the teacher-task type and
				// only if not yet submitted; otherwise the results screen opens directly.
				if (!tcxtStatus.equals("1") && typeString.equals(Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE)) {
					commit();
				} else {
					skipActivity();
				}
			}
		} else {
			rightImg.setImageResource(R.drawable.msg_wrong);
			// 错词存入缓存
			if (errorBuffer.indexOf(";" + wordID + ":") == -1) {
				errorBuffer.append(";" + wordID + ":" + textStr);
				errorNum++;
			}
			// A wrong tap replays the word so it can be heard again before the next try.
			playVoice(wordList.get(mPosition));
		}
	}
	
	/**
	 * Hands the counts and quiz type to TestResultActivity and finishes this activity.
	 */
	private void skipActivity() {
		Intent intent = new Intent(SelectImageActivity.this,
				TestResultActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("errorNum", errorNum);
		bundle.putInt("totalNum", totalNum);
		bundle.putString("type", typeString);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
	
	private void commit() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", typeString);
		param.put("typeId", typeIdString);
		param.put("userId", userId);
		param.put("modeId", modeIdString);
		param.put("modeCode", modeCodeString);
		// substring(1) drops the leading semicolon, e.g. ";12:pear;15:dog" is sent as
		// "12:pear;15:dog"; an empty buffer sends an empty string.
		param.put("errorWordArray", errorBuffer.length() > 0 ? errorBuffer
				.toString().substring(1, errorBuffer.length()) : "");
		param.put("orignWordArray", orignBuffer.length() > 0 ? orignBuffer
				.toString().substring(1, orignBuffer.length()) : "");

		JSONPostRequest.OnLoadCompleteListener<BaseModel> commitResultListener = new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
			@Override
			public void onLoadComplete(BaseModel response) {
				if (response != null) {
					if (response.code.equals(Constants.CODE_SUCCESS)) {
						ToastUtil.showShortMessage(mContext, "提交数据成功");
						// Storing "1" under the key read into tcxtStatus stops later runs of this
						// task from submitting again.
						config.setString(userId + typeIdString + modeIdString, "1");
					} else if (Constants.CODE_FAILED.equals(response.code)) {
						ToastUtil.showShortMessage(mContext, response.msg);
					} else if (Constants.CODE_EXPIRED.equals(response.code)
							|| Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
						ToastUtil.showLongMessage(mContext, response.msg);
						// For an expired or forced-offline session, the login screen opens after
						// one second and every activity tracked by AppManager is finished.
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
				// The results screen opens after every response, including a null response and
				// error codes.
				skipActivity();
			}
		};

		JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
		request.setOnLoadCompleteListener(commitResultListener);
		request
				.startLoadWithCookie(mContext, "正在提交数据...",
						Urls.COMMIT_RESULT_URL, BaseModel.class, param);
	}
	
	/**
	 * A word with a picName is loaded from BASE_RESOURCE_URL + wordId + "/" + picName through
	 * RequestManager, with the default image passed to the listener; without one, the default
	 * image is set directly. The text is set in both cases.
	 */
	private void setImage(ImageView view, int index, ArrayList<Word> list, TextView tv){
		if (!StringUtils.isEmpty(list.get(index).picName)) {
			final String path = Urls.BASE_RESOURCE_URL + list.get(index).wordId + "/" + list.get(index).picName;
			RequestManager.loadImage(path, RequestManager.getImageListener(
					view, getResources().getDrawable(R.drawable.defaultimage), true));
		}else {
			view.setImageResource(R.drawable.defaultimage);
		}
		tv.setText(list.get(index).word);
	}
	
	/**
	 * Removal compares references with ==, so only that exact Word instance is removed; another
	 * object with the same content stays and can appear as a wrong choice. The list is then
	 * shuffled four times in place.
	 */
	private void removeRightWord(ArrayList<Word> tempList, Word rightVO){
		Iterator<Word> iterator = tempList.iterator();
		while (iterator.hasNext()) {
			Word vo = iterator.next();
			if (vo == rightVO) {
				iterator.remove();	
			}
		}
		for (int i = 0; i < 4; i++) {
			Collections.shuffle(tempList); 
		}
	}

	// 连接播放服务，连接后播放第一个单词
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMediaPlayerService = ((MediaPlayerService.LocalBinder) service)
					.getService();

			// Index 0 is the first page's word, which gets no onPageSelected call.
			playVoice(wordList.get(0));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes playVoice do nothing until the service is bound again.
			mMediaPlayerService = null;
		}
	};
	
	/**
	 * Toggles the static isAllowPlay from the service's broadcasts: "prepared" clears it so taps
	 * and page turns do not restart audio while a clip plays, and "playcompleted" sets it again.
	 */
	BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.microchid.mediaplayerservice.prepared")){
                isAllowPlay = false;
            }else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {
                isAllowPlay = true;
            }
        }

    };
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.microchid.mediaplayerservice.prepared");
        intentFilter.addAction("com.microchid.mediaplayerservice.playcompleted");

        // The receiver is active only between onResume and onPause, so broadcasts sent while
        // paused do not change isAllowPlay. onPause therefore opens it again.
        registerReceiver(mPlayerEvtReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mPlayerEvtReceiver);
		isAllowPlay = true;
	}
}
