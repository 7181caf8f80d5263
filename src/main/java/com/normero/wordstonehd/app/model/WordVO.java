package com.normero.wordstonehd.app.model;

/**
 * One word entry. star is a string code, not a count of stars.
 */
public class WordVO {

	
	public String wordID;//"单词ID",
	public String word;//"单词",
	public String meaning;//"词义",
	public String voiceUrl;//"发音地址",
	public String imgUrl;//"单词图片地址",
	public String star;//"单词星级；0=加一颗星；1=加二颗星；2=加三颗星；3=删除这颗星"
}
