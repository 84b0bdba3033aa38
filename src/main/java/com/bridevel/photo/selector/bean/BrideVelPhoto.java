package com.bridevel.photo.selector.bean;

import java.io.Serializable;

/**
 * One image row of MediaStore. modifiedDate is DATE_MODIFIED as text (seconds).
 */
public class BrideVelPhoto implements Serializable {
    public int photoID;
    public String photoName;
    public String photoPath;
    public String modifiedDate;
    public boolean isSelected;
}
