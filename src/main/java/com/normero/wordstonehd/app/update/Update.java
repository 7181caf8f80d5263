package com.normero.wordstonehd.app.update;

/**
 * Update description. vcode is a string, so parse it before any numeric comparison.
 */
public class Update {

	public static final String UTF8 = "UTF-8";
	
	public String url; // 升级安装包下载路径
	public String note; // 升级内容
	public String date; // 升级时间
	public String vcode; // 版本代码
	public String vname; // 版本名称
}
