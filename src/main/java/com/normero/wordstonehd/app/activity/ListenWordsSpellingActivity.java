/*
 * Runs a listen-and-spell exercise over a list of words passed in the launching intent. The words
 * are shuffled and shown one per ViewPager page, and each word's audio plays through a bound
 * MediaPlayerService, downloaded into the disk cache first when it is not there yet. The user
 * types a spelling; the editor-action listener checks it against the current page's word and
 * records attempted and wrong words in two ";id:word" buffers. The pager only moves forward after
 * a correct answer, because swiping is blocked. After the last word, the result screen opens
 * either directly or after posting the results to the server, depending on the type and a stored
 * per-user status flag.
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

public class ListenWordsSpellingActivity extends SherlockActivity{
	private String typeString,typeIdString,modeIdString,modeCodeString;	
	private EditText etvWriteWords,etvInput;
	private ImageView ivPlay,rightImg,playImg;
	private LinearLayout layoutImgWord;
	/**
	 * Read from preferences under the key userId+typeIdString+modeIdString. A value of "1" makes
	 * the end of the list skip the server submission, and a successful commit writes "1".
	 */
	private String tcpxStatus; //1-已测评，0-未测评
	private Context mContext;
	private IConfig config;
	private String userId;
	
	/**
	 * After initView this is the same list object as getWordList and the adapter's group, so the
	 * shuffle reorders what every page index and mPosition refer to.
	 */
	private ArrayList<Word> wordList = new ArrayList<Word>();
	private ArrayList<Word> getWordList = new ArrayList<Word>();
	
	/**
	 * Index of the page being answered. PageListener sets it, and a correct answer increments it;
	 * the listener uses it to find that page's views by tag.
	 */
	private int mPosition = 0;
	/**
	 * Overwritten for every page the adapter instantiates, so it follows the last created page
	 * rather than the visible one.
	 */
	private Word word;
	private int currentPage = 0;
	private AnimateViewPager viewPager;
	private DisplayMetrics dm;
	private MediaPlayerService mMediaPlayerService;	
	//已作答的单词，格式为 ";单词ID:单词"
	private StringBuffer orignBuffer = new StringBuffer();
	/**
	 * Holds wrong answers as ";wordId:typedText", keeping only the first wrong input per word.
	 */
	private StringBuffer errorBuffer = new StringBuffer();
	/**
	 * Counts distinct words answered wrongly at least once; totalNum counts distinct words
	 * answered. Both are passed to TestResultActivity.
	 */
	private int errorNum = 0;
	private int totalNum = 0;
	private int totalNumber = 0;
	
	/**
	 * This flag is static, so the play gate is shared by every instance. onPause opens it again,
	 * because the completion broadcast is not received once the receiver is unregistered.
	 */
	public static boolean isAllowPlay = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		// Resizing the window keeps the spelling field visible when the keyboard opens, and the
		// keyboard stays hidden until the user focuses the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_scan);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	private void initView() {
		// The service is both started and bound, so onDestroy both stops it and unbinds it. The
		// first word plays only once binding completes, in onServiceConnected.
		startService(new Intent(this, MediaPlayerService.class));
		bindService(new Intent(this, MediaPlayerService.class), mPlaybackConnection, BIND_AUTO_CREATE);
		ActionBar bar = getSupportActionBar();
		bar.setTitle("听词拼写");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typeString = bundle.getString("type");
			typeIdString = bundle.getString("typeId");
			modeIdString = bundle.getString("modeId");
			modeCodeString = bundle.getString("modeCode");
			getWordList = bundle.getParcelableArrayList("word_list");
			wordList = getWordList;
			if (wordList != null && wordList.size()>0) {
				totalNumber = wordList.size();
			}
		}
		
		GlobalApplication global = (GlobalApplication) getApplicationContext();
		config = global.getPreferenceConfig();
		userId = config.getString("userId", "");
		config = global.getPreferenceConfig();
		// Example: userId "u1", typeId "5" and modeId "2" give the key "u152"; a missing key
		// defaults to "0" (not yet evaluated).
		tcpxStatus = config.getString(userId+typeIdString+modeIdString, "0");
		// The list is shuffled before the adapter is created, so page positions and wordList
		// indices match.
		Collections.shuffle(wordList);
		dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		setupViewPager(AnimateViewPager.TransitionEffect.Standard);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageListener());
		// Returning true consumes every touch, so pages change only through setCurrentItem after a
		// correct answer.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 屏蔽手动滑动翻页
				return true;
			}
		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from
	 * playVoice's worker thread start playback or show the toast on the main thread. what 1 means
	 * a data source is set; anything else means the word has no audio.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
    			mMediaPlayerService.start();
    		}else{
    			ToastUtil.showShortMessage(mContext, "暂无音频文件");
    		}
		}
	};
    
    /**
     * Each call runs on a new thread and does nothing while the play gate is closed or the service
     * is unbound. For an empty voiceName it posts what 0. For a cached file it sets the data
     * source and posts what 1. Otherwise it downloads the file and starts playback from the
     * download callback.
     */
    private void playVoice(final Word word){
    	new Thread(){
    		@Override
			public void run() {
				Message msg = new Message();
				if(isAllowPlay){
					if(mMediaPlayerService!=null){
						if(!StringUtils.isEmpty(word.voiceName)){
							final String resourceRul = Urls.BASE_RESOURCE_URL+word.wordId+"/"+word.voiceName;
			    			String mPath = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "wordstone_hd/").getAbsolutePath()+"/"+word.voiceName;
			    			final File mFile = new File(mPath);
			    			if(!mFile.exists()){
			    				// This thread gets a Looper so the download handler can deliver
			    				// its callbacks here. Looper.loop() then keeps the thread serving
			    				// them until onSuccess or onFailure quits it, and in this branch
			    				// playback is started from onSuccess.
			    				Looper.prepare();
			    				final String voice = mPath;
			    				DownloadUtil.doDownLoad(new FileHttpResponseHandler(mPath){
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
			    		    		public void onProgress(long totalSize, long currentSize, long speed) {
			    		    			super.onProgress(totalSize, currentSize, speed);
			    		    			// Example: 512 of 2048 bytes gives 51200 / 2048 = 25
			    		    			// percent.
			    		    			int downloadPercent = (int) ((currentSize * 100) / totalSize);
			    		    			if(mProgressDialog != null){
			    		    				mProgressDialog.setProgress(downloadPercent);
			    		    			}
			    		    		}
			    		    		
			    		    		@Override
			    		    		public void onSuccess(String content) {
			    		    			super.onSuccess(content);
			    		    			if(mProgressDialog != null){
			    		    				mProgressDialog.dismiss();
			    		    			}
			    		    			// In the download branch playback starts here directly,
			    		    			// not through the handler. Quitting the looper lets
			    		    			// Looper.loop() return, so the thread ends.
			    		    			mMediaPlayerService.setDataSource(voice);
			    		    			mMediaPlayerService.start();
			    		    			Looper.myLooper().quit();
			    		    		}
			    		    		
			    		    		@Override
			    		    		public void onFailure(Throwable error) {
			    		    			super.onFailure(error);
			    		    			// A failed download only closes the dialog and ends the
			    		    			// loop, so nothing plays and no message is shown.
			    		    			mProgressDialog.dismiss();
			    		    			mProgressDialog = null;
			    		    			Looper.myLooper().quit();
			    		            }
			    		    	},resourceRul);
			    				Looper.loop();
			    				// Returning here skips sendMessage, because the callbacks have
			    				// already dealt with playback.
			    				return;
			    			}else{
			    				mMediaPlayerService.setDataSource(mFile.getAbsolutePath());
			    			}
			    			// Reached only when the audio file was already cached.
			    			msg.what = 1;
						}else{
							msg.what = 0;
						}
		    			handler.sendMessage(msg);
					}
				}
			}
    	}.start();
    }
    
    private void setupViewPager(AnimateViewPager.TransitionEffect effect) {
		viewPager = (AnimateViewPager) findViewById(R.id.word_scan_pager);
		viewPager.setTransitionEffect(effect);
		viewPager.setAdapter(new MyPageAdapter(wordList));
		// Leaves a 30-pixel gap between pages.
		viewPager.setPageMargin(30);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
        // Registering in onResume and unregistering in onPause keeps the calls paired. Broadcasts
        // sent while paused are missed, which is why onPause reopens the gate.
        intentFilter.addAction("com.microchid.mediaplayerservice.prepared");
        intentFilter.addAction("com.microchid.mediaplayerservice.playcompleted");
		this.registerReceiver(mPlayerEvtReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(mPlayerEvtReceiver);
		isAllowPlay = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				// Applies the slide-right animation to leaving this screen.
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				isHandled = true;
				break;

			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}
		return isHandled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, MediaPlayerService.class));
		// Both calls are needed because initView both started and bound the service.
		unbindService(mPlaybackConnection);
		// Clears the answer buffers so no recorded answers outlive the activity.
		if (orignBuffer != null && orignBuffer.length()>0) {
			orignBuffer.delete(0, orignBuffer.length());
		}
		if (errorBuffer != null && errorBuffer.length()>0) {
			errorBuffer.delete(0, errorBuffer.length());
		}
		AppManager.getAppManager().finishActivity(ListenWordsSpellingActivity.class);
	}
	
	private ServiceConnection mPlaybackConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	mMediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
        	// Plays the first shuffled word as soon as the service is available; this needs a
        	// non-empty wordList.
        	playVoice(wordList.get(0));
        }
        public void onServiceDisconnected(ComponentName className) {
        	mMediaPlayerService = null;
        }
    };
    
    BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The prepared broadcast closes the gate and the completed broadcast reopens it, so
			// playVoice calls made while a clip plays are ignored.
			if (action.equals("com.microchid.mediaplayerservice.prepared")) {
				isAllowPlay = false;
			} else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {
				isAllowPlay = true;
			}
		}
	};
	
    /**
     * One listener is shared by every page's input field. It looks up the views of page mPosition
     * by the tags set in initPageView, not through the view v that fired. Returning false lets the
     * default editor action still run.
     */
    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {    
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
        	hideKeyboard(v);
        	etvInput = (EditText)viewPager.findViewWithTag("input"+mPosition);
        	rightImg = (ImageView)viewPager.findViewWithTag("ivRight"+mPosition);
        	playImg = (ImageView)viewPager.findViewWithTag("ivPlay"+mPosition);
        	layoutImgWord = (LinearLayout)viewPager.findViewWithTag("layout_imgWord"+mPosition);
        	String input=String.valueOf(etvInput.getText()).trim();
        	String wordStr = wordList.get(mPosition).word;
        	String wordID = wordList.get(mPosition).wordId;
        	if (!StringUtils.isEmpty(input)) {
        		// Each word enters the attempted list once. Example: word id 7 "cat" adds ";7:cat"
        		// on the first answer, and totalNum rises once even after several wrong tries.
        		if(orignBuffer.indexOf(";"+wordID+":"+wordStr)==-1){
            		orignBuffer.append(";"+wordID+":"+wordStr);
            		totalNum +=1;
            	}
        		rightImg.setVisibility(View.VISIBLE);
        		playImg.setVisibility(View.GONE);
        		// The comparison ignores case, so "Cat" matches "cat".
        		if (!input.toLowerCase(Locale.CHINA).equals(wordStr.toLowerCase(Locale.CHINA))) {
        			// The check uses only the ";id:" prefix. Example: a first wrong input "kat"
        			// records ";7:kat", and a later "cta" for the same word is not added and not
        			// counted.
        			if(errorBuffer.indexOf(";"+wordID+":")==-1){
                		errorBuffer.append(";"+wordID+":"+input);
                		errorNum +=1;
                	}
        			layoutImgWord.setVisibility(View.VISIBLE);
        			rightImg.setImageResource(R.drawable.msg_wrong);
        			// After 2 seconds the mark and input are cleared, the play icon returns and
        			// the same word replays, so the user retries on the same page.
        			new Handler().postDelayed(new Runnable(){
                        public void run() {
                        	rightImg.setVisibility(View.GONE);
    						etvInput.setText("");
    						playImg.setVisibility(View.VISIBLE);
    						playVoice(wordList.get(mPosition));
                        }
                     }, 2000);  
				} else {
					rightImg.setImageResource(R.drawable.msg_right);
					// mPosition advances at once, before the delayed page change. onPageSelected
					// later sets the same value and plays the next word.
					mPosition ++;
					if (mPosition<wordList.size()) {
					new Handler().postDelayed(new Runnable(){
	                        public void run() {
	                        	viewPager.setCurrentItem(mPosition,true);
	                        }
	                     }, 1000);  
					}else {
						// The list is finished. Already-evaluated sets, and types other than the
						// teacher-task type, go straight to the results. Otherwise commit posts
						// the results and then calls skipActivity itself.
						if(tcpxStatus.equals("1") || !typeString.equals(Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE)){// 已测评和非测评模式
							skipActivity();
						}else{//未测评
							commit();
						}
					}
				}
			} else {
				ToastUtil.showShortMessage(mContext, "请输入单词");
			}
            return false;
        }
    };
    
    /**
     * Opens the result screen with errorNum, totalNum and the type, then finishes this activity.
     */
    private void skipActivity() {
		Intent intent = new Intent(mContext,TestResultActivity.class);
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
		// substring(1) drops the leading ";", so ";7:kat;9:dgo" is sent as "7:kat;9:dgo"; an empty
		// buffer is sent as "".
		param.put("errorWordArray", errorBuffer.length()>0 ? errorBuffer.toString().substring(1, errorBuffer.length()) : "");
		param.put("orignWordArray", orignBuffer.length()>0 ? orignBuffer.toString().substring(1, orignBuffer.length()) : "");
		JSONPostRequest.OnLoadCompleteListener<BaseModel> commitResultListener = new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
			public void onLoadComplete(BaseModel response) {
				if(response != null) {
					if(response.code.equals(Constants.CODE_SUCCESS)){//提交数据成功
						ToastUtil.showShortMessage(mContext, "提交数据成功");
						// Storing "1" under the same key read in initView makes later runs of this
						// set skip the submission.
						config.setString(userId+typeIdString+modeIdString, "1");// 修改为已测评
					}else if(Constants.CODE_FAILED.equals(response.code)){//提交数据失败
						ToastUtil.showShortMessage(mContext, response.msg+"");
					}else if(Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)){//11-用户被禁用或者ID不存在,12-用户尚未登陆
						// For an expired or forced-offline user, LoginActivity opens one second
						// after the long toast, and every activity tracked by AppManager is
						// finished.
						ToastUtil.showLongMessage(mContext, response.msg+"");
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
				}else{
					ToastUtil.showShortMessage(mContext, "提交数据失败");
				}
				// Every response path reaches this, including a null or failed response, so the
				// result screen always opens. For the expired codes it opens before the delayed
				// login screen.
				skipActivity();
			}
		};
		JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
		request.setOnLoadCompleteListener(commitResultListener);
		request.startLoadWithCookie(mContext, "正在提交数据...", Urls.COMMIT_RESULT_URL, BaseModel.class, param);
	}
    
    protected void hideKeyboard(View view)
    {
        InputMethodManager in = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // HIDE_NOT_ALWAYS hides the keyboard unless it was originally shown with SHOW_FORCED.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Builds one page per word from the list shared with the activity. Pages are created from the
     * activity's createView.
     */
    private class MyPageAdapter extends PagerAdapter {

		private List<Word> group;

		public MyPageAdapter(List<Word> wordList) {
			this.group = wordList;
		}

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * @Description 页面超出缓存范围时调用，将该页面从容器中移除
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * @Description 创建指定位置的页面，加入容器后作为返回值返回
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v=createView(position);
			container.addView(v, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			viewPager.setObjectForPosition(v, position);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager recreate every page whenever the data set is
			// reported changed.
			return POSITION_NONE;
		}
		
    }
    
    /**
     * Inflates a page, tags its views with the position and binds its play button. fillPageData
     * depends on the ivPlay field that initPageView has just set.
     */
    public View createView(int position) {
    	View v=getLayoutInflater().inflate(R.layout.item_listening_spell, null);
    	initPageView(v,position);
		word = wordList.get(position);
		fillPageData(word);
		return v;
	}
    private void initPageView(View v,int position) {
    	TextView tvWordNum= (TextView)v.findViewById(R.id.tv_word_num);
		tvWordNum.setText((position+1)+"/"+wordList.size());
    	LinearLayout layoutSpell = (LinearLayout)v.findViewById(R.id.layout_spell_input);
    	// Sizes the input row from the screen width. Example: a width of 1280 gives 1280*5/8 = 800
    	// by 1280*1/14 = 91 pixels.
    	layoutSpell.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels*5/8,dm.widthPixels*1/14));
    	RelativeLayout layoutListenSpell = (RelativeLayout) v.findViewById(R.id.layout_listen_spell);
    	// The listening area is a square sized from the screen height. Example: a height of 800
    	// gives 800*5/7 = 571 pixels per side.
    	layoutListenSpell.getLayoutParams().height = dm.heightPixels*5/7;
    	layoutListenSpell.getLayoutParams().width = dm.heightPixels*5/7;
		ivPlay=(ImageView)v.findViewById(R.id.iv_play);
		// Tags ending in the position are how the listener finds this page's views. The ivPlay and
		// etvWriteWords fields are overwritten by every page created.
		ivPlay.setTag("ivPlay"+position);
		etvWriteWords=(EditText)v.findViewById(R.id.etv_write_words);
		etvWriteWords.setTag("input"+position);
		etvWriteWords.setOnEditorActionListener(listener);
		ImageView ivRight = (ImageView)v.findViewById(R.id.iv_right);
		ivRight.setTag("ivRight"+position);
		LinearLayout layout_imgWord = (LinearLayout)v.findViewById(R.id.layout_img_word);
		layout_imgWord.setTag("layout_imgWord"+position);
		TextView tvImgWord = (TextView)v.findViewById(R.id.tv_img_word);
		// Shows the correct spelling inside the layout that is revealed after a wrong answer.
		tvImgWord.setText(wordList.get(position).word);
	}
    
    private void fillPageData(final Word word) {
		// Binds the word passed in, so each page's play button replays its own word, subject to
		// the play gate.
		ivPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playVoice(word);
			}
		});
	}
    
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mPosition = position;
			// Shows a notice when the last page is reached.
			if (mPosition == wordList.size()-1) {
				ToastUtil.showShortMessage(mContext, "已经是最后一个");
			}
			// Plays each selected word, including after the automatic advance following a correct
			// answer.
			playVoice(wordList.get(mPosition));
		}
    }
}
