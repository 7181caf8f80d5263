/*
 * Teacher-assigned task with id, name, word count, status and a nested list of study modes, made
 * Parcelable for passing between components. writeToParcel and the Parcel constructor must keep
 * the same field order, and a presence byte comes before the optional mode list.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TeacherTask implements Parcelable{
	public String taskId; 
	public String taskName; 
	public ArrayList<StudyMode> modeList;
	public String wordNum;
	public String status;
	
	public TeacherTask(){
	}
	
	public TeacherTask(Parcel in) {
		taskId = in.readString();
		taskName = in.readString();
		wordNum = in.readString();
		status = in.readString();
		// Byte 0x01 means a list follows; 0x00 restores null rather than an empty list.
		if (in.readByte() == 0x01) {
			modeList = new ArrayList<StudyMode>();
			in.readList(modeList, StudyMode.class.getClassLoader());
		} else {
			modeList = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(taskName);
		dest.writeString(wordNum);
		dest.writeString(status);
		if (modeList == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(modeList);
		}
	}
	
	public static final Creator<TeacherTask> CREATOR = new Creator<TeacherTask>() {
		@Override
		public TeacherTask createFromParcel(Parcel in) {
			return new TeacherTask(in);
		}

		@Override
		public TeacherTask[] newArray(int size) {
			return new TeacherTask[size];
		}
	};
}
