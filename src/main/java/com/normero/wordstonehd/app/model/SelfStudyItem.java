/*
 * Holds one self-study lesson's id, name, category and book, and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes the four strings and the Parcel
 * constructor reads them back in the same order, which CREATOR relies on.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfStudyItem implements Parcelable{

	public String lessonId;
	public String lessonName;
	public String categoryName;
	public String bookName;
	
	public SelfStudyItem(){
	}
	
	protected SelfStudyItem(Parcel in) {
		lessonId = in.readString();
		lessonName = in.readString();
		categoryName = in.readString();
		bookName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lessonId);
		dest.writeString(lessonName);
		dest.writeString(categoryName);
		dest.writeString(bookName);
	}

	public static final Creator<SelfStudyItem> CREATOR = new Creator<SelfStudyItem>() {
		@Override
		public SelfStudyItem createFromParcel(Parcel in) {
			return new SelfStudyItem(in);
		}

		@Override
		public SelfStudyItem[] newArray(int size) {
			return new SelfStudyItem[size];
		}
	};
}
