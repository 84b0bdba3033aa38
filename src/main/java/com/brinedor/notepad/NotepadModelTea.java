/*
 * Holds the note model and the catalogue item types. A note is written by
 * NotepadModel.encodeWithJSON and read back by the JSONObject constructor, which rebuilds the
 * background and each decoration. Decorations go through NotepadDecorate: its encodeWithJSON
 * writes a "type" key, and decorateWithJSON chooses the subclass from that key and then calls
 * readJSON. Each subclass extends both steps by calling the base first and adding its own keys.
 * Pen records bypass org.json and go through Gson. NotepadText is also Parcelable so it can travel
 * in an Intent.
 */
package com.brinedor.notepad;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brinedor.fotoproedit.activity.mosaic.MosaicGLSurfaceView;
import com.calmedex.model.res.EResType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notepad data model: a note with its background, decorations (stickers, pictures, texts) and
 * pen strokes, plus the catalogue items (pens, tapes, borders, tags). Notes are stored as JSON
 * through encodeWithJSON and read back through the JSONObject constructors.
 */
public class NotepadModelTea {

    public enum PenType {
        PenTypeColor,
        PenTypePic
    }

    /**
     * Material category sent to the materials server.
     */
    public enum ResCategory {
        ResCategorySticker(1);

        private final int value;

        ResCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Fields are private and have no setters, so a size is fixed once built.
     */
    public static class SizeF {
        private float width;
        private float height;

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        JSONObject encodeWithJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("w", width);
            json.put("h", height);
            return json;
        }

        static SizeF sizeWithJSON(JSONObject json) {
            // A missing object gives a null size rather than 0x0; a missing "w" or "h" reads as 0.
            return json == null ? null : new SizeF((float) json.optDouble("w", 0), (float) json.optDouble("h", 0));
        }
    }

    public static class NotepadModel {
        /**
         * Null or empty means the note has not been given an id; see isNew.
         */
        public String nid;
        /**
         * Seconds since the epoch.
         */
        public long createDate;
        public long updateDate;
        /**
         * "file://..." for a saved note, "asset:/..." for a built-in template.
         */
        public String thumbPic;
        public SizeF thumbSize;
        public SizeF orgSize;
        public SizeF orgSizeDp;
        public String smallHead;
        public NotepadBackground background;
        public List<NotepadDecorate> decorates;
        /**
         * Stored through Gson, so a pen record must hold plain fields only.
         */
        public List<MosaicGLSurfaceView.MosaicPenRecord> penArray;
        public int penArrayCurIndex;
        public boolean isInnerTemplate;
        public float scaleRateX = 1f;
        /**
         * Both scales default to 1, in the fields and when JSON lacks the keys.
         */
        public float scaleRateY = 1f;

        public NotepadModel() {
        }

        /**
         * Keys that are absent leave null, 0 or false; the background and the list of decorations
         * are created only when present, so an absent list stays null rather than empty.
         */
        public NotepadModel(JSONObject json) throws JSONException {
            nid = json.optString("nid", null);
            // A missing date reads as 0.
            createDate = json.optLong("createDate");
            updateDate = json.optLong("updateDate");
            thumbPic = json.optString("thumbPic", null);
            thumbSize = SizeF.sizeWithJSON(json.optJSONObject("thumbSize"));
            orgSize = SizeF.sizeWithJSON(json.optJSONObject("orgSize"));
            orgSizeDp = SizeF.sizeWithJSON(json.optJSONObject("orgSizeDp"));
            smallHead = json.optString("smallHead", null);
            isInnerTemplate = json.optBoolean("isInnerTemplate");
            scaleRateX = (float) json.optDouble("scaleRateX", 1);
            scaleRateY = (float) json.optDouble("scaleRateY", 1);
            JSONObject backgroundJson = json.optJSONObject("background");
            if (backgroundJson != null) {
                background = new NotepadBackground(backgroundJson);
            }
            JSONArray decorateArray = json.optJSONArray("decorates");
            if (decorateArray != null) {
                decorates = new ArrayList<>();
                for (int i = 0; i < decorateArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and the exception
                    // leaves this constructor. Elements of an unknown type come back null and are
                    // skipped.
                    NotepadDecorate decorate = NotepadDecorate.decorateWithJSON(decorateArray.getJSONObject(i));
                    if (decorate != null) {
                        decorates.add(decorate);
                    }
                }
            }
            JSONArray penJsonArray = json.optJSONArray("penArray");
            if (penJsonArray != null) {
                // The array is turned back into text so that Gson can build the records by
                // reflection.
                penArray = new Gson().fromJson(penJsonArray.toString(),
                        new TypeToken<List<MosaicGLSurfaceView.MosaicPenRecord>>() {
                        }.getType());
            }
            penArrayCurIndex = json.optInt("penArrayCurIndex");
        }

        /**
         * Key names must match the constructor's. In org.json, put with a null value removes the
         * key, so a null nid, thumbPic or smallHead is left out and reads back as null through
         * optString's fallback.
         */
        public JSONObject encodeWithJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("nid", nid);
            json.put("createDate", createDate);
            json.put("updateDate", updateDate);
            json.put("thumbPic", thumbPic);
            if (thumbSize != null) {
                json.put("thumbSize", thumbSize.encodeWithJSON());
            }
            if (orgSize != null) {
                json.put("orgSize", orgSize.encodeWithJSON());
            }
            if (orgSizeDp != null) {
                json.put("orgSizeDp", orgSizeDp.encodeWithJSON());
            }
            json.put("smallHead", smallHead);
            json.put("isInnerTemplate", isInnerTemplate);
            // Floats are widened to double; a NaN or infinite scale makes put throw JSONException.
            json.put("scaleRateX", scaleRateX);
            json.put("scaleRateY", scaleRateY);
            if (background != null) {
                json.put("background", background.encodeWithJSON());
            }
            if (decorates != null) {
                JSONArray decorateArray = new JSONArray();
                for (NotepadDecorate decorate : decorates) {
                    decorateArray.put(decorate.encodeWithJSON());
                }
                json.put("decorates", decorateArray);
            }
            if (penArray != null) {
                // Gson's text is parsed into a JSONArray so the pens nest as structure, not as one
                // string.
                json.put("penArray", new JSONArray(new Gson().toJson(penArray)));
            }
            json.put("penArrayCurIndex", penArrayCurIndex);
            return json;
        }

        public List<MosaicGLSurfaceView.MosaicPenRecord> getPenArrays() {
            return penArray;
        }

        /**
         * A fresh id; the caller decides whether to assign it.
         */
        public String generateNewNid() {
            // Removing the dashes turns the 36-character UUID text into 32 hex characters.
            return UUID.randomUUID().toString().replace("-", "");
        }

        public boolean isNew() {
            return TextUtils.isEmpty(nid);
        }

        /**
         * Removes the note's own files: the thumbnail and the picture decorations (tapes, bordered
         * and cut-out pictures). Asset files of templates and stickers are left alone.
         */
        public void delete() {
            if (thumbPic != null && thumbPic.startsWith("file://")) {
                new File(Uri.parse(thumbPic).getPath()).delete();
            }
            if (decorates != null) {
                for (NotepadDecorate decorate : decorates) {
                    // picUrl is used as a plain file path. Stickers and texts have no file of
                    // their own here and are skipped.
                    if (decorate instanceof NotepadPic && ((NotepadPic) decorate).picUrl != null) {
                        new File(((NotepadPic) decorate).picUrl).delete();
                    }
                }
            }
        }
    }

    public static class NotepadBackground {
        public int rid;
        /**
         * "asset:/backgrounds/<name>/icon.png".
         */
        public String icon;
        /**
         * Asset-relative paths; a layer is absent when null.
         */
        public String backgroundImgUrl;
        public String backgroundTopCoverImgUrl;
        public String backgroundBottomCoverImgUrl;
        public int pagerCount;

        public NotepadBackground() {
        }

        /**
         * A missing layer stays null, and a null layer is left out again when written, so absent
         * layers survive a round trip.
         */
        NotepadBackground(JSONObject json) {
            rid = json.optInt("rid");
            icon = json.optString("icon", null);
            backgroundImgUrl = json.optString("backgroundImgUrl", null);
            backgroundTopCoverImgUrl = json.optString("backgroundTopCoverImgUrl", null);
            backgroundBottomCoverImgUrl = json.optString("backgroundBottomCoverImgUrl", null);
            pagerCount = json.optInt("pagerCount");
        }

        JSONObject encodeWithJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("rid", rid);
            json.put("icon", icon);
            json.put("backgroundImgUrl", backgroundImgUrl);
            json.put("backgroundTopCoverImgUrl", backgroundTopCoverImgUrl);
            json.put("backgroundBottomCoverImgUrl", backgroundBottomCoverImgUrl);
            json.put("pagerCount", pagerCount);
            return json;
        }
    }

    public static class NotepadPen {
        public int rid;
        public String icon;
        public String penPicUrl;
        public PenType penType;
    }

    public static class NotepadTape {
        public int rid;
        public String icon;
        public String tapeHeaderUrl;
        public String tapeBodyUrl;
        public String tapeFooterUrl;
    }

    /**
     * A nine-patch style frame: four corner images, four edge images and the edge widths in px.
     */
    public static class NotepadBorder {
        public int rid;
        public String icon;
        public String leftTopCornorUri;
        public String rightTopCornorUri;
        public String leftBottomCornorUri;
        public String rightBottomCornorUri;
        public String topUri;
        public String bottomUri;
        public String leftUri;
        public String rightUri;
        public int topBorder;
        public int leftBorder;
        public int rightBorder;
        public int bottomBorder;
    }

    public static class NotepadDecorateTag {
        public long tagID;
        public String tagName;
        public EResType resType = EResType.ASSET;

        /**
         * Reads a tag from the materials server: {"id":..,"name":..}.
         */
        public void initWithDict(JSONObject dict) {
            if (dict != null) {
                // A missing id reads as 0 and a missing name as null.
                tagID = dict.optLong("id");
                tagName = dict.optString("name", null);
            }
        }
    }

    /**
     * Position of a decoration on the note, in compose-view coordinates.
     */
    public static class NotepadLayout {
        public PointF centerPosition;
        public float scale = 1f;
        public float rotation;
    }

    /**
     * Base of everything placed on a note. The JSON "type" key tells the kinds apart.
     */
    public static abstract class NotepadDecorate {
        public int rid;
        public String icon;
        public EResType resType = EResType.ASSET;
        /**
         * Always set, so encodeWithJSON reads it without a null check; only centerPosition may be
         * null.
         */
        public NotepadLayout layout = new NotepadLayout();

        public void setResType(EResType resType) {
            this.resType = resType;
        }

        abstract String getType();

        JSONObject encodeWithJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("type", getType());
            json.put("rid", rid);
            json.put("icon", icon);
            // Stored by enum name, such as "ASSET"; a null resType drops the key, and readJSON
            // then restores ASSET.
            json.put("resType", resType == null ? null : resType.name());
            JSONObject layoutJson = new JSONObject();
            // The centre is written only when set, and readJSON restores it only when "x" exists,
            // so an unplaced decoration stays unplaced.
            if (layout.centerPosition != null) {
                layoutJson.put("x", layout.centerPosition.x);
                layoutJson.put("y", layout.centerPosition.y);
            }
            layoutJson.put("scale", layout.scale);
            layoutJson.put("rotation", layout.rotation);
            json.put("layout", layoutJson);
            return json;
        }

        void readJSON(JSONObject json) {
            rid = json.optInt("rid");
            icon = json.optString("icon", null);
            String type = json.optString("resType", null);
            // valueOf throws IllegalArgumentException for a name that EResType does not declare.
            resType = type == null ? EResType.ASSET : EResType.valueOf(type);
            JSONObject layoutJson = json.optJSONObject("layout");
            if (layoutJson != null) {
                if (layoutJson.has("x")) {
                    layout.centerPosition = new PointF((float) layoutJson.optDouble("x"), (float) layoutJson.optDouble("y"));
                }
                // Missing scale reads as 1 and missing rotation as 0, matching NotepadLayout's
                // defaults.
                layout.scale = (float) layoutJson.optDouble("scale", 1);
                layout.rotation = (float) layoutJson.optDouble("rotation", 0);
            }
        }

        /**
         * An independent copy, layout included.
         */
        public NotepadDecorate copy() {
            // The JSON round trip carries subclass fields too, because both encodeWithJSON and
            // readJSON are overridden. It also builds a new PointF, so the copy shares no layout
            // with the original. A JSONException, such as one from a NaN scale, is rethrown
            // unchecked.
            try {
                return decorateWithJSON(encodeWithJSON());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Returns null for an unknown type.
         */
        static NotepadDecorate decorateWithJSON(JSONObject json) {
            // A missing key gives "", which matches no kind and so yields null.
            String type = json.optString("type");
            NotepadDecorate decorate;
            if ("sticker".equals(type)) {
                decorate = new NotepadSticker();
            } else if ("pic".equals(type)) {
                decorate = new NotepadPic();
            } else if ("text".equals(type)) {
                decorate = new NotepadText();
            } else {
                return null;
            }
            // readJSON is overridden, so the subclass reads its own keys after the base fields.
            decorate.readJSON(json);
            return decorate;
        }
    }

    public static class NotepadSticker extends NotepadDecorate {
        /**
         * Asset-relative path for built-in stickers, a URL for online ones.
         */
        public String stickerPicUrl;

        /**
         * Reads a sticker from the materials server: {"id":..,"iconUrl":..,"picUrl":..}.
         */
        public void initWithDict(JSONObject dict) {
            if (dict != null) {
                // The server's "id" fills rid and its "iconUrl" fills icon.
                rid = dict.optInt("id");
                icon = dict.optString("iconUrl", null);
                stickerPicUrl = dict.optString("picUrl", null);
            }
        }

        @Override
        String getType() {
            return "sticker";
        }

        @Override
        JSONObject encodeWithJSON() throws JSONException {
            // put returns the same object, so the subclass key joins the base keys.
            return super.encodeWithJSON().put("stickerPicUrl", stickerPicUrl);
        }

        @Override
        void readJSON(JSONObject json) {
            super.readJSON(json);
            stickerPicUrl = json.optString("stickerPicUrl", null);
        }
    }

    /**
     * A picture file made by the editor (tape, bordered picture, cut-out).
     */
    public static class NotepadPic extends NotepadDecorate {
        public String picUrl;
        /**
         * Defaults to true both here and when JSON lacks the key.
         */
        public boolean isLimitSize = true;

        @Override
        String getType() {
            return "pic";
        }

        @Override
        JSONObject encodeWithJSON() throws JSONException {
            return super.encodeWithJSON().put("picUrl", picUrl).put("isLimitSize", isLimitSize);
        }

        @Override
        void readJSON(JSONObject json) {
            super.readJSON(json);
            picUrl = json.optString("picUrl", null);
            isLimitSize = json.optBoolean("isLimitSize", true);
        }
    }

    public static class NotepadText extends NotepadDecorate implements Parcelable {
        public String text;
        /**
         * Asset path of the font, or null for the default typeface.
         */
        public String fontName;
        public int textColor;

        public NotepadText() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: int, string, string, string, int,
         * string. Layout is not in the parcel, so an unparcelled text has a default layout.
         */
        protected NotepadText(Parcel in) {
            rid = in.readInt();
            icon = in.readString();
            text = in.readString();
            fontName = in.readString();
            textColor = in.readInt();
            resType = EResType.valueOf(in.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rid);
            dest.writeString(icon);
            dest.writeString(text);
            dest.writeString(fontName);
            dest.writeInt(textColor);
            dest.writeString(resType.name());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild the text, for example in getParcelableExtra.
         */
        public static final Creator<NotepadText> CREATOR = new Creator<NotepadText>() {
            @Override
            public NotepadText createFromParcel(Parcel in) {
                return new NotepadText(in);
            }

            @Override
            public NotepadText[] newArray(int size) {
                return new NotepadText[size];
            }
        };

        @Override
        String getType() {
            return "text";
        }

        @Override
        JSONObject encodeWithJSON() throws JSONException {
            // The colour is stored as a signed int: 0xFF000000 is written as -16777216.
            return super.encodeWithJSON().put("text", text).put("fontName", fontName).put("textColor", textColor);
        }

        @Override
        void readJSON(JSONObject json) {
            super.readJSON(json);
            text = json.optString("text", null);
            fontName = json.optString("fontName", null);
            // A missing colour reads as 0, which as an ARGB value is fully transparent.
            textColor = json.optInt("textColor");
        }
    }
}
