/*
 * Video attachment read from JSON after the AttachmentModel constructor: "pic" fills photoURL and
 * "video_url" fills videoURL, both defaulting to empty strings.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import org.json.JSONObject;

public class VideoModel extends AttachmentModel
{
	private static final long serialVersionUID = 7808371434786564243L;

	public String photoURL;
	public String videoURL;

    public VideoModel() {}

	public VideoModel(JSONObject dict) {
		super(dict);

        if (dict != null) {
            photoURL=JSONUtils.getString(dict, "pic", "");
            videoURL =JSONUtils.getString(dict, "video_url", "");
        }
	}

	/**
	 * Returns null, not an empty model, for a null dict.
	 */
	public static VideoModel initWithDict(JSONObject dict) {
		return dict == null ? null : new VideoModel(dict);
	}

}
