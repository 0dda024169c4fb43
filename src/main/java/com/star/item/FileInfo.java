package com.star.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attached file of a form or post: the local path, its kind ("image" ...) and, once uploaded,
 * its URL. Parcelable, as the lists of files are handed between screens and kept across a restart
 * of the screen.
 */
public class FileInfo implements Parcelable {

	public String filePath = "";
	public String fileType = "";
	public String fileUrl = "";

	public FileInfo() {
	}

	private FileInfo(Parcel in) {
		filePath = in.readString();
		fileType = in.readString();
		fileUrl = in.readString();
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeString(fileType);
		dest.writeString(fileUrl);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel in) {
			return new FileInfo(in);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
