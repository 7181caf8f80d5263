/*
 * Response carrying the shared status fields plus a list of WordVO entries.
 */
package com.normero.wordstonehd.app.model;

import java.util.List;

public class MyWordsResult extends BaseModel {

	public List<WordVO> wordList;
}
