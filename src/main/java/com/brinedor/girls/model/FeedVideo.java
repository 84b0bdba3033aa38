/*
 * Holds a video's address, poster image, dimensions, duration and file size as read from a JSON
 * object; numbers default to 0 and strings to null when a key is missing.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedVideo implements Serializable {
    private static final long serialVersionUID = -4298183206447094578L;

    public String url; //视频地址
    public String thumb; //海报图地址
    public long width; //视频尺寸宽度
    public long height; //视频尺寸高度
    public long duration; //视频时长
    public long filesize; //视频大小

    public static FeedVideo initWithDict(JSONObject dict) {
        if (dict == null) {
            return null;
        }
        return new FeedVideo(dict);
    }

    /**
     * Private, so initWithDict, which returns null for a null dict, is the only way to build one.
     */
    private FeedVideo(JSONObject dict) {
        this.url = JSONUtils.getString(dict, "url", null);
        this.thumb = JSONUtils.getString(dict, "thumb_img", null);
        this.width = JSONUtils.getLong(dict, "width", 0);
        this.height = JSONUtils.getLong(dict, "height", 0);
        this.duration = JSONUtils.getLong(dict, "duration", 0);
        this.filesize = JSONUtils.getLong(dict, "size", 0);
    }
}
