/*
 * Serves plugin installer packages from the app's private files directory to other apps as
 * read-only content URIs. getUri builds the URI: the authority is the package name plus
 * ".plugins", and the path is the encoded file name. openFile turns such a URI back into a file
 * directly under getFilesDir(). The query, insert, delete and update methods do nothing.
 */
package com.symebex.uppay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把取到应用私有目录的插件安装包以只读的content://交给系统安装程序（只认files目录下的文件名）
 */
public class PluginFileProvider extends ContentProvider {

	public static Uri getUri(Context context, String fileName) {
		return Uri.parse("content://" + context.getPackageName() + ".plugins/" + Uri.encode(fileName));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored, and the file is always opened read-only. A name with no
		// file behind it makes ParcelFileDescriptor.open throw FileNotFoundException.
		File file = new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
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
