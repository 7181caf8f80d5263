/*
 * Book model holding a name and its Lesson list, made Parcelable so it can travel in bundles and
 * intents. writeToParcel writes bookName, then a presence byte, then the list. The Parcel
 * constructor must read them back in that same order.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Book with its lessons. Nested lessons are parcelled through their own CREATOR.
 */
public class Book implements Parcelable{

	public String bookName;
	public ArrayList<Lesson> lessonList;
	
	public Book(){
	}
	
	protected Book(Parcel in) {
		bookName = in.readString();
		// The presence byte separates a null lesson list from an empty one.
		if (in.readByte() == 0x01) {
			lessonList = new ArrayList<Lesson>();
			// readList rebuilds each element by its class name, so it needs Lesson's class loader
			// to find the Lesson class.
			in.readList(lessonList, Lesson.class.getClassLoader());
		} else {
			lessonList = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookName);
		if (lessonList == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(lessonList);
		}
	}

	public static final Creator<Book> CREATOR = new Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel in) {
			return new Book(in);
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};
}
