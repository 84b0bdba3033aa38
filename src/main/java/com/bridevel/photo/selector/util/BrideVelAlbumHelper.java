/*
 * Groups every image in the device's external MediaStore into albums, one BrideVelAlbum per bucket
 * id. init must run first to supply the ContentResolver and the SelectorPhotoManager. getAlbum
 * then walks the query cursor, builds one BrideVelPhoto per row, marks it selected when the
 * manager reports its path as selected, and returns the albums in HashMap iteration order, which
 * is unspecified.
 */
package com.bridevel.photo.selector.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.bridevel.photo.selector.activity.SelectorPhotoManager;
import com.bridevel.photo.selector.bean.BrideVelAlbum;
import com.bridevel.photo.selector.bean.BrideVelPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrideVelAlbumHelper {

	/**
	 * Set by init; getAlbum dereferences it, so calling getAlbum before init throws a
	 * NullPointerException.
	 */
	ContentResolver mContentResolver;
	SelectorPhotoManager mManager;

	public void init(Context context, SelectorPhotoManager manager) {
		mContentResolver = context.getContentResolver();
		mManager = manager;
	}

	public List<BrideVelAlbum> getAlbum(){

		List<BrideVelAlbum> data = new ArrayList<BrideVelAlbum>();

		HashMap<String, BrideVelAlbum> bucketList = new HashMap<String, BrideVelAlbum>();
		String[] IMAGE_PROJECTION = {ImageColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.PICASA_ID, ImageColumns.DATA,
				ImageColumns.DISPLAY_NAME, ImageColumns.TITLE, ImageColumns.SIZE, ImageColumns.BUCKET_DISPLAY_NAME,
				ImageColumns.DATE_MODIFIED};
		// No selection or sort order is passed, so every image row comes back in the provider's
		// default order, and photos inside an album keep that row order.
		Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null);
		// A null cursor yields an empty list instead of an exception.
		if(cursor == null){
			data = new ArrayList<BrideVelAlbum>();
			return data;
		}
		final int count = cursor.getCount();

		// moveToFirst returns false on an empty result, which skips the loop and still returns an
		// empty list.
		if (cursor.moveToFirst()) {
			do {
				int _id = cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));
				String size = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.SIZE));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME));

				String modifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED));

				String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME));
				String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_ID));
				// Rows sharing a bucket id accumulate into one album; e.g. three rows with the
				// same bucket id give one album whose mCount rises by three and whose list gains
				// three photos.
				BrideVelAlbum bucket = bucketList.get(bucketId);
				// The first row of a bucket creates the album and fixes its name from that row's
				// BUCKET_DISPLAY_NAME.
				if (bucketList.get(bucketId) == null) {
					bucket = new BrideVelAlbum();
					bucket.mName = bucketName;
					bucket.mCount = bucket.mCount + 1;
					BrideVelPhoto photo = new BrideVelPhoto();
					photo.photoID = _id;
					photo.photoName = name;
					photo.photoPath = path;
					photo.modifiedDate = modifiedDate;
					// Selection comes from the manager by path, so a path it already holds shows
					// as selected after albums are rebuilt.
					if(mManager.isPhotoSelected(photo.photoPath)){
						photo.isSelected = true;
					}
					bucket.mPhotoList.add(photo);
					bucketList.put(bucketId, bucket);
				} else {
					bucket.mCount = bucket.mCount + 1;
					BrideVelPhoto photo = new BrideVelPhoto();
					photo.photoID = _id;
					photo.photoName = name;
					photo.photoPath = path;
					photo.modifiedDate = modifiedDate;
					if(mManager.isPhotoSelected(photo.photoPath)){
						photo.isSelected = true;
					}
					bucket.mPhotoList.add(photo);

				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		cursor = null;

		// Copies the map's values out in hash order, so callers that need a stable order must sort
		// the list, e.g. with BrideVelAlbumSortHelper's comparator.
		Iterator<Map.Entry<String, BrideVelAlbum>> itr = bucketList.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, BrideVelAlbum> entry = (Map.Entry<String, BrideVelAlbum>) itr.next();
			data.add(entry.getValue());
		}

		return data;
	}
}
