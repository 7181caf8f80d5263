/*
 * Response holding status fields and an ArrayList of Word entries.
 */
package com.normero.wordstonehd.app.model;

import java.util.ArrayList;

public class WordListResult extends BaseModel {

	public ArrayList<Word> wordList;
}
