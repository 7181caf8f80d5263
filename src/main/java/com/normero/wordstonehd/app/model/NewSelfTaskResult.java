/*
 * Response holding status fields and an ArrayList of Category entries.
 */
package com.normero.wordstonehd.app.model;

import java.util.ArrayList;

public class NewSelfTaskResult extends BaseModel {
	
	public ArrayList<Category> categoryList;
	
}
