/*
 * Carries one study mode's id, name, code and right and error counts, all as strings. It is
 * Parcelable so TeacherTask can nest a list of them in its own parcel.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyMode implements Parcelable{
	
	/**
	 * modeId : 101,
	 * modeName : 助记学习,
	 * modeCode : 10,
	 * rightNum : 10,
	 * errorNum : 10
	 */
	
	
	public String modeId;
	public String modeName;
	public String modeCode;
	public String rightNum;
	public String errorNum;
	
	/**
	 * Reads the five strings in exactly the order writeToParcel writes them; changing one method
	 * without the other shifts every later field.
	 */
	public StudyMode(Parcel in) {
		modeId = in.readString();
		modeName = in.readString();
		modeCode = in.readString();
		rightNum = in.readString();
		errorNum = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(modeId);
		dest.writeString(modeName);
		dest.writeString(modeCode);
		dest.writeString(rightNum);
		dest.writeString(errorNum);
	}

	public static final Creator<StudyMode> CREATOR = new Creator<StudyMode>() {
		@Override
		public StudyMode createFromParcel(Parcel in) {
			return new StudyMode(in);
		}

		@Override
		public StudyMode[] newArray(int size) {
			return new StudyMode[size];
		}
	};

	public StudyMode() {
	}
}
