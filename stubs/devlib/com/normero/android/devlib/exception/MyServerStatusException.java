// Stand-in for the maker's devlib MyServerStatusException, written from its callers.
package com.normero.android.devlib.exception;

/**
 * 服务器返回的 HTTP 状态不是 200
 */
public class MyServerStatusException extends Exception {

	public MyServerStatusException(int status) {
		super("HTTP status " + status);
	}
}
