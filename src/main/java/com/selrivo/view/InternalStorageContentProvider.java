/*
 * Exposes one fixed file in the app's files directory, so another app given CONTENT_URI can write
 * a photo there. onCreate makes sure the file exists, and openFile hands out a descriptor to it.
 * The query, insert, update and delete operations do nothing.
 */
package com.selrivo.view;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Gives the camera app a place to write the photo (CONTENT_URI) when there is no external
 * storage: one file in the app's private files directory, opened read-write for the caller.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.calvatec.xkanjkan.internalstorage";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	public static final String TEMP_PHOTO_FILE_NAME = "yisheng_temp.jpg";	// the file the screens read (getFilesDir()/yisheng_temp.jpg)

	@Override
	public boolean onCreate() {
		try {
			// Created at provider startup so that openFile finds the file.
			File mFile = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
			if (!mFile.exists()) {
				mFile.createNewFile();
				// Observers are notified only when the file is newly made.
				getContext().getContentResolver().notifyChange(CONTENT_URI, null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Returning false reports that the provider did not start.
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG.
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		if (f.exists()) {
			// The URI's path and the mode argument are not consulted; every request gets this file
			// opened read-write.
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
		}
		throw new FileNotFoundException(uri.getPath());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Reports zero affected rows.
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
