// Stand-in for the maker's devlib MyInvokeException, written from its callers.
package com.normero.android.devlib.exception;

/**
 * 请求失败
 */
public class MyInvokeException extends Exception {

	public MyInvokeException(Throwable cause) {
		super(cause);
	}
}
