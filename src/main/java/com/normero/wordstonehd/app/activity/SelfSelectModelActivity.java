/*
 * Shows a menu of six study modes for one lesson, and it closes when the user touches outside it.
 * On creation it reads the lessonId extra and posts it with the self-study type to the word-list
 * endpoint. Only when a non-empty list comes back does it build the shared bundle and attach click
 * handlers. Each mode icon then starts its activity with that bundle and finishes this screen; the
 * two picture-choice modes also require at least four words. Expired or force-offline responses
 * show the server message and, a second later, open login and finish every activity tracked by
 * AppManager.
 */
package com.normero.wordstonehd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.normero.android.devlib.utils.AppManager;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.Word;
import com.normero.wordstonehd.app.model.WordListResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: SelfSelectModelActivity
 * @Description:自学模式选择Activity
 * 
 */
public class SelfSelectModelActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private ImageView ivScan, ivWirteWords, ivCheckWords, ivWordsSpell,
			ivListenSpell, ivCheckImage;// scan:扫描,ktxc:看图选词，
										// kttc:看图填词，dczp:单词拼写,tcpx:听词排序，tcxt:听词选图
	private String typeId;// lessonId

	/**
	 * Extras handed to every mode activity: type, typeId (the lessonId received here) and the
	 * words under word_list; it stays null until a non-empty list loads.
	 */
	private Bundle bundle;
	/**
	 * Starts empty so the size checks in onClick never see null; a successful response with a list
	 * replaces it.
	 */
	private ArrayList<Word> wordList = new ArrayList<Word>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_self_select_model);

		// Registering with AppManager lets finishAllActivity on session expiry close this screen
		// too; onDestroy calls finishActivity for this class.
		AppManager.getAppManager().addActivity(this);

		setFinishOnTouchOutside(true);// 设置该函数，被点击在窗口以外，皆执行Activity的close
		initView();

	}

	/** 设置界面元素 **/
	private void initView() {
		mContext = this;

		ivScan = (ImageView) findViewById(R.id.iv_scan);
		ivWirteWords = (ImageView) findViewById(R.id.iv_kttc);
		ivCheckWords = (ImageView) findViewById(R.id.iv_ktxc);
		ivWordsSpell = (ImageView) findViewById(R.id.iv_dczp);
		ivListenSpell = (ImageView) findViewById(R.id.iv_tcpx);
		ivCheckImage = (ImageView) findViewById(R.id.iv_tcxt);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// Without extras, typeId stays null and goes to the empty check below.
			typeId = bd.getString("lessonId");
		}

		// 获得单词列表
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", Constants.TeacherTaskSelectModel.PARAM_SELF_STUDY_TYPE);
		// With no lesson id no request is sent, so the icons never get listeners and do nothing.
		if (!StringUtils.isEmpty(typeId)) {
			param.put("typeId", typeId);
			JSONPostRequest<WordListResult> wordListReq = new JSONPostRequest<WordListResult>();
			wordListReq.setOnLoadCompleteListener(wordListResultListener);
			wordListReq.startLoadWithCookie(mContext, "正在获取数据...",
					Urls.WORDS_LIST_URL, WordListResult.class, param);
		} else {
			ToastUtil.showLongMessage(mContext, "任务id为空，无法获取数据");
		}

	}

	/**
	 * Click handlers are attached only after a non-empty word list arrives, so bundle is always
	 * set when skipActivity runs. With no words the icons do nothing.
	 */
	private void setListener() {
		ivScan.setOnClickListener(this);
		ivWirteWords.setOnClickListener(this);
		ivWordsSpell.setOnClickListener(this);
		ivListenSpell.setOnClickListener(this);
		ivCheckWords.setOnClickListener(this);
		ivCheckImage.setOnClickListener(this);
	}

	JSONPostRequest.OnLoadCompleteListener<WordListResult> wordListResultListener = new JSONPostRequest.OnLoadCompleteListener<WordListResult>() {
		@Override
		public void onLoadComplete(WordListResult response) {
			if (response != null) {
				if (response.code.equals(Constants.CODE_SUCCESS)) {
					if (response.wordList != null) {
						// A null list from the server leaves the earlier empty list in place and
						// shows no message.
						wordList = response.wordList;
						if (null != wordList && wordList.size() > 0) {
							bundle = new Bundle();
							bundle.putString("type", Constants.TeacherTaskSelectModel.PARAM_SELF_STUDY_TYPE);
							bundle.putString("typeId", typeId);
							bundle.putParcelableArrayList("word_list",
									wordList);

							setListener();
						} else {
							ToastUtil.showLongMessage(mContext, "对不起，此课程没有单词");
						}

					}
				} else if (Constants.CODE_FAILED.equals(response.code)) {
					ToastUtil.showShortMessage(mContext, response.msg);
				} else if (Constants.CODE_EXPIRED.equals(response.code)
						|| Constants.CODE_FORCE_OFFLINE.equals(response.code)) {

					ToastUtil.showLongMessage(mContext, response.msg);

					// Posted on the main looper: after 1000 ms the login screen starts first, then
					// finishAllActivity closes every tracked activity, this one included.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {// 使用handler的postDelayed实现延时跳转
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
				ToastUtil.showShortMessage(mContext, "获取数据失败");
			}
		}
	};

	private void skipActivity(Class<?> cls) {
		Intent intent = new Intent(SelfSelectModelActivity.this, cls);
		// Every mode receives the same bundle, so each sees identical type, typeId and word_list
		// extras.
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means backing out of a mode does not return to this chooser.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scan:
			skipActivity(WordsScannerActivity.class);
			break;

		case R.id.iv_tcpx:
			skipActivity(ListenWordsSpellingActivity.class);
			break;
		case R.id.iv_ktxc:
			// SelectWordsActivity and SelectImageActivity need four or more words; for example, a
			// three-word lesson shows the toast and the chooser stays open.
			if (wordList.size() >= 4) {
				skipActivity(SelectWordsActivity.class);
			} else {
				ToastUtil.showLongMessage(mContext, "对不起，本任务单词数小于4个，不能进行看图选词测试");
			}

			break;
		case R.id.iv_tcxt:

			if (wordList.size() >= 4) {
				skipActivity(SelectImageActivity.class);
			} else {
				ToastUtil.showLongMessage(mContext, "对不起，本任务单词数小于4个，不能进行听词选图测试");
			}

			break;
		case R.id.iv_dczp:
			skipActivity(WordSpellActivity.class);

			break;
		case R.id.iv_kttc:
			skipActivity(WriteWordsActivity.class);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(SelfSelectModelActivity.class);

		super.onDestroy();
	}
}
