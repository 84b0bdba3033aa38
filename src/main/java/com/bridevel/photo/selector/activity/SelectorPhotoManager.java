/*
 * Holds one shared selection state: a list of chosen photo paths capped at MAX_PHOTO_SELETOR, and
 * an album list supplied by the caller. getInstance creates the instance lazily. destory drops it,
 * so the next getInstance starts with an empty path list and no albums.
 */
package com.bridevel.photo.selector.activity;

import com.bridevel.photo.selector.bean.BrideVelAlbum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectorPhotoManager {
    private static SelectorPhotoManager instance = null;
    public static final String INTENT_KEY_SELECTED_PHOTO_LIST = "INTENT_KEY_SELECTED_PHOTO_LIST";
    public static final String INTENT_KEY_MAX_PHOTO_NUM = "INTENT_KEY_MAX_PHOTO_NUM";
    /**
     * Static, so a new cap applies to every caller at once; add checks it on each call, while
     * setPhotoList and addAll do not.
     */
    public static int MAX_PHOTO_SELETOR = 3;
    public int currentPhotoNum = 0;
    private List<String> mPathList = new ArrayList<>();
    private List<BrideVelAlbum> globalAblum;

    private SelectorPhotoManager() {
    }

    public static SelectorPhotoManager getInstance() {
        if (instance == null) {
            instance = new SelectorPhotoManager();
        }
        return instance;
    }

    public void destory() {
        instance = null;
    }

    /**
     * Returns false once the list holds MAX_PHOTO_SELETOR paths: with a cap of 3 and three paths
     * stored, a fourth add is refused. Duplicate paths are accepted.
     */
    public boolean add(String photo) {
        if (this.mPathList == null || this.mPathList.size() >= MAX_PHOTO_SELETOR) {
            return false;
        }
        this.mPathList.add(photo);
        return true;
    }

    /**
     * Removes only the first matching path; when nothing matches, temp stays null and remove(null)
     * leaves a list without null entries unchanged.
     */
    public void remove(String photo) {
        String temp = null;
        if (this.mPathList != null && photo != null) {
            Iterator<String> iterator = this.mPathList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String path = iterator.next();
                if (photo.equals(path)) {
                    temp = photo;
                    break;
                }
            }
        }
        this.mPathList.remove(temp);
    }

    public List<String> getData() {
        return this.mPathList;
    }

    /**
     * Keeps the given list by reference, so later add and remove calls change the caller's list; a
     * null list is ignored.
     */
    public void setPhotoList(List<String> list) {
        if (list != null) {
            this.mPathList = list;
        }
    }

    public void addAll(List<String> list) {
        this.mPathList.addAll(list);
    }

    public void initAlbumList(List<BrideVelAlbum> ablums) {
        this.globalAblum = ablums;
    }

    /**
     * Returns null before initAlbumList; otherwise the position must be a valid index of that
     * list.
     */
    public BrideVelAlbum getAlbumByPosition(int ablumPostion) {
        if (this.globalAblum != null) {
            return this.globalAblum.get(ablumPostion);
        }
        return null;
    }

    public boolean isPhotoSelected(String path) {
        boolean isSelected = false;
        if (path != null) {
            Iterator<String> iterator = this.mPathList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String photo = iterator.next();
                if (path.equals(photo)) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }
}
