/*
 * Shows the counts of a finished test, taken from the intent extras errorNum and totalNum. It
 * closes with a right-slide animation from either the back button or the home icon.
 */
package com.normero.wordstonehd.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.normero.android.devlib.utils.AppManager;
import com.normero.wordstonehd.app.R;

/**
 * 测试结果：答对、答错和总数
 */
public class TestResultActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(TestResultActivity.class);
		super.onDestroy();
	}

	private void initView() {
		ActionBar bar = getSupportActionBar();
		bar.setTitle("测试结果");
		// Enabling the home button with the arrow icon makes a tap on it arrive as
		// android.R.id.home in onOptionsItemSelected.
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_tb_arrow);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Both counts stay 0 when the intent has no extras, and Bundle.getInt also gives 0 for a
		// missing key.
		int errorNum = 0;
		int totalNum = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The right count is not sent; it is derived as totalNum minus errorNum, so 20 total
			// with 3 wrong shows 答对：17.
			errorNum = bundle.getInt("errorNum");
			totalNum = bundle.getInt("totalNum");
		}
		((TextView) findViewById(R.id.tv_right_num)).setText("答对：" + (totalNum - errorNum));
		((TextView) findViewById(R.id.tv_error_num)).setText("答错：" + errorNum);
		((TextView) findViewById(R.id.tv_total_num)).setText("总数：" + totalNum);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Shared by the back button and the home icon, so both leave with the same animation.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
