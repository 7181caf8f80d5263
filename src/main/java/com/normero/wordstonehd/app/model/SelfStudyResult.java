/*
 * Response with status fields and a list of SelfStudyItem lessons.
 */
package com.normero.wordstonehd.app.model;

import java.util.List;

public class SelfStudyResult extends BaseModel {

	public List<SelfStudyItem> lessonList;
}
