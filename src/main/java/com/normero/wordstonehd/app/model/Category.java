/*
 * Category model holding a name, a selection flag and its Book list, made Parcelable. Fields are
 * written as name, isOn, presence byte, books, and read back in that order. Each Book in turn
 * writes its lessons, so one Category parcel carries the whole category, book and lesson tree.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Category with its books. isOn equal to 1 marks the category chosen in the menu.
 */
public class Category implements Parcelable{

	public String categoryName;
	public ArrayList<Book> bookList;
	/**
	 * Defaults to 0, so a new Category starts unmarked until something sets it to 1.
	 */
	public int isOn = 0;
	
	public Category(){
	}
	
	protected Category(Parcel in) {
		categoryName = in.readString();
		isOn = in.readInt();
		// The presence byte separates a null book list from an empty one.
		if (in.readByte() == 0x01) {
			bookList = new ArrayList<Book>();
			// Book's class loader lets readList find the Book class for each element.
			in.readList(bookList, Book.class.getClassLoader());
		} else {
			bookList = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryName);
		dest.writeInt(isOn);
		if (bookList == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(bookList);
		}
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
