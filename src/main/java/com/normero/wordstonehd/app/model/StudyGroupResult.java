/*
 * Response carrying status fields plus a list of StudyGroupItem groups.
 */
package com.normero.wordstonehd.app.model;

import java.util.List;

public class StudyGroupResult extends BaseModel {
	public List<StudyGroupItem> groupList;

}
