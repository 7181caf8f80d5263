/*
 * Word model made Parcelable so words can be passed in bundles and intents; its four string fields
 * are written and read in one fixed order.
 */
package com.normero.wordstonehd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One word of a word list. Pictures and voices live at BASE_RESOURCE_URL + wordId + "/" + file name.
 */
public class Word implements Parcelable{

	public String wordId;//单词ID
	public String word;//单词
	public String picName;//图片文件名
	public String voiceName;//音频文件名
	
	public Word(){
	}
	
	/**
	 * Reads the four strings in the order writeToParcel writes them.
	 */
	protected Word(Parcel in) {
		wordId = in.readString();
		word = in.readString();
		picName = in.readString();
		voiceName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString also carries null, so a word with no picture or voice file keeps a null name
	 * after the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wordId);
		dest.writeString(word);
		dest.writeString(picName);
		dest.writeString(voiceName);
	}

	/**
	 * Parcelable needs this public static CREATOR; Parcel calls it to rebuild a Word or to
	 * allocate an array of them.
	 */
	public static final Creator<Word> CREATOR = new Creator<Word>() {
		@Override
		public Word createFromParcel(Parcel in) {
			return new Word(in);
		}

		@Override
		public Word[] newArray(int size) {
			return new Word[size];
		}
	};
}
