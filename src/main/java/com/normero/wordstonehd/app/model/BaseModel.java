/*
 * Status code and message fields inherited by the response models here.
 */
package com.normero.wordstonehd.app.model;

public class BaseModel {	
	
	public String code;//"0:参数错误|其他:成功",
	public String msg;
}
