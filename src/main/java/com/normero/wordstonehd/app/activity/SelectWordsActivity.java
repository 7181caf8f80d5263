/*
 * Runs a picture-to-word quiz: each page of a pager that can't be swiped shows one word's picture
 * and four checkbox choices, the right word plus three other words from the same list. The word
 * list comes from the launching intent and is shuffled, and it drives both the adapter and the
 * answer checks; mPosition tracks the page being answered and moves on only after a right answer,
 * after which the page turns one second later. Each word's voice plays through a bound media
 * service, after being downloaded to the disk cache if missing, and a flag set from player
 * broadcasts gates playback. After the last word, a teacher task not yet marked done is posted to
 * the server, and then the result screen opens with the error and total counts.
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
import android.widget.CheckBox;
import android.widget.ImageView;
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
 * 
 * SelectWordsActivity 单词选词界面
 */
public class SelectWordsActivity extends SherlockActivity
{
	private Context mContext;
	private AnimateViewPager viewPager;
	/**
	 * Each newly inflated page overwrites these two views, so they hold whichever page the pager
	 * built last; the answer handling looks views up by tag instead.
	 */
	private ImageView ivPhoto,ivRight;
	private Word word;
	private String typeString;
	private String typeIdString;
	private String modeCodeString;
	private String modeIdString;
    private CheckBox ckbLeftTop;
    private CheckBox ckbRightTop;
    private CheckBox ckbLeftBottom;
    private CheckBox ckbRightBottom;
    /**
     * Stays "0" until a commit for this user, type and mode succeeds, which stores "1" so later
     * runs skip the upload.
     */
    private String ktxcStatus;
    private String userId;
    private IConfig config;
    private MediaPlayerService mMediaPlayerService;
    private DisplayMetrics dm;
    private ArrayList<Word> wordList = new ArrayList<Word>();
    /**
     * Index of the word being answered; onPageSelected sets it, and a right answer advances it
     * before the page turns.
     */
    private int mPosition = 0;
    private int currentPage = 0;
    /**
     * Gets one ";id:word" entry for each word answered at least once; errorBuffer gets
     * ";id:choice" for the first wrong pick of each word.
     */
    private StringBuffer orignBuffer = new StringBuffer();
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * errorNum counts words with at least one wrong pick; totalNum counts words answered at least
     * once; both go to the result screen.
     */
    private int errorNum = 0;
    private int totalNum = 0;
    /**
     * After initView this is the same list object as wordList, so the shuffle reorders both.
     */
    private ArrayList<Word> getWordList = new ArrayList<Word>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated layout
		// uses it.
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_scan);
		// Registering with AppManager lets finishAllActivity close this screen when the session
		// has expired.
		AppManager.getAppManager().addActivity(this);
		
		 initView();
	}

	/**
	 * The service binds asynchronously, and its connect callback plays wordList.get(0), so the
	 * list must not be empty; each page also needs at least three other words to offer as wrong
	 * choices.
	 */
	private void initView() {
		// 绑定播放服务
		startService(new Intent(this, MediaPlayerService.class));
		// Both starting and binding the service keep it running until onDestroy stops it and
		// unbinds.
		bindService(new Intent(this, MediaPlayerService.class),
				mPlaybackConnection, Context.BIND_AUTO_CREATE);
		
		ActionBar bar = getSupportActionBar();
		bar.setTitle("看图选词");
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			typeString = bundle.getString("type");
			typeIdString = bundle.getString("typeId");
			modeIdString = bundle.getString("modeId");
			modeCodeString = bundle.getString("modeCode");
			getWordList = bundle.getParcelableArrayList("word_list");
			wordList = getWordList;
		}
		
		GlobalApplication global = (GlobalApplication)this.getApplicationContext();

		config = global.getPreferenceConfig();
		userId = config.getString("userId", "");

		config = global.getPreferenceConfig();
		// The key joins userId, typeId and modeId, e.g. "u1"+"t2"+"m3" gives "u1t2m3".
		ktxcStatus = config.getString(userId + typeIdString + modeIdString, "0");
		
        // 增加对搅乱顺序的处理
        Collections.shuffle(wordList);
        
        // Screen height from these metrics sizes each page's square image box.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		setupViewPager(AnimateViewPager.TransitionEffect.Standard);
		// Page 0 is selected before the listener is attached, so onPageSelected does not fire for
		// it; the first voice comes from the service connection instead.
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageListener());    //设置页面切換监听
		
		// The pager's own touches are consumed, so its swipe handling never runs and pages change
		// only through setCurrentItem after a right answer.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;     //禁止滑动
			}
		});
	}

	private void setupViewPager(AnimateViewPager.TransitionEffect transitionEffect)
	{
		viewPager = (AnimateViewPager) findViewById(R.id.word_scan_pager);
		viewPager.setTransitionEffect(transitionEffect);
		// The adapter keeps the same list reference, so pages follow the shuffled order.
		viewPager.setAdapter(new MyPageAdapter(wordList));    //设置适配器
		viewPager.setPageMargin(30); 
	}

	/**
	 * Fires when setCurrentItem turns to the next page, syncing mPosition and playing the new
	 * word's voice.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			mPosition = position;
			if (position == wordList.size() - 1)
			{
				ToastUtil.showShortMessage(mContext, "已经是最后一个");
			}
			playVoice(wordList.get(mPosition));
		}
	}

	/**
	 * Each page's view is its own key object, so isViewFromObject compares by identity.
	 */
	private class MyPageAdapter extends PagerAdapter
	{
		private List<Word> group;

		public MyPageAdapter(ArrayList<Word> wordList)
		{
			this.group = wordList;
		}

		@Override
		public int getCount()
		{
			return group.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Every page is reported as changed, so a data-set change rebuilds all pages instead
			// of keeping them.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View v = createView(position);
			container.addView(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			viewPager.setObjectForPosition(v, position);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean backValue = true;
		switch (item.getItemId())
		{
		// The home arrow closes the quiz with a slide-right animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			backValue =  super.onOptionsItemSelected(item);
			break;
		}
		return backValue;
	}
	
	

	@Override
	protected void onPause()
	{
		// The receiver is registered only while resumed, and the flag is reopened so a completion
		// broadcast missed while paused can't keep playback blocked.
		super.onPause();
		unregisterReceiver(mPlayerEvtReceiver);
		isAllowPlay = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 注册播放事件接收器
		IntentFilter f = new IntentFilter();
		f.addAction("com.microchid.mediaplayerservice.prepared");
		f.addAction("com.microchid.mediaplayerservice.playcompleted");
		registerReceiver(mPlayerEvtReceiver, f);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// 退出时停止播放服务并解绑
		stopService(new Intent(this, MediaPlayerService.class));
		// Pairs with the startService and bindService calls in initView.
		unbindService(mPlaybackConnection);
		
		if(orignBuffer != null && orignBuffer.length() > 0){
		    orignBuffer.delete(0, orignBuffer.length());
		}
	    if(errorBuffer != null && errorBuffer.length() > 0){
	        errorBuffer.delete(0, errorBuffer.length());
	    }
	    totalNum = 0;
		errorNum = 0;
		
		AppManager.getAppManager().finishActivity(SelectWordsActivity.class);
	}

	/**
	 * 根据位置生成页面视图并填充数据
	 */
	private View createView(int position)
	{
		// 根据position获取数据对象

		View v = getLayoutInflater().inflate(R.layout.item_select_words, null);
		// initPageView must run first: it sets ivPhoto, which fillPageData then loads into.
		initPageView(v, position);
		word = wordList.get(position);
		fillPageData(word);
		return v;
	}

	/**
	 * The image URL is the resource base, then the word id, then the picture name; e.g. id 12 and
	 * "cat.png" give BASE_RESOURCE_URL + "12/cat.png". Without a picture name the default image is
	 * shown.
	 */
	private void fillPageData(Word word)
	{
		if (word != null)
		{
			if(!StringUtils.isEmpty(word.picName)){
				String path = Urls.BASE_RESOURCE_URL + word.wordId +"/"+word.picName;
				RequestManager.loadImage(path, RequestManager.getImageListener(ivPhoto, getResources().getDrawable(R.drawable.defaultimage), true));
			}else{
				ivPhoto.setImageResource(R.drawable.defaultimage);
			}
		}
	}
	
	/**
	 * Drops every entry that is the same object as the right word (compared with ==), then
	 * shuffles the rest four times so its first three entries are random wrong choices.
	 */
	private void removeRightWord(ArrayList<Word> tempList,Word rightVO){
		Iterator<Word> iteras =  tempList.iterator();
		while(iteras.hasNext()){
		    Word vo = iteras.next();
			if(vo == rightVO){
			    iteras.remove();
			}
		}
		for (int i = 0; i < 4; i++)
        {
            Collections.shuffle(tempList);
        }
	}

	/**
	 * Builds one page: sizes the image, shows the counter, tags the four boxes and the mark with
	 * the page index, and fills the boxes with four shuffled choices.
	 */
	@SuppressWarnings("deprecation")
	private void initPageView(View v, int position)
	{
		RelativeLayout layoutImg = (RelativeLayout)v.findViewById(R.id.layout_img);
		ViewGroup.LayoutParams pm = layoutImg.getLayoutParams();
		// The image box is a square with a side of 5/7 of the screen height; e.g. 1200 px gives
		// 1200*5/7 = 857 px.
		pm.width = dm.heightPixels*5/7;
		pm.height = dm.heightPixels*5/7;
		TextView tvWordNum = (TextView)v.findViewById(R.id.tv_word_num);
		// Counter is one-based, e.g. position 2 of 10 words shows "3/10".
		tvWordNum.setText((position+1)+"/"+wordList.size());
		ivPhoto = (ImageView)v.findViewById(R.id.iv_photo);
		ivRight = (ImageView)v.findViewById(R.id.iv_select_right);
		// Suffixing tags with the position, e.g. "ckbLeftTop3", lets the click listener find this
		// page's views among all pages the pager holds.
		ivRight.setTag("ivRight"+position);
		ckbLeftTop = (CheckBox)v.findViewById(R.id.ckb_left_top);
		ckbLeftTop.setTag("ckbLeftTop"+position);
		ckbLeftTop.setOnClickListener(listener);
		ckbRightTop = (CheckBox)v.findViewById(R.id.ckb_right_top);
		ckbRightTop.setTag("ckbRightTop"+position);
		ckbRightTop.setOnClickListener(listener);
		ckbLeftBottom = (CheckBox)v.findViewById(R.id.ckb_left_bottom);
		ckbLeftBottom.setTag("ckbLeftBottom"+position);
		ckbLeftBottom.setOnClickListener(listener);
		ckbRightBottom = (CheckBox)v.findViewById(R.id.ckb_right_bottom);
		ckbRightBottom.setTag("ckbRightBottom"+position);
		ckbRightBottom.setOnClickListener(listener);
		
		List<String> selectWordList = new ArrayList<String>();

		ArrayList<Word> tempList = new ArrayList<Word>();
		tempList.addAll(wordList);
		// Copying first keeps wordList intact while the right word is removed and the copy
		// shuffled.
		removeRightWord(tempList, wordList.get(position));
		selectWordList.add(wordList.get(position).word);
		selectWordList.add(tempList.get(0).word);
		selectWordList.add(tempList.get(1).word);
		selectWordList.add(tempList.get(2).word);
		
		// Shuffling puts the right word in a random one of the four boxes.
		Collections.shuffle(selectWordList);
		ckbLeftTop.setText(selectWordList.get(0));
		ckbRightTop.setText(selectWordList.get(1));
		ckbLeftBottom.setText(selectWordList.get(2));
		ckbRightBottom.setText(selectWordList.get(3));
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// mPosition moves on at a right answer, before the page turns. A tap after the last
			// word is not judged.
			if (mPosition != viewPager.getCurrentItem())
			{
				return;
			}
			// The views are found by tag and mPosition rather than through the fields, which may
			// point at a page built ahead.
			CheckBox checkA = (CheckBox) viewPager.findViewWithTag("ckbLeftTop"+mPosition);
			CheckBox checkB = (CheckBox) viewPager.findViewWithTag("ckbRightTop"+mPosition);
			CheckBox checkC = (CheckBox) viewPager.findViewWithTag("ckbLeftBottom"+mPosition);
			CheckBox checkD = (CheckBox) viewPager.findViewWithTag("ckbRightBottom"+mPosition);
			// setEnable takes the tapped box first and the other three in any order.
			switch (v.getId())
			{
			case R.id.ckb_left_top:
				setEnable(checkA, checkB, checkC, checkD);
				break;
			case R.id.ckb_right_top:
				setEnable(checkB, checkA, checkC, checkD);
				break;
			case R.id.ckb_left_bottom:
				setEnable(checkC, checkB, checkA, checkD);
				break;
			case R.id.ckb_right_bottom:
				setEnable(checkD, checkB, checkC, checkA);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks only the tapped box, judges its text against the current word, records the answer and
	 * either advances, finishes the quiz or marks the pick wrong.
	 */
	private void setEnable(final CheckBox checkA, final CheckBox checkB, final CheckBox checkC, final CheckBox checkD)
	{
		checkA.setChecked(true);
		checkB.setChecked(false);
		checkC.setChecked(false);
		checkD.setChecked(false);
		
		ImageView rightView = (ImageView)(viewPager.findViewWithTag("ivRight"+mPosition));
		
		String string = String.valueOf(checkA.getText());
		String wordStr = wordList.get(mPosition).word;
		String wordID = wordList.get(mPosition).wordId;
		// A box with empty text is checked but not judged.
		if (!StringUtils.isEmpty(string))
		{
		    // The indexOf check counts a word only once; e.g. id "7" and word "apple" append
		    // ";7:apple" and raise totalNum on the first answer only.
		    if(orignBuffer.indexOf(";"+wordID+":"+wordStr) == -1){
		        orignBuffer.append(";"+wordID+":"+wordStr);
		        totalNum++;
		    }
		    
			rightView.setVisibility(View.VISIBLE);
			if (string.equals(wordStr))
			{
				rightView.setImageResource(R.drawable.msg_right);
				
				// Advanced before the delayed page turn, so the Runnable turns to the next index.
				mPosition++;
				if (mPosition < wordList.size())
				{
					// The boxes stay disabled for the one-second delay so taps can't be judged
					// again before the page turns.
					checkA.setEnabled(false);
					checkB.setEnabled(false);
					checkC.setEnabled(false);
					checkD.setEnabled(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							viewPager.setCurrentItem(mPosition);
							checkA.setEnabled(true);
							checkB.setEnabled(true);
							checkC.setEnabled(true);
							checkD.setEnabled(true);
						}
					}, 1000);

				}
				else
				{
					// The last word is answered: an unfinished teacher task is uploaded first, and
					// commit's listener opens the result screen; anything else goes to the results
					// at once.
					if(!ktxcStatus.equals("1") && typeString.equals(Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE)){
						commit();
					}else{
						skipActivity();
					}
				}
			}
			else
			{
				rightView.setImageResource(R.drawable.msg_wrong);
				// Only the first wrong pick of a word is stored and counted; later wrong picks
				// just show the mark again.
				if(errorBuffer.indexOf(";"+wordID+":") == -1){
				    errorBuffer.append(";"+wordID+":"+string);
				    errorNum++;
				}
				// The voice is replayed as a hint after a wrong pick.
				playVoice(wordList.get(mPosition));
			}
		}
	}
	
	/**
	 * Passes the counts and type to the result screen and closes the quiz.
	 */
	private void skipActivity(){
		Intent intent = new Intent(mContext,TestResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("errorNum", errorNum);
		bundle.putString("type", typeString);
		bundle.putInt("totalNum", totalNum);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Works on a new thread and does nothing while a clip is playing (isAllowPlay false) or before
	 * the service is bound.
	 */
	private void playVoice(final Word word)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				// 只有一次播放结束时才能播放下一次
				if (isAllowPlay && null != mMediaPlayerService)
				{
					if (!StringUtils.isEmpty(word.voiceName))
					{
						String path = Urls.BASE_RESOURCE_URL + word.wordId + "/" + word.voiceName;
						// The cached copy sits under the disk cache's "wordstone_hd/" folder,
						// named by the voice file name.
						String voicePath = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "wordstone_hd/").getAbsolutePath()+"/"
								+ word.voiceName;
						
						final File voiceFile = new File(voicePath);
						// 判断文件是否存在
						if (!voiceFile.exists())
						{
							// Gives this worker thread a looper, which the loop below runs until a
							// download callback quits it.
							Looper.prepare();
							final String voice = voicePath;
							DownloadUtil.doDownLoad(new FileHttpResponseHandler(voicePath)
							{
								ProgressDialog mProgressDialog = new ProgressDialog(mContext);

								@Override
								public void onStart()
								{
									super.onStart();
									mProgressDialog.setMessage("正在下载音频...");
									mProgressDialog.setIndeterminate(false);
									mProgressDialog.setMax(100);
									mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									mProgressDialog.show();
								}

								@Override
								public void onProgress(long totalSize, long currentSize, long speed)
								{
									super.onProgress(totalSize, currentSize, speed);
									// Percent of bytes received, e.g. 250000 of 1000000 gives 25.
									int downloadPercent = (int) ((currentSize * 100) / totalSize);
									if (null != mProgressDialog)
									{
										mProgressDialog.setProgress(downloadPercent);
									}
								}

								@Override
								public void onSuccess(String content)
								{
									super.onSuccess(content);
									if (null != mProgressDialog)
									{
										mProgressDialog.dismiss();
									}
									mMediaPlayerService.setDataSource(voice);
									mMediaPlayerService.start();
									Looper.myLooper().quit();
								}

								@Override
								public void onFailure(Throwable error)
								{
									super.onFailure(error);
									mProgressDialog.dismiss();
									mProgressDialog = null;
									Looper.myLooper().quit();
								}

							}, path);
							// Runs the download's callbacks until onSuccess or onFailure quits it;
							// onSuccess has started playback.
							Looper.loop();
							// The download path starts playback in onSuccess, so the message below
							// is skipped.
							return;
						}
						else
						{
							mMediaPlayerService.setDataSource(voiceFile.getAbsolutePath());
						}

						// what 1 means a cached file was set as the source; what 0 means the word
						// has no voice name.
						msg.what = 1;
					}
					else
					{
						msg.what = 0;
					}

					// The message goes to the handler field, which runs start or the toast off the
					// worker thread.
					handler.sendMessage(msg);

				}
			}

		}.start();

	}
	
	/**
	 * what 1 starts the prepared source; any other value shows a toast that no audio exists.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				mMediaPlayerService.start();
			}
			else
			{
				ToastUtil.showShortMessage(mContext, "暂无音频文件");
			}
		};
	};

	/**
	 * This flag is shared by all instances. The receiver updates it only while this activity is
	 * between onResume and onPause, so onPause opens it again.
	 */
	public static boolean isAllowPlay = true;
	/**
	 * Closes the play flag when the player reports prepared and reopens it on completion, so a new
	 * clip can't cut into one already playing.
	 */
	BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.microchid.mediaplayerservice.prepared"))
			{
				isAllowPlay = false;
			}
			else if (action.equals("com.microchid.mediaplayerservice.playcompleted"))
			{
				isAllowPlay = true;
			}
		}

	};

	private ServiceConnection mPlaybackConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is this service's local binder, giving direct method calls; once bound,
			// the first word's voice plays.
			mMediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
			// 连接上服务后，播放第一首
			playVoice(wordList.get(0));
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Clearing the reference makes playVoice skip until the service connects again.
			mMediaPlayerService = null;
		}
	};
	
	/**
	 * Uploads the task result with both answer lists for this user, type and mode; the listener
	 * below handles the reply.
	 */
	private void commit(){
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", typeString);
		param.put("typeId", typeIdString);
		param.put("userId", userId);
		param.put("modeId", modeIdString);
		param.put("modeCode", modeCodeString);
		// substring(1) drops the leading ";", e.g. ";3:cat;9:dog" becomes "3:cat;9:dog"; an empty
		// buffer sends "".
		param.put("errorWordArray", errorBuffer.length()>0?errorBuffer.toString().substring(1,errorBuffer.length()):"");
		param.put("orignWordArray",  orignBuffer.length()>0?orignBuffer.toString().substring(1,orignBuffer.length()):"");

		JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
		request.setOnLoadCompleteListener(commitResultListener);
		
		request.startLoadWithCookie(mContext, "正在提交...", Urls.COMMIT_RESULT_URL, BaseModel.class, param);
	}
	
	JSONPostRequest.OnLoadCompleteListener<BaseModel> commitResultListener = new JSONPostRequest.OnLoadCompleteListener<BaseModel>(){

		@Override
		public void onLoadComplete(BaseModel response) {
			if (response != null) {
				if (response.code.equals(Constants.CODE_SUCCESS)) {
					ToastUtil.showShortMessage(mContext, "提交数据成功");
					// Marks this task done so a later run goes straight to the results without
					// uploading.
					config.setString(userId + typeIdString + modeIdString, "1");
				}else if(Constants.CODE_FAILED.equals(response.code)){
					ToastUtil.showShortMessage(mContext, response.msg);
				}else if(Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)){
					ToastUtil.showLongMessage(mContext, response.msg);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
							AppManager.getAppManager().finishAllActivity();
						}
					}, 1000);
				}
			} else {
				ToastUtil.showShortMessage(mContext, "提交数据失败");
			}
			
			// Reached for every reply, including failure and a null response, so the result screen
			// opens at once, even before the delayed login.
			skipActivity();
		}
	};
	
}
