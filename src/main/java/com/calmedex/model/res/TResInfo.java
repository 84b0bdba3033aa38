package com.calmedex.model.res;

/**
 * Common description of a downloadable or bundled material. Plain fields so Gson can archive it.
 */
public class TResInfo {
    public int resId;
    public String name;
    public String icon;
    public String previewUrl;
    public String zipUrl;
    /**
     * Folder of an unpacked download under the material's cache root; empty for asset materials.
     */
    public String folderName;
    public int price;
    public int useCount;
    public String otherAppStoreId;
    /**
     * Kept at the head of the material list.
     */
    public boolean bRetainFirst;
    public long downloadTime;
    public long expiredTime;
    public boolean isDownloading;
    /**
     * A downloadable material the app ships an entry for; it stays out of the online library list.
     */
    public boolean isLocalOnlineRes;

    private EResType resType = EResType.ASSET;
    private String shareTag;

    public EResType getResType() {
        return resType;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isShouldFirst() {
        return bRetainFirst;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }
}
