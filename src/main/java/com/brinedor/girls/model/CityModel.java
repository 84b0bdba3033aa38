/*
 * Serializable city with an integer ID and a name, built through createWithDict.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CityModel implements Serializable {


    private static final long serialVersionUID = 9185067048612522537L;

    public int cityID;
	public String cityName;


    public static CityModel createWithDict(JSONObject object){
        CityModel model = null;

        // A non-null model is always returned. A null object gives cityID 0 and cityName null,
        // while an object with missing keys gives cityID 0 and cityName "".
        if(object!=null){
            model =new CityModel();
            model.cityID = JSONUtils.getInt(object, "id", 0);
            model.cityName = JSONUtils.getString(object,"name", "");
        }else{
            model = new CityModel();
        }
        return model;
    }
}
