/*
 * Groups a teacher's tasks under a study group, with teacher and group ids and names. It makes the
 * whole tree Parcelable by nesting TeacherTask parcels. Fields go out and come back in the order
 * group id, group name, teacher id, teacher name, then the optional task list.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TeacherTaskGroup implements Parcelable{
	public String teacherId; 
	public String teacherName;
	public ArrayList<TeacherTask> taskList;
	/**
	 * Not part of the parcel, so a restored group has the initial value 0.
	 */
	public int isOn = 0;
	public String groupName;
	public String groupId;
	
	public TeacherTaskGroup(){
	}
	
	protected TeacherTaskGroup(Parcel in) {
		groupId = in.readString();
		groupName = in.readString();
		teacherId = in.readString();
		teacherName = in.readString();
		if (in.readByte() == 0x01) {
			taskList = new ArrayList<TeacherTask>();
			in.readList(taskList, TeacherTask.class.getClassLoader());
		} else {
			taskList = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeString(teacherId);
		dest.writeString(teacherName);
		if (taskList == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(taskList);
		}
	}
	
	public static final Creator<TeacherTaskGroup> CREATOR = new Creator<TeacherTaskGroup>() {
		@Override
		public TeacherTaskGroup createFromParcel(Parcel in) {
			return new TeacherTaskGroup(in);
		}

		@Override
		public TeacherTaskGroup[] newArray(int size) {
			return new TeacherTaskGroup[size];
		}
	};
}
