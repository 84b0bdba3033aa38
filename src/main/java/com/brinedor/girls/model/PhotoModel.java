/*
 * An attachment whose photoURL is the first entry of the JSON "pics" list. If "pics" is missing or
 * empty, photoURL stays null. If the first entry is null, photoURL becomes "".
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

public class PhotoModel extends AttachmentModel
{
    private static final long serialVersionUID = -8959519032729864360L;
    public String             photoURL;

    public static PhotoModel initWithDict(JSONObject dict)
    {
        if (dict == null)
            return null;
        return new PhotoModel(dict);
    }

    public PhotoModel()
    {
    }

    public PhotoModel(JSONObject dict)
    {
        super(dict);
        if (dict != null)
        {
            List<String> pics = JSONUtils.getStringList(dict, "pics", null);
            if (pics != null && pics.size() > 0)
                this.photoURL = pics.get(0) == null ? "" : pics.get(0);

        }
    }

}
