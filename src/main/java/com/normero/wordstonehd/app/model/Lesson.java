/*
 * Lesson model of an id, a name and a selection state, made Parcelable so the state survives being
 * passed between screens. The constructor reads the two strings and the int in exactly the order
 * writeToParcel writes them.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lesson of a book, with its selection state carried through a Parcel.
 */
public class Lesson implements Parcelable{

	public String lessonId;
	public String lessonName;
	/**
	 * 0 not chosen, 1 already among my lessons, 2 ticked now.
	 */
	public int isSelected = 0;
	
	public Lesson(){
	}
	
	protected Lesson(Parcel in) {
		lessonId = in.readString();
		lessonName = in.readString();
		isSelected = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lessonId);
		dest.writeString(lessonName);
		dest.writeInt(isSelected);
	}

	/**
	 * Parcel uses this CREATOR when Book's readList rebuilds each Lesson.
	 */
	public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
		@Override
		public Lesson createFromParcel(Parcel in) {
			return new Lesson(in);
		}

		@Override
		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};
}
