/*
 * Supplies a Comparator for BrideVelPhoto by PhotoSortMethod: name orders by photoName ascending,
 * date by modifiedDate ascending and dateOrder by modifiedDate descending, all ignoring case. The
 * constructor maps each enum value to its comparator, setSortMethog changes mSort, and
 * getComparator returns the matching entry, name by default. All three comparators place null
 * values after non-null ones.
 */
package com.bridevel.photo.selector.util;

import com.bridevel.photo.selector.bean.BrideVelPhoto;

import java.util.Comparator;
import java.util.HashMap;

public class BrideVelPhotoSortHelper {

	private HashMap<PhotoSortMethod, Comparator> mComparatorList = new HashMap<PhotoSortMethod, Comparator>();
	private boolean mFileFirst;

	public static enum PhotoSortMethod{
		name,
		date,
		dateOrder
	}
	private PhotoSortMethod mSort = PhotoSortMethod.name;

	public BrideVelPhotoSortHelper(){
		mComparatorList.put(BrideVelPhotoSortHelper.PhotoSortMethod.name, comparatorAlbumName);
		mComparatorList.put(BrideVelPhotoSortHelper.PhotoSortMethod.date, comparatorAlbumDate);
		mComparatorList.put(BrideVelPhotoSortHelper.PhotoSortMethod.dateOrder, comparatorAlbumDateOrder);
	}

	public void setSortMethog(BrideVelPhotoSortHelper.PhotoSortMethod s){
		mSort = s;
	}
	public BrideVelPhotoSortHelper.PhotoSortMethod getAlbumSortMethod(){
		return mSort;
	}
	public void setFileFirst(boolean f){
		mFileFirst = f;
	}
	public Comparator getComparator(){
		return mComparatorList.get(mSort);
	}

	private abstract class PhotoComparator implements Comparator<BrideVelPhoto> {
		@Override
		public int compare(BrideVelPhoto object1, BrideVelPhoto object2) {
			return doCompare(object1, object2);
		}

		protected abstract int doCompare(BrideVelPhoto object1, BrideVelPhoto object2);

	}
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : result < 0 ? -1 : 0;
	}

	private Comparator comparatorAlbumName = new PhotoComparator() {
		@Override
		public int doCompare(BrideVelPhoto object1, BrideVelPhoto object2) {
			int diff = 0;
			// Photos without a name sort after the named ones.
			if (object1.photoName != null && object2.photoName != null) {
				diff = object1.photoName.compareToIgnoreCase(object2.photoName);
			} else if (object1.photoName != object2.photoName) {
				diff = object1.photoName == null ? 1 : -1;
			}
			return diff;
		}
	};
	private Comparator comparatorAlbumDate = new PhotoComparator() {
		@Override
		public int doCompare(BrideVelPhoto object1, BrideVelPhoto object2) {
			int diff = 0;
			if (object1.modifiedDate != null && object2.modifiedDate != null) {
				// Dates are compared as text, not numbers: values with the same digit count order
				// chronologically, but "999" sorts after "1000".
				diff = object1.modifiedDate.compareToIgnoreCase(object2.modifiedDate);
			} else if (object1.modifiedDate != object2.modifiedDate) {
				diff = object1.modifiedDate == null ? 1 : -1;
			}
			return diff;
		}
	};
	private Comparator comparatorAlbumDateOrder = new PhotoComparator() {
		@Override
		public int doCompare(BrideVelPhoto object1, BrideVelPhoto object2) {
			int diff = 0;
			if (object2.modifiedDate != null && object1.modifiedDate != null) {
				// Operands are swapped relative to comparatorAlbumDate to give newest-first order,
				// while the null rule below is unchanged, so null dates still sort last.
				diff = object2.modifiedDate.compareToIgnoreCase(object1.modifiedDate);
			} else if (object1.modifiedDate != object2.modifiedDate) {
				diff = object1.modifiedDate == null ? 1 : -1;
			}
			return diff;
		}
	};
}
