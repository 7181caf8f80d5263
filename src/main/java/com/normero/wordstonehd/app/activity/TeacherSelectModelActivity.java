/*
 * Takes a teacher task from the "task" extra, shows its study modes in a grid and fetches the
 * task's words with a cookie-bearing POST. Grid clicks are wired up only after that load returns
 * at least one word, so no mode can start with an empty word list. A click maps the mode code to a
 * target activity. It forwards the task id, type, mode code, mode id and the word list in one
 * bundle, then finishes this screen. Expired or forced-offline sessions go to the login screen
 * after one second.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.adapter.SelectModelAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.StudyMode;
import com.normero.wordstonehd.app.model.TeacherTask;
import com.normero.wordstonehd.app.model.Word;
import com.normero.wordstonehd.app.model.WordListResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 布置任务，进入学习模式
 */
public class TeacherSelectModelActivity extends Activity implements OnItemClickListener {
	private Context mContext;
	private GridView gvSelectModel;
	SelectModelAdapter adapter;
	private TeacherTask teacherTask;
	/**
	 * Stays empty until the word load succeeds. Its size drives the four-word minimum in
	 * onItemClick, and it is passed whole to the next screen.
	 */
	private ArrayList<Word> wordList = new ArrayList<Word>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_model);
        
        AppManager.getAppManager().addActivity(this);
		// A touch outside the window finishes this activity.
		setFinishOnTouchOutside(true);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mContext = this;
		gvSelectModel = (GridView) findViewById(R.id.gv_select_model);
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			teacherTask = bd.getParcelable("task");
		}
		
		adapter = new SelectModelAdapter(this);
		// The grid gets the adapter only when the task has modes; otherwise a toast is shown and
		// the grid stays empty, so onItemClick cannot fire.
		if (teacherTask.modeList != null && teacherTask.modeList.size() > 0) {
			adapter.setList(teacherTask.modeList);
			gvSelectModel.setAdapter(adapter);
		}else {
			ToastUtil.showLongMessage(mContext, "对不起，还没有数据");
		}
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE);
		// The word request goes out only for a non-empty taskId. Without one no click listener is
		// ever set and the modes cannot be opened.
		if(!StringUtils.isEmpty(teacherTask.taskId)) {
			param.put("typeId", teacherTask.taskId);
			JSONPostRequest<WordListResult> wordListReq = new JSONPostRequest<WordListResult>();
			wordListReq.setOnLoadCompleteListener(wordListResultListener);
			wordListReq.startLoadWithCookie(mContext, "正在获取数据...", Urls.WORDS_LIST_URL,WordListResult.class, param);
		}
	}

	JSONPostRequest.OnLoadCompleteListener<WordListResult> wordListResultListener = new JSONPostRequest.OnLoadCompleteListener<WordListResult>() {

		@Override
		public void onLoadComplete(WordListResult response) {
			if (response != null) {
				if (Constants.CODE_SUCCESS.equals(response.code)) {
					if(response.wordList != null && response.wordList.size() > 0)
					{
						wordList = response.wordList;
						// Clicks are enabled only here, once at least one word exists; an empty
						// list leaves the grid inert and shows a toast instead.
						gvSelectModel.setOnItemClickListener(TeacherSelectModelActivity.this);
					}
					else
					{
						ToastUtil.showLongMessage(mContext, "对不起，本任务还没有数据");
					}
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code)|| Constants.CODE_FORCE_OFFLINE.equals(response.code)) {
					ToastUtil.showLongMessage(mContext, response.msg);
					// After one second the login screen opens and AppManager finishes every
					// tracked activity, this one included.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							AppManager.getAppManager().finishAllActivity();
						}
					},1000);
				}
			} else {
				ToastUtil.showShortMessage(mContext, "加载失败...");
			}
		}
	};

	/**
	 * 跳转到内容页面，传递参数bundle
	 */
	private void skipActivityAndsetBundle(String modeCode, String modeId,Class<?> claz) {
		// Every target receives the same keys. The TASK_MODE_DCLL branch passes empty strings for
		// modeCode and modeId.
		Intent intent = new Intent(this, claz);
		Bundle bundle = new Bundle();
		bundle.putString("typeId", teacherTask.taskId);
		bundle.putString("type", Constants.TeacherTaskSelectModel.PARAM_TEACHER_TYPE);
		bundle.putString("modeCode", modeCode);
		bundle.putString("modeId", modeId);
		bundle.putParcelableArrayList("word_list", wordList);	
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing after the start takes this screen off the stack, so going back from the mode
		// screen skips it.
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(TeacherSelectModelActivity.class);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight to teacherTask.modeList, the list given to the adapter in
		// initView.
		StudyMode studyMode = (StudyMode) adapter.getItem(position); 
		String modeIdString = studyMode.modeId;
		// Exact string comparisons pick the target; an empty code or one not listed below does
		// nothing.
		if (!StringUtils.isEmpty(studyMode.modeCode)) {
			if (studyMode.modeCode.equals("TASK_MODE_DCLL")) {
				skipActivityAndsetBundle("", "", WordsScannerActivity.class);
			} else if (studyMode.modeCode.equals("TASK_MODE_DCZP")) {
				skipActivityAndsetBundle("TASK_MODE_DCZP", modeIdString, WordSpellActivity.class);
			} else if (studyMode.modeCode.equals("TASK_MODE_KTTC")) {
				skipActivityAndsetBundle("TASK_MODE_KTTC", modeIdString,WriteWordsActivity.class);
			} else if (studyMode.modeCode.equals("TASK_MODE_TCXT")) {
				// This mode needs at least four words. For example, a three-word task shows a
				// toast, and the screen stays open.
				if(wordList.size()>=4)
				{
					skipActivityAndsetBundle("TASK_MODE_TCXT", modeIdString, SelectImageActivity.class);
				}
				else
				{
					ToastUtil.showLongMessage(mContext, "对不起，本任务单词数小于4个，不能进行听词选图测试");
				}
			} else if (studyMode.modeCode.equals("TASK_MODE_KTXC")) {
				// Same four-word minimum as above, with its own message.
				if(wordList.size()>=4)
				{
					skipActivityAndsetBundle("TASK_MODE_KTXC", modeIdString, SelectWordsActivity.class);
				}
				else
				{
					ToastUtil.showLongMessage(mContext, "对不起，本任务单词数小于4个，不能进行看图选词测试");
				}
				
			} else if (studyMode.modeCode.equals("TASK_MODE_TCPX")) {
				skipActivityAndsetBundle("TASK_MODE_TCPX", modeIdString, ListenWordsSpellingActivity.class);
			}
		}

	}
}
