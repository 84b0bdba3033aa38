/*
 * A plain data holder that extends TResInfo with the paths of a nine-piece border's eight images,
 * four inner values and a line draw mode. The fields are public and also have setters, so code can
 * fill a border either way.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import com.calmedex.model.res.TResInfo;

/**
 * A nine-piece border: four corner images, four edge images, and the insets of the area the
 * photo fills. Asset borders hold asset paths, downloaded ones file names inside folderName.
 */
public class TBorderRes extends TResInfo {

    /**
     * Names two ways of drawing a border's edge lines: repeating the edge image or stretching it.
     */
    public enum LineDrawMode {
        TILE, SCALE
    }

    /**
     * For an asset border each holds an asset path; for a downloaded one, a file name that is
     * resolved inside folderName.
     */
    public String bottomUri;
    public String topUri;
    public String leftUri;
    public String rightUri;
    public String leftTopCornorUri;
    public String rightTopCornorUri;
    public String leftBottomCornorUri;
    public String rightBottomCornorUri;

    /**
     * The pixel values innerPx, innerPx2, innerPy and innerPy2 are stored as given; nothing here
     * checks or uses them.
     */
    public int innerPx;
    public int innerPx2;
    public int innerPy;
    public int innerPy2;

    /**
     * TILE unless setLineDrawMode sets another mode.
     */
    private LineDrawMode lineDrawMode = LineDrawMode.TILE;

    public void setLineDrawMode(LineDrawMode lineDrawMode) {
        this.lineDrawMode = lineDrawMode;
    }

    public String getTopUri() {
        return topUri;
    }

    public void setTopUri(String topUri) {
        this.topUri = topUri;
    }

    public void setBottomUri(String bottomUri) {
        this.bottomUri = bottomUri;
    }

    public String getLeftUri() {
        return leftUri;
    }

    public void setLeftUri(String leftUri) {
        this.leftUri = leftUri;
    }

    public String getRightUri() {
        return rightUri;
    }

    public void setRightUri(String rightUri) {
        this.rightUri = rightUri;
    }

    public String getLeftTopCornorUri() {
        return leftTopCornorUri;
    }

    public void setLeftTopCornorUri(String leftTopCornorUri) {
        this.leftTopCornorUri = leftTopCornorUri;
    }

    public String getRightTopCornorUri() {
        return rightTopCornorUri;
    }

    public void setRightTopCornorUri(String rightTopCornorUri) {
        this.rightTopCornorUri = rightTopCornorUri;
    }

    public String getLeftBottomCornorUri() {
        return leftBottomCornorUri;
    }

    public void setLeftBottomCornorUri(String leftBottomCornorUri) {
        this.leftBottomCornorUri = leftBottomCornorUri;
    }

    public String getRightBottomCornorUri() {
        return rightBottomCornorUri;
    }

    public void setRightBottomCornorUri(String rightBottomCornorUri) {
        this.rightBottomCornorUri = rightBottomCornorUri;
    }

    public void setInnerPx(int innerPx) {
        this.innerPx = innerPx;
    }

    public void setInnerPy(int innerPy) {
        this.innerPy = innerPy;
    }

    public void setInnerPx2(int innerPx2) {
        this.innerPx2 = innerPx2;
    }

    public void setInnerPy2(int innerPy2) {
        this.innerPy2 = innerPy2;
    }
}
