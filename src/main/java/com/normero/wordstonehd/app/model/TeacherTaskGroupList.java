/*
 * Response with status fields and an ArrayList of TeacherTaskGroup entries.
 */
package com.normero.wordstonehd.app.model;

import java.util.ArrayList;

public class TeacherTaskGroupList extends BaseModel {
	public ArrayList<TeacherTaskGroup> groupList;
}
