/*
 * Builds the update-check result from the response's data object: the update flag from the top
 * level, and the download URL, description and version name from the nested downInfo object. When
 * downInfo is absent those three fields stay null. It is Serializable, so instances can be passed
 * in bundles or intents.
 */
package com.brinedor.girls.update;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateModel implements Serializable {

    private static final long serialVersionUID = 7070565656998033302L;

    public boolean isUpdate;
    public String lastestVersionName;
    public String updateUrl;
    public String updateDetails;


    public UpdateModel(JSONObject dict) {

        isUpdate = JSONUtils.getBoolean(dict, "isUpdate", false);
        JSONObject updateInfo = JSONUtils.getJSONObject(dict, "downInfo", null);
        isUpdate = JSONUtils.getBoolean(dict, "isUpdate", false);

        if (updateInfo != null) {
            updateUrl = JSONUtils.getString(updateInfo, "down_url", null);
            updateDetails = JSONUtils.getString(updateInfo, "desc", null);
            lastestVersionName = JSONUtils.getString(updateInfo, "version", null);
        }
    }

}
