/*
 * Response holding status fields and a list of TeacherGroup entries.
 */
package com.normero.wordstonehd.app.model;

import java.util.List;

public class TeacherGroupResult extends BaseModel {

	public List<TeacherGroup> teacherList;
}
