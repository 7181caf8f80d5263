/*
 * Runs a spelling drill. Each non-null word passed in through the intent gets a pre-built pager
 * page with its letters shuffled into a grid, and the user taps letters to rebuild the word. One
 * shared click listener finds the current page's views by tag and appends letters to a buffer.
 * Once the word's length is reached, it marks the answer right or wrong, logs it, and either
 * advances the pager or returns the letters. A bound media service plays each word's audio from a
 * local cache, downloading it first if needed; a static flag toggled by playback broadcasts gates
 * it. After the last word, results are posted to the server or passed straight to a result screen.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.normero.wordstonehd.app.adapter.WordSpellGrideAdapter;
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

/**
 * Extends the ActionBarSherlock activity so the support action bar with a home button can be
 * configured in initView.
 */
public class WordSpellActivity extends SherlockActivity {



    /**
     * gvWords, ivPhoto, ivRight, tvMyWords and layoutWordSpell are reassigned for every page in
     * initPageView, so after setup they hold the last built page's views; code acting on the shown
     * page looks views up by tag instead.
     */
    private GridView gvWords;//单词组成grideview
    /**
     * gView, MyWords, deleView, layoutImgWord and rightImage are filled only by the grid click
     * listener from the current page's tags, so changeState and onPageSelected rely on a tap
     * having happened first.
     */
    private GridView gView;//用户选择grideview
    private LinearLayout layoutWordSpell;//选择单词layout
    private LinearLayout layoutImgWord;//图片单词layout
    private ImageView ivPhoto;//单词图片
    private ImageView ivRight;//选择标志
    private ImageView deleView;//删除图标
    private TextView tvMyWords;//用户已选择的单词
    private TextView MyWords;//用户已选择的单词
    private List<String> myGvList;

    /**
     * After initView both fields reference the same list taken from the extras, shuffled in place;
     * pages are built in this list's order.
     */
    private ArrayList<Word> wordList = new ArrayList<Word>();
    private ArrayList<Word> getWordList = new ArrayList<Word>();

    private PagerAdapter adapter;
    private AnimateViewPager viewPager;


    /**
     * Index of the page being answered; a correct answer advances it before the delayed scroll,
     * and onPageSelected sets it again from the pager.
     */
    private int mPosition = 0;//当前页
    private ImageView rightImage;//选择标志
    private WordSpellGrideAdapter gridAdapter;//单词组成grideviewadapter
    private WordSpellGrideAdapter myGvAdapter;//用户选择grideviewadapter

    private String typeString;//列表类型
    private String typeIdString;//学习任务id
    private String userId;
    private String modeIdString;//测试方式id
    private String modeCodeString;//测试方式编码
    /**
     * Holds "1" once results for this user, task and mode were committed; it is read from
     * preferences under userId + typeId + modeId, defaulting to "0".
     */
    private String dczpStatus;//当次周培是否完成状态

    private Context mContext;
    /**
     * Entries of the form ";wordId:word", added once per word whose answer reached full length,
     * e.g. ";12:cat;15:dog"; commit strips the leading semicolon.
     */
    private StringBuffer orignBuffer = new StringBuffer();//原始单词

    /**
     * Entries of the form ";wordId:attempt"; only the first wrong attempt for each word is kept.
     */
    private StringBuffer errorBuffer = new StringBuffer();//错误单词

    /**
     * errorNum counts distinct words spelled wrong and totalNum distinct words answered to full
     * length; both are passed to the result screen.
     */
    private int errorNum = 0;//错误数量
    private int totalNum = 0;//总数
    private IConfig config;

    private boolean isFirst = true;

    private DisplayMetrics dm;

    private MediaPlayerService mMediaPlayerService;
    /**
     * Static, so shared by every instance. The service's prepared broadcast clears it, and
     * playcompleted or onPause sets it again; while false, playVoice starts nothing.
     */
    public static boolean isAllowPlay = true;

    /**
     * Created on the main thread with the activity, so messages from the playVoice worker are
     * handled on the UI thread: what 1 starts the data source already set, any other value shows a
     * no-audio toast.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the styled action bar and
        // layout are built with it.
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_scan);
        // Registering here lets the session-expiry path close this screen through
        // finishAllActivity; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // overridePendingTransition right after finish selects the slide-right exit
                // animation.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Binding is asynchronous and playVoice does nothing while mMediaPlayerService is null, so the
     * first page's word is played as soon as the service connects.
     */
    private ServiceConnection mPlaybackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mMediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            playVoice(wordList.get(0));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mMediaPlayerService = null;
        }
    };

    private void initView() {
        Intent intent = new Intent(this, MediaPlayerService.class);
        // The service is started as well as bound, so it runs apart from the binding; onDestroy
        // both stops and unbinds it.
        startService(intent);
        bindService(new Intent(this, MediaPlayerService.class), mPlaybackConnection, BIND_AUTO_CREATE);

        //配置ActionBar
        ActionBar bar = getSupportActionBar();
        bar.setTitle("单词组拼");
        bar.setHomeButtonEnabled(true);
        bar.setIcon(R.drawable.ic_tb_arrow);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mContext = WordSpellActivity.this;

        // 获取传入参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeString = bundle.getString("type");
            typeIdString = bundle.getString("typeId");
            modeIdString = bundle.getString("modeId");
            modeCodeString = bundle.getString("modeCode");
            getWordList = bundle.getParcelableArrayList("word_list");
            wordList = getWordList;
        }
        GlobalApplication global = (GlobalApplication) getApplicationContext();
        this.config = global.getPreferenceConfig();
        userId = config.getString("userId", "");
        this.config = global.getPreferenceConfig();//周培状态
        // This preference key is the one commitResultListener writes "1" to after a successful
        // commit.
        dczpStatus = config.getString(userId + typeIdString + modeIdString, "0");
        //shuffle
        Collections.shuffle(wordList);
        // The display metrics must be filled before setupViewPager, because initPageView sizes
        // every page from them.
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //setup transition viewpager
        setupViewPager(AnimateViewPager.TransitionEffect.Standard);
        viewPager.setCurrentItem(mPosition);
        viewPager.setOnPageChangeListener(new PageListener());
        // 屏蔽手势滑动翻页
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs on a new thread because the cache check and a possible download must stay off the UI
     * thread; starting playback of a cached file is handed back to the handler.
     */
    private void playVoice(final Word word) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // When playback is blocked or the service is not bound yet, no message is sent and
                // the call has no effect.
                if (isAllowPlay && mMediaPlayerService != null) {
                    if (!StringUtils.isEmpty(word.voiceName)) {
                        // For example, wordId "12" with voiceName "cat.mp3" is fetched from
                        // BASE_RESOURCE_URL + "12/cat.mp3" and cached under the wordstone_hd
                        // directory as cat.mp3.
                        String path = Urls.BASE_RESOURCE_URL + word.wordId + "/" + word.voiceName;
                        String voicePath = ExternalOverFroyoUtils.getDiskCacheDir(mContext, "wordstone_hd/").getAbsolutePath() + "/" + word.voiceName;
                        File voiceFile = new File(voicePath);
                        // A cached file is set as the data source here, and the message with what
                        // 1 below makes the UI handler start it.
                        if (voiceFile.exists()) {
                            mMediaPlayerService.setDataSource(voiceFile.getAbsolutePath());
                        } else {
                            // The download handler and the progress dialog created below need a
                            // Looper on this worker thread. Looper.loop blocks here until
                            // onSuccess or onFailure quits that looper; onSuccess has started
                            // playback, so the message further down is not sent.
                            Looper.prepare();
                            // A final copy of the path so the anonymous handler can read it in
                            // onSuccess.
                            final String voice = voicePath;
                            DownloadUtil.doDownLoad(new FileHttpResponseHandler(voicePath) {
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
                                    // Multiplying by 100L first keeps precision in long
                                    // arithmetic: 512 of 2048 bytes gives 51200 / 2048 = 25,
                                    // whereas dividing first would give 0 until the download ends.
                                    int downloadPercent = (int) (100L * currentSize / totalSize);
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
                                    // After a download, playback starts directly from this
                                    // callback rather than through the UI handler, and isAllowPlay
                                    // is not checked again.
                                    mMediaPlayerService.setDataSource(voice);
                                    mMediaPlayerService.start();
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    // On failure the dialog is dropped and no message is sent, so
                                    // the user gets neither audio nor the no-audio toast.
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                    Looper.myLooper().quit();
                                }
                            }, path);
                            Looper.loop();
                            // Returning skips the message below, since success already started
                            // playback and failure should not trigger it.
                            return;
                        }
                        msg.what = 1;
                    } else {
                        // An empty voice name leads to the no-audio toast in the handler.
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Registered only between onResume and onPause; the action strings must match the ones the
     * media service broadcasts.
     */
    BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.microchid.mediaplayerservice.prepared")) {
                isAllowPlay = false;
            } else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {
                isAllowPlay = true;
            }
        }
    };

    /**
     * Every page view is built at once from wordList before the adapter is attached, with 30 px
     * between pages.
     */
    private void setupViewPager(AnimateViewPager.TransitionEffect effect) {
        viewPager = (AnimateViewPager) this.findViewById(R.id.word_scan_pager);
        viewPager.setTransitionEffect(effect);
        adapter = new PageAdapter(getListView(wordList));
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(30);
    }

    /**
     * Null words are skipped; a null or empty list yields an empty view list and a pager with no
     * pages.
     */
    private List<View> getListView(ArrayList<Word> wordList) {
        View view = null;
        List<View> viewList = new ArrayList<View>();
        if (wordList != null && wordList.size() > 0) {
            for (int i = 0; i < wordList.size(); i++) {
                Word vo = wordList.get(i);
                if (vo != null) {
                    view = creatView(vo, i);
                    viewList.add(view);
                }
            }
            return viewList;
        } else {
            return viewList;
        }
    }

    private View creatView(Word vo, int i) {
        // Inflated without a parent; PageAdapter adds the view to the pager with MATCH_PARENT size
        // later.
        View view = getLayoutInflater().inflate(R.layout.item_words_spelling, null);
        initPageView(vo, view, i);
        return view;
    }


    private void initPageView(final Word vo, View view, final int position) {
        TextView tvWordNum = (TextView) view.findViewById(R.id.tv_word_num);//第多少个，共多少个
        // Shows progress as "position/total", e.g. "3/10" on the third of ten pages.
        tvWordNum.setText((position + 1) + "/" + wordList.size());
        layoutWordSpell = (LinearLayout) view.findViewById(R.id.layout_word_spell);
        // A square with a side of 5/8 of the screen height, e.g. 500 x 500 px on an 800 px tall
        // screen.
        layoutWordSpell.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels * 5 / 8, dm.heightPixels * 5 / 8));
        gvWords = (GridView) view.findViewById(R.id.gv_word_spelling);//拆分单词gridview
        // Tags carry the page index; the click listener finds views with the same prefix plus
        // mPosition, so these names must stay in step with those lookups.
        gvWords.setTag("gvWords" + position);
        ViewGroup.LayoutParams gvPm = gvWords.getLayoutParams();
        ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        ivRight = (ImageView) view.findViewById(R.id.iv_select_right);
        ivRight.setTag("ivRight" + position);
        RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.relayout_text);
        ViewGroup.LayoutParams relaParams = relative.getLayoutParams();
        // Sized from screen width: at 1280 px the box is 800 x 80 and the answer text below is 711
        // x 75 (5/9 and 1/17).
        relaParams.width = dm.widthPixels * 5 / 8;
        relaParams.height = dm.widthPixels * 1 / 16;
        tvMyWords = (TextView) view.findViewById(R.id.tv_my_words);
        tvMyWords.setTag("tvMyWords" + position);
        ViewGroup.LayoutParams pm = tvMyWords.getLayoutParams();
        pm.width = dm.widthPixels * 5 / 9;
        pm.height = dm.widthPixels * 1 / 17;
        tvMyWords.setLayoutParams(pm);

        TextView tvImgWord = (TextView) view.findViewById(R.id.tv_img_word);//每一页显示单词
        tvImgWord.setText(wordList.get(position).word);
        LinearLayout layout_imgWord = (LinearLayout) view.findViewById(R.id.layout_img_word);
        layout_imgWord.setTag("layout_imgWord" + position);
        //加上删除图标
        final ImageView deleteImg = (ImageView) view.findViewById(R.id.iv_word_spell_delete);
        deleteImg.setTag("deleteImg" + position);

        if (vo.word != null) {
            if (!StringUtils.isEmpty(vo.picName)) {
                String path = Urls.BASE_RESOURCE_URL + vo.wordId + "/" + vo.picName;
                RequestManager.loadImage(path, RequestManager.getImageListener(ivPhoto,
                        getResources().getDrawable(R.drawable.defaultimage), true));
            } else {
                ivPhoto.setImageResource(R.drawable.defaultimage);
            }
            String wordStr = vo.word;
            List<String> list = new ArrayList<String>();
            // The word is split into single characters, so repeated letters become separate cells.
            for (int i = 0; i < wordStr.length(); i++) {
                list.add(String.valueOf(wordStr.charAt(i)));
            }
            Collections.shuffle(list);
            gridAdapter = new WordSpellGrideAdapter((Activity) mContext);
            gridAdapter.setList(list);
            gvWords.setAdapter(gridAdapter);
            // Words of up to 18 letters get one row with one 70 px column per letter, e.g. "apple"
            // gives 5 columns and 350 px; longer words get 4 columns in a 1260 px wide grid.
            if (list.size() <= 18) {
                gvWords.setNumColumns(list.size());
                gvPm.width = list.size() * 70;
            } else {
                gvWords.setNumColumns(4);
                gvPm.width = 1260;
            }

        }
        // Every page shares this listener, which works out the page from mPosition rather than
        // from the clicked grid.
        gvWords.setOnItemClickListener(listener);
    }


    /**
     * The delete icon returns all letters tapped so far to the grid.
     */
    private View.OnClickListener delListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeState();
        }
    };

    String singleStr = "";

    /**
     * Letters tapped on the current page, in tap order; changeState and onPageSelected empty it.
     */
    final StringBuffer myWordBuffer = new StringBuffer();
    /**
     * Tapped grid positions concatenated as decimal text, e.g. taps at 3 then 0 give "30"; it is
     * emptied only on page change.
     */
    final StringBuffer myPosition = new StringBuffer();

    /**
     * 监听赋值事件
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Views of the page in use are fetched through the position-suffixed tags set in
            // initPageView.
            rightImage = (ImageView) viewPager.findViewWithTag("ivRight" + mPosition);
            gView = (GridView) viewPager.findViewWithTag("gvWords" + mPosition);
            MyWords = (TextView) viewPager.findViewWithTag("tvMyWords" + mPosition);
            deleView = (ImageView) viewPager.findViewWithTag("deleteImg" + mPosition);
            layoutImgWord = (LinearLayout) viewPager.findViewWithTag("layout_imgWord" + mPosition);
            myGvAdapter = (WordSpellGrideAdapter) gView.getAdapter();
            deleView.setVisibility(View.VISIBLE);
            deleView.setOnClickListener(delListener);

            // The letter is read before removal, because removing it shifts the positions of the
            // cells after it.
            singleStr = (String) myGvAdapter.getItem(position);
            myWordBuffer.append(singleStr);
            myPosition.append(String.valueOf(position));
            // Removing the cell stops the same letter being used twice; changeState puts letters
            // back.
            myGvAdapter.remove(position);

            String bufferString = myWordBuffer.toString();
            MyWords.setText(bufferString);

            // The answer is judged only once its length matches the word, e.g. after the third tap
            // for "cat".
            if (bufferString.length() == wordList.get(mPosition).word.length()) {
                rightImage.setVisibility(View.VISIBLE);
                String wordID = wordList.get(mPosition).wordId;
                String wordStr = wordList.get(mPosition).word;
                // The indexOf check keeps a retried word from being listed or counted twice.
                if (orignBuffer.indexOf(";" + wordID + ":" + wordStr) == -1) {
                    orignBuffer.append(";" + wordID + ":" + wordStr);
                    totalNum++;
                }
                if (bufferString.equals(wordStr)) {//选择正确情况
                    rightImage.setImageResource(R.drawable.msg_right);
                    // mPosition moves ahead now, and the delayed scroll reads the new index a
                    // second later.
                    mPosition++;
                    if (mPosition < wordList.size()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(mPosition, true);
                            }
                        }, 1000);
                    } else {//最后一题时若周培已完成，不必提交
                        // Results go straight to the result screen when this task was already
                        // committed or the list type is not the teacher task type; otherwise they
                        // are posted first.
                        if (dczpStatus.equals("1") || !typeString.equals(Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE)) {
                            skipActivity();
                        } else {
                            commit();
                        }
                    }

                } else {//选择不正确情况
                    rightImage.setImageResource(R.drawable.msg_wrong);
                    if (errorBuffer.indexOf(";" + wordID + ":") == -1) {
                        errorBuffer.append(";" + wordID + ":" + bufferString);
                        errorNum++;
                    }
                    // Shows the page's image-and-word layout so the correct spelling is visible
                    // after a wrong answer.
                    layoutImgWord.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {//2秒后去除错误答案，再读原单词
                        @Override
                        public void run() {
                            // mPosition was not advanced on a wrong answer, so the letters go back
                            // to the same page and its word is replayed.
                            changeState();
                            playVoice(wordList.get(mPosition));
                        }
                    }, 2000);

                }
            }
        }
    };

    /**
     * Restores the grid after a wrong or cleared answer: tapped letters are appended to the end of
     * the grid list in tap order. For example, grid [a, t, c] with taps on c then a leaves [t] and
     * buffer "ca", which becomes [t, c, a].
     */
    private void changeState() {
        MyWords.setText("");
        List<String> myGvList = myGvAdapter.getList();
        for (int i = 0; i < myWordBuffer.length(); i++) {
            String word = String.valueOf(myWordBuffer.charAt(i));
            myGvList.add(word);
        }
        myWordBuffer.delete(0, myWordBuffer.length());
        myGvAdapter.setList(myGvList);
        myGvAdapter.notifyDataSetChanged();
        rightImage.setVisibility(View.GONE);
    }

    private void skipActivity() {
        // Passes the counters and list type to the result screen, then finishes this screen.
        Intent intent = new Intent(mContext, TestResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("errorNum", errorNum);
        bundle.putInt("totalNum", totalNum);
        bundle.putString("type", typeString);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        WordSpellActivity.this.finish();
    }

    /**
     * 单词组拼提交数据
     */
    private void commit() {
        // Posts the session's results with the list type, task, user and mode identifiers.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("type", typeString);
        param.put("typeId", typeIdString);
        param.put("userId", userId);
        param.put("modeId", modeIdString);
        param.put("modeCode", modeCodeString);
        // substring(1) drops the leading separator, so ";12:cat;15:dog" is sent as
        // "12:cat;15:dog"; an empty buffer sends "".
        param.put("errorWordArray", errorBuffer.length() > 0 ? errorBuffer.toString().substring(1, errorBuffer.length()) : "");//错误单词
        param.put("orignWordArray", orignBuffer.length() > 0 ? orignBuffer.toString().substring(1, orignBuffer.length()) : "");//原始单词
        JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
        request.setOnLoadCompleteListener(commitResultListener);
        // The request shows the given progress message, and its result arrives in
        // commitResultListener.
        request.startLoadWithCookie(this, "正在提交数据...", Urls.COMMIT_RESULT_URL, BaseModel.class, param);
    }

    JSONPostRequest.OnLoadCompleteListener<BaseModel> commitResultListener =
            new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
                @Override
                public void onLoadComplete(BaseModel response) {
                    if (response != null) {
                        if (response.code.equals(Constants.CODE_SUCCESS)) {//判断返回数据的编号 处理相应逻辑
                            ToastUtil.showShortMessage(mContext, "提交数据成功");
                            // Storing "1" under the same key read in initView makes later runs of
                            // this user, task and mode skip the commit.
                            config.setString(userId + typeIdString + modeIdString, "1");
                        } else if (Constants.CODE_FAILED.equals(response.code)) {
                            ToastUtil.showShortMessage(mContext, response.msg);
                        } else if (Constants.CODE_EXPIRED.equals(response.code) || Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
                            // 提示用户 然后跳转
                            ToastUtil.showLongMessage(mContext, response.msg);
                            // After a one-second delay, the login screen opens and every activity
                            // tracked by AppManager is closed.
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
                    } else {
                        ToastUtil.showShortMessage(mContext, "提交数据失败");
                    }
                    // Reached on every outcome, including a null response, so the result screen
                    // always follows a commit.
                    skipActivity();
                }
            };


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is only registered while this
        // screen is in the foreground.
        unregisterReceiver(mPlayerEvtReceiver);
        // The completed event is missed from here on, so playing is allowed again.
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
        // Undoes the start and bind done in initView, then resets the session buffers and
        // counters.
        stopService(new Intent(this, MediaPlayerService.class));
        unbindService(mPlaybackConnection);
        if (orignBuffer != null && orignBuffer.length() > 0)
            orignBuffer.delete(0, orignBuffer.length());
        if (errorBuffer != null && errorBuffer.length() > 0)
            errorBuffer.delete(0, errorBuffer.length());
        totalNum = 0;
        errorNum = 0;
        // Removes this screen from the AppManager stack added to in onCreate.
        AppManager.getAppManager().finishActivity(WordSpellActivity.class);
    }

    /**
     * Pageradapte.
     */
    private class PageAdapter extends PagerAdapter {
        /**
         * Pre-built pages, where list index equals pager position.
         */
        private List<View> group;

        public PageAdapter(List<View> listView) {
            this.group = listView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is reused rather than inflated, so it must already have been removed
            // in destroyItem before being added again.
            View v = group.get(position);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewPager.setObjectForPosition(v, position);
            return v;
        }

        @Override
        public int getCount() {
            return group.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-instantiate all pages from the view list
            // on every notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    /**
     * Resets per-page input whenever the pager settles on a page, then plays that page's word.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mPosition = position;
            if (position == wordList.size() - 1) {
                // On the final page this toast says it is the last one.
                ToastUtil.showShortMessage(mContext, "已经是最后一个");
            }
            MyWords.setText("");
            if (myWordBuffer != null && myWordBuffer.length() > 0)
                myWordBuffer.delete(0, myWordBuffer.length());
            if (myPosition != null && myPosition.length() > 0)
                myPosition.delete(0, myPosition.length());
            singleStr = "";
            playVoice(wordList.get(mPosition));
        }
    }

}
