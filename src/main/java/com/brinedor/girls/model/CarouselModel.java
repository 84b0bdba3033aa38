/*
 * Carousel entry parsed from JSON, with type constants for post, topic and user targets. The
 * identifier fields are read as strings, and missing keys give null.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import org.json.JSONObject;

public class CarouselModel {

    public static final int TYPE_POST = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_USER = 3;
    public int id;
    public String bigID;
    public String topicID;
    public String uid;
    public String img;
    public String desc;

    public int type;

    public static CarouselModel initWithDict(JSONObject object) {
        // Unlike BaseModel, a null object yields null rather than an empty instance.
        return object == null ? null : new CarouselModel(object);
    }

    public CarouselModel(JSONObject object) {
        this.id = JSONUtils.getInt(object, "id", -1);
        // A missing type defaults to 1, TYPE_POST, and a missing id defaults to -1.
        this.type = JSONUtils.getInt(object, "type", 1);
        this.bigID = JSONUtils.getString(object, "bigid", null);
        this.topicID = JSONUtils.getString(object, "topicid", null);
        this.uid = JSONUtils.getString(object, "uid", null);
        // The image address is read from the "url" key.
        this.img = JSONUtils.getString(object, "url", null);
        this.desc = JSONUtils.getString(object, "desc", null);
    }
}
