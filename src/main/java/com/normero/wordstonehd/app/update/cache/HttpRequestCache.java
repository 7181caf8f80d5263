/*
 * Fetches server responses from a memory cache, then a file cache, then an HTTP POST, and keys
 * both caches by the URL with its parameters appended. A network response is written to file only
 * when it is non-empty and its code is not the failure code. It enters memory the next time it is
 * read back from file. clearCache empties both layers.
 */
package com.normero.wordstonehd.app.update.cache;

import android.content.Context;

import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.exception.MyServerStatusException;
import com.normero.android.devlib.http.HttpInvoker;
import com.normero.wordstonehd.app.config.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpRequestCache {

	public  Context context;
	
	HttpFileCache fileCache;
	HttpMemoryCache memoryCache = new HttpMemoryCache();

	public HttpRequestCache(Context context){
		fileCache = new HttpFileCache(context);
		
		this.context = context;
	}
	
	/**
	 * 获取数据的先后从内存中、文件中再到网络
	 * @param url
	 * @param param
	 * @return
	 * @throws MyInvokeException
	 * @throws MyServerStatusException
	 * @throws JSONException
	 */
	public String request(String url, Map<String, String> param)
			throws MyInvokeException, MyServerStatusException, JSONException {

		String cacheUrl = this._MakeURL(url, param);
		// request cache first
		String result  =memoryCache.get(cacheUrl);
		// A memory miss, including a cleared soft reference, falls through to getResults, which
		// tries the file and then the network.
		if(result == null){
			result = getResults(url, param);
		}
		
		return result;
    }
	
	/**
	 * 请求地址
	 * @param url
	 * @param param
	 * @return
	 */
	public String getResults(String url, Map<String, String> param){	
		// file name 
		String resultBase = null;
		String cacheUrl = this._MakeURL(url, param);
		File f = fileCache.getFile(cacheUrl);
		
		// from SD cache
		try {
			// Lines are joined without their line breaks. A missing file throws
			// FileNotFoundException, which sends control to the network branch below.
			FileInputStream fs = new FileInputStream(f);
			InputStreamReader is = new InputStreamReader(fs, "UTF-8");
			BufferedReader br = new BufferedReader(is);
			resultBase = "";
			String currentLine;
			while ((currentLine = br.readLine()) != null) {
				resultBase += currentLine;
			}
			br.close();
			if (resultBase.length() > 0) {
				memoryCache.put(cacheUrl, resultBase);  // remember cache
				return resultBase;
			}else{
				// An empty cache file is deleted and this call returns null, so the next call
				// finds no file and goes to the network.
				f.delete();
				return null;
			}
		} catch (FileNotFoundException e) {
			// request internet interface 
			try {
				resultBase = this.getFromUrl(context, url, param);
				
				if (resultBase == null) {
					return null;
				} else if (resultBase.length() <= 0) {
					return null;
				}

				// validate return code success or fail ? 
				JSONObject o = new JSONObject(new JSONTokener(resultBase));
				// A missing code field gives an empty string, not null, so the equals call below
				// cannot throw.
				String code = o.optString("code");
				// A failure code is returned as null and not cached, so a later call asks the
				// server again.
				if (code.equals(Constants.CODE_FAILED)) {
					return null;
				}

				// write cache 				
				if(!writeFileWithString(resultBase, f)){
					return null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				resultBase = null;
			}			
		} catch (IOException e) {
			resultBase = null;
		}

		return resultBase;
	}
	
	public String getFromUrl(Context context, String url,
			Map<String, String> param) throws MyInvokeException,
			MyServerStatusException {

		String result = HttpInvoker.post(context, url, param);
		return result;
	}
	/**
	 * With a=1 and b=2, /api becomes /api?&a=1&b=2, and collapsing ?& gives /api?a=1&b=2; a URL
	 * that already holds ? gets &a=1&b=2 appended. Null params return the URL unchanged, null
	 * values appear as null, and parameter order follows the map's key iteration.
	 */
	private String _MakeURL(String p_url, Map<String, String> params) {
		if (params != null) {
			StringBuilder url = new StringBuilder(p_url);
			if (url.indexOf("?") < 0)
				url.append('?');

			for (String name : params.keySet()) {
				url.append('&');
				url.append(name);
				url.append('=');
				url.append(String.valueOf(params.get(name)));
			}

			p_url = url.toString().replace("?&", "?");
		}

		return p_url;
	}
	
	/**
	 * 将文本写入文件
	 * 
	 * @param d
	 *            文本
	 * @param f
	 *            目标文件
	 * @return 写入成功与否标识
	 */
	public boolean writeFileWithString(String d, File f) {
		
		boolean writeStatus = false;
		// createNewFile returns false without throwing when the file exists, and the stream below
		// then overwrites it.
		try {
			f.createNewFile();
		} catch (IOException e) {
			return writeStatus;
		}

		if (f.exists()) {
			OutputStream fo = null;
			try {
				fo = new FileOutputStream(f);
				OutputStreamWriter printStream =
						new OutputStreamWriter(fo, "UTF-8");
				printStream.write(d);
				printStream.flush();
				printStream.close();
				// Reached only after write, flush and close succeed; every exception path returns
				// false.
				writeStatus = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A failed write or flush skips the close above, e.g. on a full disk.
				try {
					if (fo != null) {
						fo.close();
					}
				} catch (IOException e) {
				}
			}
		}
		
		return writeStatus;
	}
	
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}
}
