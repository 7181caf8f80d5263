/*
 * Plain holder for a study group's name and id and its teacher.
 */
package com.normero.wordstonehd.app.model;

public class StudyGroupItem {
	public String groupName; 
	public long groupId; 
	public String teacherName;
	public long teacherId;
}
