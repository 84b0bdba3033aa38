/*
 * Holds a city name and coordinates parsed from JSON keys "city", "longitude" and "latitude".
 * initWithDict never returns null. A null object gives an empty model with both coordinates 0 and
 * city "", and missing keys get those same defaults.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationModel implements Serializable
{

    private static final long serialVersionUID = 923749646850940333L;

    public double             longitude;

    public double             latitude;

    /**
     * Starts as "" so a model built without JSON still has a non-null city.
     */
    public String             city             = "";

    public LocationModel()
    {
    }

    public static LocationModel initWithDict(JSONObject dict)
    {
        if (dict == null)
        {
            return new LocationModel();
        } else
        {
            return new LocationModel(dict);
        }
    }

    public LocationModel(JSONObject dict)
    {
        if (dict != null)
        {
            this.city = JSONUtils.getString(dict, "city", "");
            this.longitude = JSONUtils.getDouble(dict, "longitude", 0);
            this.latitude = JSONUtils.getDouble(dict, "latitude", 0);

        }

    }
}
