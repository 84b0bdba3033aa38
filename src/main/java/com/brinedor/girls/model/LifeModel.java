/*
 * Builds a life-channel item on top of BaseModel: text, images, city, location, store name,
 * creation time and remarks. Both factories return null for null input. The JSON constructor hands
 * the object to BaseModel first, then fills its own fields, using "" for missing strings and null
 * for a missing remark array or image list. The no-argument constructor leaves every field unset.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeModel extends BaseModel
{
    private static final String TAG = "LifeModel";
    private static final long serialVersionUID = -7592880659621110941L;
    // 标题
    public String title;
    // 摘要
    public String desc;
    // 内容
    public String body;
    public String thumb;
    public String pic;
    public CityModel cityModel;
    // LocationModel 地址
    public LocationModel locationModel;
    // storeName 内容
    public String storeName;
    // date创建日期
    public double date;
    // remark" : 评论
    public JSONArray remark;

    // imgList 图片
    public List<String> imgList;

    /**
     * Same result as initWithDict_2, only typed as BaseModel.
     */
    public static BaseModel initWithDict(JSONObject dict)
    {
        return LifeModel.initWithDict_2(dict);
    }

    public static LifeModel initWithDict_2(JSONObject dict)
    {
        if (dict == null)
            return null;
        return new LifeModel(dict);
    }

    public LifeModel()
    {
    }

    public LifeModel(JSONObject dict)
    {
        super(dict);
        // Only the factories filter out null, so a direct constructor call with null still reaches
        // super and then skips every field here.
        if (dict != null)
        {
            this.title = JSONUtils.getString(dict, "title", "");

            this.desc = JSONUtils.getString(dict, "desc", "");
            this.body = JSONUtils.getString(dict, "body", "");
            this.thumb = JSONUtils.getString(dict, "thumb", "");
            this.pic = JSONUtils.getString(dict, "pic", "");
            // The city is built from two flat keys, "cityId" (0 when missing) and "city", not from
            // a nested object. So with a non-null dict, cityModel is never null.
            CityModel cityModel = new CityModel();
            int cityId = JSONUtils.getInt(dict, "cityId", 0);
            String cityName = JSONUtils.getString(dict, "city", "");
            cityModel.cityID = cityId;
            cityModel.cityName = cityName;
            this.cityModel = cityModel;
            // The location is read from the same top-level object, so its city comes from the same
            // "city" key as cityModel.
            this.locationModel = LocationModel.initWithDict(dict);
            this.storeName = JSONUtils.getString(dict, "storeName", "");
            // "createdAt" is read as a double with 0 as the default.
            this.date = JSONUtils.getDouble(dict, "createdAt", 0);
            this.remark = JSONUtils.getJSONArray(dict, "remark", null);

            this.imgList = JSONUtils.getStringList(dict, "imgList", null);
        }
    }

}
