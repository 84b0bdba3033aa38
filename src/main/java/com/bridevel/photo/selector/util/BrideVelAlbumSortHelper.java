/*
 * Supplies a Comparator for BrideVelAlbum chosen by the current AlbumSortMethod: name compares
 * mName case-insensitively and size compares mCount, both ascending. The constructor registers one
 * comparator per enum value in a map, and getComparator looks up the entry for mSort, which
 * defaults to name.
 */
package com.bridevel.photo.selector.util;

import com.bridevel.photo.selector.bean.BrideVelAlbum;

import java.util.Comparator;
import java.util.HashMap;

public class BrideVelAlbumSortHelper {


	private HashMap<AlbumSortMethod, Comparator> mComparatorList = new HashMap<AlbumSortMethod, Comparator>();
	private boolean mFileFirst;

	public static enum AlbumSortMethod{
		name,
		size
	}
	private BrideVelAlbumSortHelper.AlbumSortMethod mSort = BrideVelAlbumSortHelper.AlbumSortMethod.name;

	public BrideVelAlbumSortHelper(){
		mComparatorList.put(BrideVelAlbumSortHelper.AlbumSortMethod.name, comparatorAlbumName);
		mComparatorList.put(BrideVelAlbumSortHelper.AlbumSortMethod.size, comparatorAlbumSize);
	}

	public void setSortMethog(BrideVelAlbumSortHelper.AlbumSortMethod s){
		mSort = s;
	}
	public BrideVelAlbumSortHelper.AlbumSortMethod getAlbumSortMethod(){
		return mSort;
	}
	public void setFileFirst(boolean f){
		mFileFirst = f;
	}
	public Comparator getComparator(){
		return mComparatorList.get(mSort);
	}

	private abstract class AlbumComparator implements Comparator<BrideVelAlbum> {
		public int compare(BrideVelAlbum object1, BrideVelAlbum object2) {
			return doCompare(object1, object2);
		}

		protected abstract int doCompare(BrideVelAlbum object1, BrideVelAlbum object2);

	}
	/**
	 * Collapses a long difference to -1, 0 or 1; e.g. counts 5 and 12 give -7, returned as -1.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : result < 0 ? -1 : 0;
	}


	private Comparator<BrideVelAlbum> comparatorAlbumName = new AlbumComparator() {
		@Override
		public int doCompare(BrideVelAlbum object1, BrideVelAlbum object2) {

			int diff = 0;
			// Null names sort before non-null ones and two nulls compare equal, so unnamed albums
			// come first in ascending order.
			if ((object1.mName == null) && (object2.mName != null)) diff = -1;
			else if ((object1.mName != null) && (object2.mName== null)) diff = 1;
			else if ((object1.mName == null) && (object2.mName == null)) diff = 0;
			else diff = object1.mName.compareToIgnoreCase(object2.mName);
			return diff;
		}
	};
	private Comparator<BrideVelAlbum> comparatorAlbumSize = new AlbumComparator() {
		@Override
		public int doCompare(BrideVelAlbum object1, BrideVelAlbum object2) {
			// Ascending by photo count; only the sign of the difference is kept.
			return longToCompareInt(object1.mCount- object2.mCount);
		}
	};
}
