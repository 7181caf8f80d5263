// Stand-in for the maker's devlib BaseActivity, written from its callers.
package com.normero.android.devlib.ui.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
