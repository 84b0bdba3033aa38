/*
 * Data holder for one album: its photos, display name, photo count and a selection flag.
 */
package com.bridevel.photo.selector.bean;

import java.util.ArrayList;
import java.util.List;

public class BrideVelAlbum {
    public List<BrideVelPhoto> mPhotoList = new ArrayList<>();
    public String mName = "";
    public int mCount = 0;
    public boolean hasSelectedPic = true;
}
