package com.normero.wordstonehd.app.model;

/**
 * Plain holder for one apply record; every field, including handleState, is a string.
 */
public class ApplyRecord {
	
	public String applyTime;//"申请时间",
	public String teacherName;//"申请老师名字",
	public String applyReason;//"申请理由",
	public String handleState;//"申请处理状态；1=通过；2=不通过；",
	public String handleTime;//"处理时间",
	public String replyInfo;//"申请回复",	

}
