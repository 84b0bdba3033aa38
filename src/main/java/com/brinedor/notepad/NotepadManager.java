/*
 * Keeps a single shared store for a notepad feature: the user's saved notepads plus fixed
 * catalogues of pens, backgrounds, borders, tapes, head images and sticker categories built from
 * bundled asset paths. Building the instance reads the saved notepads, fills every catalogue,
 * merges bundled starter notepads on first use, and then writes the list back to disk. Sticker
 * tags and stickers missing from the bundled set are fetched from a remote materials service by
 * POST and cached in the same public fields, so later lookups reuse them. Callers change the
 * notepad list through addNewNotepad and deleteMyNotepad and persist it with saveMyNotepads.
 */
package com.brinedor.notepad;

import android.content.Context;
import android.text.TextUtils;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calmedex.model.res.EResType;
import com.calmedex.utility.io.NotepadFileUtility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotepadManager {
    /**
     * Volatile so that a thread reading a non-null reference in instance() without the lock also
     * sees the fully built catalogues.
     */
    private static volatile NotepadManager instance = null;

    /**
     * Order is the persisted order: saved entries first, then bundled starter notepads appended on
     * first use, and addNewNotepad inserts at index 0.
     */
    public List<NotepadModelTea.NotepadModel> myNotepads;
    /**
     * Nine asset URIs filled by initSmallHeads; getNewSmallHead picks from this list.
     */
    public List<String> smallHeads;

    public List<NotepadModelTea.NotepadPen> pens;
    public List<NotepadModelTea.NotepadTape> tapes;
    public List<NotepadModelTea.NotepadBackground> backgrounds;
    public List<NotepadModelTea.NotepadBorder> borders;
    /**
     * Keyed by tag name, not tag ID. Bundled categories are filled at construction; online
     * categories are added later by requestStickersByTag, so a missing or empty entry means "not
     * fetched yet".
     */
    public Map<String, List<NotepadModelTea.NotepadSticker>> stickers;
    /**
     * Bundled tags in display order; initStickers walks this list, so it must be filled before the
     * sticker map is built.
     */
    public List<NotepadModelTea.NotepadDecorateTag> stickerTags;
    /**
     * Stays null until a successful tag request whose response has a "data" array; each such
     * response replaces the whole list.
     */
    public List<NotepadModelTea.NotepadDecorateTag> onlineStickerTags;

    /**
     * Shared by the read of the user file and the read of the bundled asset, so a failure in
     * either one skips the save at the end of restoreInnerNotepads.
     */
    private boolean notepadParseFailed = false;


    /**
     * The first call builds every catalogue and reads the user's notepads from disk. It also
     * rewrites the notepad file, because restoreInnerNotepads ends with a save unless parsing failed.
     */
    public static NotepadManager instance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (NotepadManager.class) {
                if (instance == null) {
                    instance = new NotepadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only drops the reference; the next instance() call rebuilds every catalogue, re-reads the
     * notepad file and saves it again, while any fetched online tags and stickers are lost.
     */
    public static void destory() {
        instance = null;
    }

    /**
     * Order matters: myNotepads must exist before restoreInnerNotepads appends to it and saves,
     * and initStickers builds the tag list it iterates.
     */
    private NotepadManager() {
        initMyNotepads();
        initPens();
        initBackgrounds();
        initStickers();
        initBorders();
        initTapes();
        initSmallHeads();
        restoreInnerNotepads();
    }

    /**
     * Returns null for a null or empty string, an empty list for an empty JSON array, and
     * otherwise one model per array element in array order. On a JSONException it returns whatever
     * was added before the failure, which is an empty list when the text itself is not a JSON
     * array.
     */
    private List<NotepadModelTea.NotepadModel> getNotepadArrayByResourse(String notepadResource) {
        List<NotepadModelTea.NotepadModel> notepadList = null;
        try {
            if (!TextUtils.isEmpty(notepadResource)) {
                notepadList = new ArrayList<>();
                JSONArray notepadJSONArray = new JSONArray(notepadResource);
                if (notepadJSONArray != null && notepadJSONArray.length() > 0) {
                    for (int index = 0; index < notepadJSONArray.length(); index++) {
                        // Each element is read through JSONUtils and passed straight to the
                        // NotepadModel constructor, which does the field decoding.
                        JSONObject notepadJSONObject = JSONUtils.getJsonArrayItem(notepadJSONArray, index);
                        NotepadModelTea.NotepadModel notepadModel = new NotepadModelTea.NotepadModel(notepadJSONObject);
                        notepadList.add(notepadModel);
                    }
                }
            }
        } catch (JSONException e) {
            // unparsable content is ignored, but the file is not rewritten at startup
            notepadParseFailed = true;
        }

        return notepadList;
    }

    /**
     * The first-use flag defaults to true, so a fresh install appends the bundled starter notepads
     * after whatever initMyNotepads loaded.
     */
    private void restoreInnerNotepads() {
        Context context = GirlsApplication.getInstance();
        boolean needRestore = SharedPreferencesUtil.getBoolean(context, "FIRST_USE_NOTEPAD", true);
        if (needRestore) {
            // The flag is cleared before the asset is read, so the starter notepads are merged at
            // most once even if the rest of this block fails.
            SharedPreferencesUtil.saveBoolean(context, "FIRST_USE_NOTEPAD", false);
            String jsResource = TCommUtil.getFileTextByAssetPath(context, "inner/notepad.ndd");
            List<NotepadModelTea.NotepadModel> innerNotepads = getNotepadArrayByResourse(jsResource);
            myNotepads.addAll(innerNotepads);
        }

        // Runs on every construction, not only on first use, so the file is rewritten with
        // whatever myNotepads now holds, unless some notepad data could not be parsed.
        if (!notepadParseFailed) {
            saveMyNotepads();
        }
    }

    /**
     * A missing or empty user file yields null from the parser, which leaves myNotepads empty
     * instead of failing.
     */
    private void initMyNotepads() {
        myNotepads = new ArrayList<>();
        String jsResource = NotepadFileUtility.readUserNotepadData(GirlsApplication.getInstance());
        List<NotepadModelTea.NotepadModel> notepads = getNotepadArrayByResourse(jsResource);
        if (notepads != null) {
            myNotepads.addAll(notepads);
        }
    }

    /**
     * Linear scan returning the first notepad whose nid equals the argument, or null when none
     * matches; every stored model's nid must be non-null for equals to be called on it.
     */
    public NotepadModelTea.NotepadModel getNotepadModelByNid(String nid) {
        for (NotepadModelTea.NotepadModel notepadModel : myNotepads) {
            if (notepadModel.nid.equals(nid)) {
                return notepadModel;
            }
        }

        return null;
    }

    /**
     * Builds 20 pens: one colour pen first, then thirteen numbered picture brushes, then six more
     * picture pens with small negative IDs.
     */
    private void initPens() {
        pens = new ArrayList<>();

        // The colour pen uses rid -20000, and the numbered brushes follow at -(20000 + i).
        addNotepadPen(-20000, "paintBrush/colorpen.png", "paintBrush/paintBrush000.png", NotepadModelTea.PenType.PenTypeColor);

        for (int i = 1; i <=13; i++) {
            String paintBrushIcon = String.format("paintBrush/brush%d/icon.png", i);
            String paintBrushPic = String.format("paintBrush/brush%d/src.png", i);
            // For i = 3 this gives rid -20003, icon "paintBrush/brush3/icon.png" and picture
            // "paintBrush/brush3/src.png".
            addNotepadPen(-(20000 + i), paintBrushIcon, paintBrushPic, NotepadModelTea.PenType.PenTypePic);
        }

        addNotepadPen(-2, "paintBrush/icon001.png", "paintBrush/res001.png", NotepadModelTea.PenType.PenTypePic);
        addNotepadPen(-3, "paintBrush/icon002.png", "paintBrush/res002.png", NotepadModelTea.PenType.PenTypePic);
        addNotepadPen(-4, "paintBrush/icon003.png", "paintBrush/res003.png", NotepadModelTea.PenType.PenTypePic);
        addNotepadPen(-5, "paintBrush/icon005.png", "paintBrush/res005.png", NotepadModelTea.PenType.PenTypePic);
        addNotepadPen(-6, "paintBrush/icon007.png", "paintBrush/res007.png", NotepadModelTea.PenType.PenTypePic);
        addNotepadPen(-8, "paintBrush/icon010.png", "paintBrush/res010.png", NotepadModelTea.PenType.PenTypePic);
    }

    private void addNotepadPen(int rid, String iconUrl, String penPicUrl, NotepadModelTea.PenType penType) {
        NotepadModelTea.NotepadPen notepadPen = new NotepadModelTea.NotepadPen();
        notepadPen.rid = rid;
        notepadPen.icon = iconUrl;
        notepadPen.penPicUrl = penPicUrl;
        notepadPen.penType = penType;

        pens.add(notepadPen);
    }

    /**
     * Eight backgrounds with rids -9000 through -9007; the three flags passed to addBackground
     * choose which image layers each one has.
     */
    private void initBackgrounds() {
        backgrounds = new ArrayList<>();

        addBackground(-9000, "grid", true, false, false);
        addBackground(-9001, "cat", false, true, true);
        addBackground(-9002, "bingbang", false, true, true);
        addBackground(-9003, "lemon", false, true, true);
        addBackground(-9004, "flower", true, false, false);
        addBackground(-9005, "snow", false, true, true);
        addBackground(-9006, "miao", true, true, true);
        addBackground(-9007, "pink", true, true, true);
    }

    /**
     * A background gets a body, top cover and bottom cover image only when its flag is set, and
     * unset layers keep the field's default. For example "grid" (true, false, false) gets only
     * "backgrounds/grid/back.png", while "cat" gets top.png and bottom.png but no body.
     */
    private void addBackground(int rid, String name, boolean hasBoby, boolean hasTop, boolean hasBottom) {
        NotepadModelTea.NotepadBackground notepadBackground = new NotepadModelTea.NotepadBackground();
        notepadBackground.rid = rid;
        // Only the icon carries the "asset:/" prefix; the layer paths are plain asset-relative
        // paths.
        notepadBackground.icon = String.format("asset:/backgrounds/%s/icon.png", name);
        if (hasBoby) {
            notepadBackground.backgroundImgUrl = String.format("backgrounds/%s/back.png", name);
        }
        if (hasTop) {
            notepadBackground.backgroundTopCoverImgUrl = String.format("backgrounds/%s/top.png", name);
        }
        if (hasBottom) {
            notepadBackground.backgroundBottomCoverImgUrl = String.format("backgrounds/%s/bottom.png", name);
        }

        backgrounds.add(notepadBackground);
    }

    /**
     * For each bundled tag, the switch on its ID picks a folder, a file prefix, an index range and
     * an rid block, and creates one sticker per index. Any tag ID without a case gets no map
     * entry, and requestStickersByTag would then fetch it online.
     */
    private void initStickers() {
        stickers = new HashMap<>();
        initStickTags();

        for (NotepadModelTea.NotepadDecorateTag notepadDecorateTag : stickerTags) {
            List<NotepadModelTea.NotepadSticker> stickerList = new ArrayList<>();
            switch ((int) notepadDecorateTag.tagID) {
                case -1: { // 形状
                    // The list goes into the map before it is filled; it is the same object, so
                    // the stickers added below show up in the map. Each key literal must equal the
                    // tagName given in initStickTags, or lookups by tag name miss it.
                    stickers.put("形状", stickerList);
                    // Indices start at 5, so this category holds 21 stickers, shape5 through
                    // shape25, with rids -10005 to -10025.
                    for (int i = 5; i <= 25; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(10000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/shape/icon/shape%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/shape/shape%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -2: { // 天气
                    stickers.put("天气", stickerList);
                    for (int i = 1; i <= 25; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        // Each category has its own block of negative rids; for i = 1 here the rid
                        // is -11001, with icon "asset:/stickers/weather/icon/weather1.png".
                        notepadSticker.rid = -(11000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/weather/icon/weather%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/weather/weather%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -3:// 箭头
                    stickers.put("箭头", stickerList);
                    for (int i = 1; i <= 15; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(12000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/arrow/icon/arrow%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/arrow/arrow%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                case -4: { // 表情
                    stickers.put("表情", stickerList);
                    for (int i = 1; i <= 17; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(13000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/emoji/icon/emoji%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/emoji/emoji%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -5: { // 美食
                    stickers.put("美食", stickerList);
                    // Food has the most entries, 38, giving rids -14001 to -14038, still within
                    // its own thousand-wide block.
                    for (int i = 1; i <= 38; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(14000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/food/icon/food%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/food/food%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -6: { // 鲜花
                    stickers.put("鲜花", stickerList);
                    for (int i = 1; i <= 22; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(15000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/flower/icon/flower%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/flower/flower%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -7: { // 化妆品
                    stickers.put("化妆品", stickerList);
                    for (int i = 1; i <= 8; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(16000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/makeup/icon/makeup%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/makeup/makeup%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -8: { // 旅行
                    stickers.put("旅行", stickerList);
                    for (int i = 1; i <= 4; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(17000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/trip/icon/trip%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/trip/trip%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -10: { // 爱心
                    stickers.put("爱心", stickerList);
                    for (int i = 1; i <= 27; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(18000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/love/icon/love%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/love/love%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }
                case -20: { // 原宿风
                    stickers.put("原宿风", stickerList);
                    for (int i = 1; i <= 16; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        // This block covers -19001 to -19016; the categories below use
                        // hundred-wide blocks from -19100 up, so their counts must stay under 100
                        // to avoid sharing rids.
                        notepadSticker.rid = -(19000 + i);
                        notepadSticker.icon = String.format("asset:/stickers/yuansu/icon/yuan%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/yuansu/yuan%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -12: { // 裙子
                    stickers.put("裙子", stickerList);
                    for (int i = 1; i <= 8; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19200 + i);
                        notepadSticker.icon = String.format("asset:/stickers/skirt/icon/skirt%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/skirt/skirt%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -13: { // 小动物
                    stickers.put("小动物", stickerList);
                    for (int i = 1; i <= 8; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19300 + i);
                        notepadSticker.icon = String.format("asset:/stickers/animal/icon/animal%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/animal/animal%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -14: { // 气泡
                    stickers.put("气泡", stickerList);
                    for (int i = 1; i <= 15; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19400 + i);
                        notepadSticker.icon = String.format("asset:/stickers/bubble/icon/bubble%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/bubble/bubble%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -15: { // 萌萌哒
                    stickers.put("萌萌哒", stickerList);
                    for (int i = 1; i <= 12; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19500 + i);
                        notepadSticker.icon = String.format("asset:/stickers/lovely/icon/lovely%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/lovely/lovely%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -17: { // 星座
                    stickers.put("星座", stickerList);
                    for (int i = 1; i <= 12; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19600 + i);
                        notepadSticker.icon = String.format("asset:/stickers/constellation/icon/constellation%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/constellation/constellation%d.png", i);
                        stickerList.add(notepadSticker);
                    }
                    break;
                }

                case -11: { // 音乐
                    stickers.put("音乐", stickerList);
                    for (int i = 1; i <= 8; i++) {
                        NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                        notepadSticker.rid = -(19100 + i);
                        notepadSticker.icon = String.format("asset:/stickers/music/icon/music%d.png", i);
                        notepadSticker.stickerPicUrl = String.format("stickers/music/music%d.png", i);
                        stickerList.add(notepadSticker);
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Insertion order here is the order of stickerTags, and so the order in which categories are
     * built and listed, not the order of the rid blocks.
     */
    private void initStickTags() {
        stickerTags = new ArrayList<>();

        // 添加Tag
        addNotepadTag(-1, "形状"); // 形状
        addNotepadTag(-14, "气泡"); // 气泡
        addNotepadTag(-3, "箭头"); // 箭头
        addNotepadTag(-4, "表情"); // 表情
        addNotepadTag(-20, "原宿风"); // 原宿风
        addNotepadTag(-10, "爱心"); // 爱心
        addNotepadTag(-2, "天气"); // 天气
        addNotepadTag(-13, "小动物"); // 小动物
        addNotepadTag(-6, "鲜花"); // 鲜花
        addNotepadTag(-12, "裙子"); // 裙子
        addNotepadTag(-7, "化妆品"); // 化妆品
        addNotepadTag(-17, "星座"); // 星座
        addNotepadTag(-15, "萌萌哒"); // 萌萌哒
        addNotepadTag(-5, "美食"); // 美食
        addNotepadTag(-8, "旅行"); // 旅行
        addNotepadTag(-11, "音乐"); // 音乐
    }

    /**
     * IDs are negative for every bundled tag; tags fetched online get their IDs from the server
     * response instead.
     */
    private void addNotepadTag(int tagID, String tagName) {
        NotepadModelTea.NotepadDecorateTag notepadDecorateTag = new NotepadModelTea.NotepadDecorateTag();
        notepadDecorateTag.tagID = tagID;
        notepadDecorateTag.tagName = tagName;

        stickerTags.add(notepadDecorateTag);
    }

    /**
     * Fifteen tapes, indices 1 through 15. Unlike the other catalogues they use positive rids
     * equal to the index, and each has a left end, a repeating middle and a right end image.
     */
    private void initTapes() {
        tapes = new ArrayList<>();
        for (int i = 1; i < 16; i++) {
            NotepadModelTea.NotepadTape notepadTape = new NotepadModelTea.NotepadTape();
            notepadTape.rid = i;
            notepadTape.icon = String.format("tapes/tape%d/icon@2x.png", i);
            notepadTape.tapeHeaderUrl = String.format("tapes/tape%d/l@2x.png", i);
            notepadTape.tapeBodyUrl = String.format("tapes/tape%d/m@2x.png", i);
            notepadTape.tapeFooterUrl = String.format("tapes/tape%d/r@2x.png", i);
            tapes.add(notepadTape);
        }
    }

    /**
     * Nine head images, head1 through head9, all with the "asset:/" prefix.
     */
    private void initSmallHeads() {
        smallHeads = new ArrayList<>();

        for (int i = 1; i < 10; i++) {
            smallHeads.add(String.format(Locale.getDefault(), "asset:/heads/head%d.png", i));
        }
    }

    /**
     * Ten borders: a "no border" entry that has only an icon, eight sliced borders built by
     * getBorder, and one assembled by hand.
     */
    private void initBorders() {
        borders = new ArrayList<>();

        NotepadModelTea.NotepadBorder noBorderNotepadBorder = new NotepadModelTea.NotepadBorder();
        noBorderNotepadBorder.rid = -7000;
        noBorderNotepadBorder.icon = "asset:/border/noborder.png";
        borders.add(noBorderNotepadBorder);

        NotepadModelTea.NotepadBorder notepadBorder = getBorder(-7002, "01", 59, 59, 59, 59);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7003, "03", 67, 67, 67, 67);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7004, "08", 82, 82, 82, 82);
        borders.add(notepadBorder);

        // Arguments run top, left, right, bottom, so this border has 200-unit top and bottom edges
        // and 7-unit sides.
        notepadBorder = getBorder(-7005, "09", 200, 7, 7, 200);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7006, "22", 72, 72, 72, 72);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7007, "100", 104, 104, 104, 104);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7008, "101", 104, 104, 104, 104);
        borders.add(notepadBorder);

        notepadBorder = getBorder(-7009, "102", 154, 154, 154, 154);
        borders.add(notepadBorder);

        // This border reuses one image for every corner and both sides, has separate top and
        // bottom images, and sets every edge width to 0.
        notepadBorder = new NotepadModelTea.NotepadBorder();
        notepadBorder.rid = -7010;
        notepadBorder.icon = "asset:/border/border1142/icon.png";
        notepadBorder.leftTopCornorUri = "border/border1142/lrtb.png";
        notepadBorder.rightTopCornorUri = "border/border1142/lrtb.png";
        notepadBorder.leftBottomCornorUri = "border/border1142/lrtb.png";
        notepadBorder.rightBottomCornorUri = "border/border1142/lrtb.png";
        notepadBorder.topUri = "border/border1142/t.png";
        notepadBorder.bottomUri = "border/border1142/b.png";
        notepadBorder.leftUri = "border/border1142/lrtb.png";
        notepadBorder.rightUri = "border/border1142/lrtb.png";
        notepadBorder.topBorder = 0;
        notepadBorder.leftBorder = 0;
        notepadBorder.rightBorder = 0;
        notepadBorder.bottomBorder = 0;
        borders.add(notepadBorder);
    }

    /**
     * Builds an eight-slice border whose files all live in "border" + name; for name "03" the
     * top-left corner is "border/border03/l-t.png" and the icon is
     * "asset:/border/border03/icon.png".
     */
    private static NotepadModelTea.NotepadBorder getBorder(int rid, String name, int top, int left, int right, int bottom) {
        NotepadModelTea.NotepadBorder notepadBorder = new NotepadModelTea.NotepadBorder();
        notepadBorder.rid = rid;
        notepadBorder.icon = "asset:/border/" + "border" + name + "/icon.png";
        notepadBorder.leftTopCornorUri = "border/" + "border" + name + "/l-t.png";
        notepadBorder.rightTopCornorUri = "border/" + "border" + name + "/r-t.png";
        notepadBorder.leftBottomCornorUri = "border/" + "border" + name + "/l-b.png";
        notepadBorder.rightBottomCornorUri = "border/" + "border" + name + "/r-b.png";
        notepadBorder.topUri = "border/" + "border" + name + "/t.png";
        notepadBorder.bottomUri = "border/" + "border" + name + "/b.png";
        notepadBorder.leftUri = "border/" + "border" + name + "/l.png";
        notepadBorder.rightUri = "border/" + "border" + name + "/r.png";
        notepadBorder.topBorder = top;
        notepadBorder.leftBorder = left;
        notepadBorder.rightBorder = right;
        notepadBorder.bottomBorder = bottom;

        return notepadBorder;
    }

    /**
     * Answers from the cached online tags when that list is non-empty and a callback was given;
     * otherwise, including when the callback is null, it posts the sticker category to the tag
     * endpoint.
     */
    public void requestStickerTags(final AsyncHttpRequestCallBack.RequestObjectCallback<List<NotepadModelTea.NotepadDecorateTag>> callBack) {
        if (onlineStickerTags != null && !onlineStickerTags.isEmpty() && callBack != null) {
            callBack.requestCompleted(onlineStickerTags);
        } else {
            String requestUrl = String.format("%s/materials/getTagsByCategory", "http://materials-api.example/");
            RequestParams params = new RequestParams();
            params.put("category", NotepadModelTea.ResCategory.ResCategorySticker.getValue());
            GirlsNetClient.getClient().post(requestUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONArray dateJsonArray = JSONUtils.getJSONArray(response, "data", null);
                    if (dateJsonArray != null) {
                        // A fresh list is built on each successful response that has a "data"
                        // array; without one, the earlier value, possibly null, is kept and is
                        // what the callback receives.
                        onlineStickerTags = new ArrayList<>();
                        for (int i = 0; i < dateJsonArray.length(); i++) {
                            JSONObject jsonObject = JSONUtils.getJsonArrayItem(dateJsonArray, i);
                            NotepadModelTea.NotepadDecorateTag tag = new NotepadModelTea.NotepadDecorateTag();
                            tag.initWithDict(jsonObject);
                            // Marks each fetched tag as online so that callers can tell it apart
                            // from the bundled tags.
                            tag.resType = EResType.ONLINE;

                            if (tag != null) {
                                onlineStickerTags.add(tag);
                            }
                        }
                    }

                    if (callBack != null) {
                        callBack.requestCompleted(onlineStickerTags);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callBack != null) {
                        // On failure the callback gets null rather than any cached list.
                        callBack.requestCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * A null tag returns at once without calling the callback. Bundled categories, or online ones
     * already fetched with at least one sticker, complete with true without any network call;
     * otherwise it posts the tag ID and caches the result under the tag's name.
     */
    public void requestStickersByTag(final NotepadModelTea.NotepadDecorateTag notepadDecorateTag, final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
        if (notepadDecorateTag != null) {
            List<NotepadModelTea.NotepadSticker> stickerList = stickers.get(notepadDecorateTag.tagName);
            if (stickerList == null || stickerList.isEmpty()) {
                String requestUrl = String.format("%s/materials/getMaterialsByTag", "http://materials-api.example/");
                RequestParams params = new RequestParams();
                params.put("tag", notepadDecorateTag.tagID);
                GirlsNetClient.getClient().post(requestUrl, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray jsonArray = JSONUtils.getJSONArray(response, "data", null);
                        List<NotepadModelTea.NotepadSticker> list = null;
                        if (jsonArray != null) {
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dict = JSONUtils.getJsonArrayItem(jsonArray, i);
                                NotepadModelTea.NotepadSticker notepadSticker = new NotepadModelTea.NotepadSticker();
                                notepadSticker.initWithDict(dict);
                                notepadSticker.setResType(EResType.ONLINE);
                                list.add(notepadSticker);

                            }

                            // Stored even when the array is empty; an empty list still counts as
                            // "not fetched", so the next call asks the server again.
                            stickers.put(notepadDecorateTag.tagName, list);
                        }

                        if (callBack != null) {
                            // True only when at least one sticker came back; a response without a
                            // "data" array stores nothing and reports false.
                            callBack.requestCompleted(list != null && !list.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (callBack != null) {
                            callBack.requestCompleted(false);
                        }
                    }
                });
            } else {
                if (callBack != null) {
                    callBack.requestCompleted(true);
                }
            }
        }
    }

    /**
     * Returns one of the nine head URIs at random; the list is never empty because initSmallHeads
     * always fills it.
     */
    public String getNewSmallHead() {
        Random random = new Random();

        return smallHeads.get(random.nextInt(smallHeads.size()));
    }

    /**
     * Returns null for an unknown name or for an online tag whose stickers have not been fetched
     * yet.
     */
    public List<NotepadModelTea.NotepadSticker> getStickersByTagName(String name) {
        return stickers.get(name);
    }

    /**
     * Searches bundled tags first and then online tags, so a bundled tag wins when both share a
     * name; a null name or no match gives null.
     */
    public NotepadModelTea.NotepadDecorateTag getDecorateTagByName(String name) {
        if (name != null) {
            for (NotepadModelTea.NotepadDecorateTag notepadDecorateTag : stickerTags) {
                if (name.equals(notepadDecorateTag.tagName)) {
                    return notepadDecorateTag;
                }
            }

            if (onlineStickerTags != null) {
                for (NotepadModelTea.NotepadDecorateTag notepadDecorateTag : onlineStickerTags) {
                    if (name.equals(notepadDecorateTag.tagName)) {
                        return notepadDecorateTag;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Inserts at the front so the newest notepad comes first, and only in memory; the file changes
     * only when saveMyNotepads is called.
     */
    public void addNewNotepad(NotepadModelTea.NotepadModel notepadModel) {
        myNotepads.add(0, notepadModel);
    }

    /**
     * Encodes every notepad in list order and writes the array as one string, replacing the stored
     * data. The write is inside the try after the loop, so an encoding failure on any notepad
     * leaves the file as it was.
     */
    public void saveMyNotepads() {
        JSONArray notepadJSONArray = new JSONArray();
        try {
            for (NotepadModelTea.NotepadModel notepadModel : myNotepads) {
                notepadJSONArray.put(notepadModel.encodeWithJSON());
            }
            NotepadFileUtility.saveUserNodepadData(GirlsApplication.getInstance(), notepadJSONArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the model's own delete first, then removes it from the list by equality and saves the
     * shortened list.
     */
    public void deleteMyNotepad(NotepadModelTea.NotepadModel notepadModel) {
        notepadModel.delete();
        myNotepads.remove(notepadModel);
        saveMyNotepads();
    }
}
