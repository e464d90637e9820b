/*
 * Content provider whose only working method is openFile. It hands out a descriptor for
 * getFilesDir()/HelperUI.tmp_camera for any Uri it is asked about, so a camera given CONTENT_URI
 * as its output writes into app-private storage. query, insert, delete and update return null or
 * 0.
 */
package com.bradano.multishotphotoart;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera app write its picture into getFilesDir()/HelperUI.tmp_camera when external
 * storage is not mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradano.multishotphotoart.internal/");
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = new File(getContext().getFilesDir(), HelperUI.tmp_camera);
		// The mode string, such as "w" from the camera side, becomes ParcelFileDescriptor flags;
		// the uri argument plays no part in choosing the file.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
