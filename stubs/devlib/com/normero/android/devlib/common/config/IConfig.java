// Stand-in for the maker's devlib IConfig, written from its callers.
package com.normero.android.devlib.common.config;

public interface IConfig {

	String getString(String key, String defValue);

	void setString(String key, String value);

	int getInt(String key, int defValue);

	void setInt(String key, int value);
}
