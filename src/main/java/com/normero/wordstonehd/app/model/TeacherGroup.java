/*
 * Teacher entry with id, name and a checked flag, Parcelable so it can be passed between
 * components.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherGroup implements Parcelable{
	public long teacherId; 
	public String teacherName;
	/**
	 * Selection flag starting at 0; it is parcelled as an int, so a restored entry keeps its
	 * state.
	 */
	public int checked = 0;
	
	public TeacherGroup(){
	}
	
	/**
	 * The read order long, string, int must mirror writeToParcel.
	 */
	protected TeacherGroup(Parcel in) {
		teacherId = in.readLong();
		teacherName = in.readString();
		checked = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(teacherId);
		dest.writeString(teacherName);
		dest.writeInt(checked);
	}

	public static final Creator<TeacherGroup> CREATOR = new Creator<TeacherGroup>() {
		@Override
		public TeacherGroup createFromParcel(Parcel in) {
			return new TeacherGroup(in);
		}

		@Override
		public TeacherGroup[] newArray(int size) {
			return new TeacherGroup[size];
		}
	};
}
