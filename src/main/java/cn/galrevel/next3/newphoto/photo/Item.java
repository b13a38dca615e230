/*
 * Parcelable value that wraps one image file path so it can travel in Intent extras. writeToParcel
 * writes the path and the Parcel constructor reads it back. toString returns the path itself.
 */
package cn.galrevel.next3.newphoto.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of the album screen: the path of its file.
 */
public class Item implements Parcelable {

	private final String photoPath;

	public Item(String photoPath) {
		this.photoPath = photoPath;
	}

	protected Item(Parcel in) {
		// Must read in the same order that writeToParcel writes. Here that is a single string.
		photoPath = in.readString();
	}

	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	@Override
	public String toString() {
		return photoPath;
	}
}
