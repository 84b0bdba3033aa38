/*
 * Keeps the in-memory list of picture-border resources. It restores the list from a JSON archive
 * on start-up, tops it up with built-in asset borders and placeholder entries for downloadable
 * ones, and writes it back after changes. The constructor runs unarchive and then repairBorderRes
 * in that order: unarchive loads or rebuilds borderList, and the repair step gives selected
 * entries a package address before it strips ONLINE entries that still have none. Downloads arrive
 * through filterDownloadFinished and removals through deleteInfo; both archive the list and send a
 * broadcast. borderList is the shared state, and every lookup is a linear scan by resId.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.notepad.ResourceOnlineLibrary.EOnlineResType;
import com.brinedor.notepad.ResourceOnlineLibrary.TOnlineResOperationInterface;
import com.brinedor.notepad.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TBorderManager {
    private static final String TAG = "TBorderManager";
    /**
     * Ordered list of every known border. Order matters because getItem and getBorderResByIndex
     * address it by position, and installSceneInfo inserts new downloads before the first ASSET or
     * ONLINE entry. unarchive may replace this reference with the list Gson builds from the
     * archive.
     */
    private List<TBorderRes> borderList = new ArrayList<TBorderRes>();
    /**
     * Created lazily by getInstance; once set it is never reset, so the manager lives for the rest
     * of the process.
     */
    private static TBorderManager instance = null;
    /**
     * Context from the first getInstance call, handed to the borderresItem builders during
     * preInstall; persistence and broadcasts go through GirlsApplication.getInstance() instead.
     */
    Context context;

    /**
     * Only ONLINE entries with these ids are dropped, through deleteInfo, which also deletes their
     * cached files; unarchive then runs preInstall, which adds the asset versions.
     */
    private int[] addNewInfoIds = new int[] {1176,1142,1171,1182}; // 新增的本地资源编号，若存在同编号的在线资源则删除
    /**
     * checkToDeleteLocalInfo takes entries with these ids out of the list whatever their type, and
     * touches no cached files.
     */
    private int[] deleteLocalInfoIds = new int[] {4,14,18};// 要删除的本地资源编号
    /**
     * Ids handled by checkToDeleteLocalOnlineInfo: an entry with one of these ids loses its
     * isLocalOnlineRes mark if it has one, otherwise it is removed from the list.
     */
    private int[] deleteLocalOnlineInfoIds = new int[] {12,5};
    private TBorderManager(Context context) {
        this.context = context;
        // Loading must come first: it fills borderList, either from the archive or from
        // preInstall, and the repair step below edits those entries.
        unarchive();

        // Runs after loading so the ids it patches are present; it also archives the list, which
        // unarchive itself never does.
        repairBorderRes();
    }

    /**
     * Returns the shared manager, building it on first use with double-checked locking on the
     * class object; a context passed in any later call is ignored.
     */
    public static TBorderManager getInstance(Context context){
        if(instance == null){
            synchronized (TBorderManager.class){
                if(instance == null){
                    // Construction loads, migrates and archives the list, so the first call does
                    // file and preference I/O on the caller's thread.
                    instance = new TBorderManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Decides whether an entry is usable. Null is not usable; an ONLINE entry needs only a
     * non-empty zipUrl, since its images come from the package; any other type needs all eight
     * edge and corner image paths non-empty. For example, an ONLINE entry with zipUrl set and no
     * image paths passes, while an ASSET entry with an empty bottomUri fails.
     */
    public boolean isAvilable(TBorderRes info) {
        if (info != null) {
            if (info.getResType() == EResType.ONLINE) {
                if (info.zipUrl == null || info.zipUrl.length() <= 0) {
                    return false;
                }
            } else if (info.leftUri == null || info.leftUri.length() <= 0
                    || info.rightUri == null || info.rightUri.length() <= 0
                    || info.topUri == null || info.topUri.length() <= 0
                    || info.bottomUri == null
                    || info.bottomUri.length() <= 0
                    || info.leftTopCornorUri == null
                    || info.leftTopCornorUri.length() <= 0
                    || info.rightTopCornorUri == null
                    || info.rightTopCornorUri.length() <= 0
                    || info.rightBottomCornorUri == null
                    || info.rightBottomCornorUri.length() <= 0
                    || info.leftBottomCornorUri == null
                    || info.leftBottomCornorUri.length() <= 0) {
                return false;
            }

        }
        // Reached with a non-null info only when no rule failed, so this yields true; for null it
        // yields false.
        return info != null;
    }

    /**
     * Drops every entry that isAvilable rejects and reports whether anything was dropped;
     * unarchive uses a true result to run preInstall and put the built-in borders back. A null or
     * empty list returns false unchanged.
     */
    private boolean checkResInfos() {
        if (borderList != null && borderList.size() > 0) {
            // Collect first and remove afterwards, so the index loop never walks a list that is
            // shrinking under it.
            List<TBorderRes> deleInfos = new ArrayList<TBorderRes>();
            for (int i = 0; i < borderList.size(); i++) {
                 TBorderRes info = borderList.get(i);
                 if (!isAvilable(info)) {
                     deleInfos.add(info);
                 }
            }

            if (deleInfos.size() > 0) {
                borderList.removeAll(deleInfos);
                return true;
            }
        }

        return false;
    }


    /**
     * 修复 配置情况
     */
	private void repairBorderRes(){
        // Patches the six ids that are served as downloadable packages. Each present entry of type
        // ASSET becomes ONLINE, and every present one gets its package address and is marked
        // isLocalOnlineRes, so netMaterials keeps it out of the download catalogue; an absent id
        // is skipped. preInstall adds these same ids as ONLINE placeholders with no zipUrl, so
        // this step is what keeps them through the sweep below.
        TBorderRes info = getInfoByResId(6);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/d6fabf9c849d09f5288f952fa8bc9296.fzip";
            info.isLocalOnlineRes = true;
        }

        info = getInfoByResId(10);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/3101e8b9fa17c85aa8db42e247cfca6d.fzip";
            info.isLocalOnlineRes = true;
        }

        info = getInfoByResId(11);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/6d002364c5eff3932a792aefb92f73c7.fzip";
            info.isLocalOnlineRes = true;
        }

        info = getInfoByResId(16);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/17d98e92fe8b8e62c8e8648653f656de.fzip";
            info.isLocalOnlineRes = true;
        }

        info = getInfoByResId(17);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/0c0f4487167bc8187ddf7582ef0e6c4c.fzip";
            info.isLocalOnlineRes = true;
        }

        info = getInfoByResId(21);
        if (info != null) {
            if (info.getResType() == EResType.ASSET) {
                info.setResType(EResType.ONLINE);
            }
            info.zipUrl = "http://cdn.example/materials/541894e5e605ec59fc076fb527478356.fzip";
            info.isLocalOnlineRes = true;
        }

        // Sweep: any ONLINE entry still without a zipUrl cannot be downloaded, so it is gathered
        // here and removed afterwards, again avoiding removal inside the index loop. Null entries
        // are skipped rather than removed.
        ArrayList<TBorderRes> needRemoveInfos = new ArrayList<TBorderRes>();
        int i = 0;
        if (borderList != null && borderList.size() > 0) {
            for (i = 0; i < borderList.size(); i++) {
                TBorderRes mInfo = borderList.get(i);
                if (mInfo != null && mInfo.getResType() == EResType.ONLINE && (mInfo.zipUrl == null || mInfo.zipUrl.length() == 0)) {
                    needRemoveInfos.add(mInfo);
                }
            }

        }

        if (needRemoveInfos != null && needRemoveInfos.size() > 0) {
            for (i = 0; i <needRemoveInfos.size(); i++) {
                 TBorderRes mInfo = needRemoveInfos.get(i);
                 borderList.remove(mInfo);
            }
        }
        // Persist the repaired list; archive writes nothing if the sweep left the list empty, so
        // the previous file stays.
        archive();

    }

    public int getCount() {
        return this.borderList.size();
    }

    /**
     * Returns null for a position at or past the end instead of reading it; with 3 entries,
     * getItem(3) yields null.
     */
    public TBorderRes getItem(int position) {

        if(position >= borderList.size())
            return  null;
        return this.borderList.get(position);
    }


    /**
     * Refills an empty list with the built-in entries, so callers get at least the preset borders;
     * the refill is not archived here. The live list is returned, so a caller's changes alter the
     * manager's state.
     */
    public List<TBorderRes> allItem() {
        if(borderList.size()==0)
            preInstall();
        return borderList;
    }

    /**
     * 解档
     */
     public void unarchive() {
        // Loads the archived JSON or rebuilds from presets. While the borderOnlineResource1 flag
        // in the config preferences is still false, the archive is ignored, the flag is set and
        // preInstall builds a fresh list; otherwise the archived string is parsed. Any failure
        // while casting, parsing or migrating deletes the archive and falls back to preInstall.
        Object object = FileManager.getInstance(GirlsApplication.getInstance()).unarchiveFilterManger(EOnlineResType.BORDER);

        // False until editOnlineResource has stored true, which happens on the first pass through
        // here.
        boolean isLoadLocal =  isOnlineResource();
        if(!isLoadLocal)
        {
            object = null;
            editOnlineResource();
        }
        if (object != null) {
            try {
                String string = (String) object;
                Gson gson = new Gson();
                // Gson rebuilds the whole list and replaces the one the field started with; the
                // TypeToken keeps TBorderRes as the element type.
                borderList = gson.fromJson(string, new TypeToken<List<TBorderRes>>() {
                }.getType());

                boolean hasChanged = false;
                // One-time migration: the flag reads as true when it was never stored, and it is
                // cleared here and by preInstall. The clean-ups therefore run only on a launch
                // that loads an archive before false has been stored, and later launches skip
                // them.
                if (SharedPreferencesUtil.getBoolean(GirlsApplication.getInstance(), TAG_CHANGELOCALINFO, true)) {
                    SharedPreferencesUtil.saveBoolean(GirlsApplication.getInstance(), TAG_CHANGELOCALINFO, false);
                    hasChanged = true;

                    // Order: ONLINE copies of the new asset ids are deleted first, with their
                    // cached files; then the listed ids are removed; then the local-online ids are
                    // unmarked or removed. hasChanged then forces preInstall to add the asset
                    // versions back.
                    checkToDeleteNewLocalInfo();
                    checkToDeleteLocalInfo();
                    checkToDeleteLocalOnlineInfo();
                }

                // Reinstall presets if the migration ran or any unusable entry was dropped;
                // preInstall adds missing built-ins and overwrites existing asset built-ins with
                // fresh definitions.
                if (checkResInfos() || hasChanged) {
                    preInstall(); //预安装
                }

            } catch (Exception e) {
                // A corrupt or unexpected archive is discarded, so the next launch reads from
                // presets instead of meeting the same failure.
                FileManager.getInstance(GirlsApplication.getInstance()).deleteArchiveFilterManger(EOnlineResType.BORDER);
                preInstall();
            }
        }else{
            preInstall();
        }
    }
    private boolean isOnlineResource()
    {
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as false.
        SharedPreferences sharedPreference = GirlsApplication.getInstance().getSharedPreferences("config", 0);
        boolean isShowed = sharedPreference.getBoolean("borderOnlineResource1",false);
        return isShowed;
    }
    private void editOnlineResource()
    {
        SharedPreferences sharedPreference = GirlsApplication.getInstance().getSharedPreferences("config", 0);
        SharedPreferences.Editor edit = sharedPreference.edit();
        // apply makes the value visible at once in memory and writes it to disk asynchronously.
        edit.putBoolean("borderOnlineResource1", true);
        edit.apply();
    }
    /**
     * 归档
     */
    public void archive() {
        // Serialises the whole list to JSON and hands it to FileManager under the BORDER type. A
        // null or empty list is not written, so the earlier archive is left as it was.
        if (borderList != null && borderList.size() > 0) {
            Gson gson = new Gson();
            String string = gson.toJson(borderList);
            FileManager.getInstance(GirlsApplication.getInstance()).archiveFilterManger(EOnlineResType.BORDER, string);
        }
    }

    /**
     * Called when a download completes, with the entry passed as Object; it must be a TBorderRes
     * or the cast throws. The entry is installed first and then set ONLINE; because the list holds
     * that same object, the type change shows in the list and in the archive written at the end.
     */
    public void filterDownloadFinished(Object info) {
        TBorderRes resInfo = (TBorderRes) info;
        installSceneInfo(resInfo);
        resInfo.setResType(EResType.ONLINE);
        // Tells receivers which kind of material and which resId arrived; DOWNLOAD_STATE true
        // marks success.
        Intent intent = new Intent("ACTION_MATERIAL_ADDED");
        intent.putExtra("TYPE_MATERIAL",
                TOnlineResOperationInterface.getStringByResType(EOnlineResType.BORDER));
        intent.putExtra("RESID_MATERIAL", resInfo.resId);
        intent.putExtra("DOWNLOAD_STATE", true);
        GirlsApplication.getInstance().sendBroadcast(intent);
        archive();
    }

    /**
     * A new resId is inserted just before the first ASSET or ONLINE entry, after any entries of
     * other types and ahead of the built-ins; with an empty list or no such entry it goes to index
     * 0. A known resId is replaced in place, after its downloading flag is cleared and it is
     * marked isLocalOnlineRes.
     */
    public void installSceneInfo(TBorderRes info) {
        boolean isExist = isExistInfoByResId(info.resId);
        if (!isExist) {
            // 设置要插入的位置
            borderList.add(getFirstLocalInfoIndex(),info);

        } else {
            info.isDownloading = false;
            info.isLocalOnlineRes = true;
            replaceInfo(info);
        }
    }
    /**
     * Puts the given object at the position of the first entry with the same resId, keeping order;
     * if none matches, nothing is added.
     */
    private void replaceInfo(TBorderRes resInfo) {
        if (resInfo == null || borderList == null)
            return;

        for (int i = 0; i < borderList.size(); i++) {
            TBorderRes minfo = borderList.get(i);
            if (minfo.resId == resInfo.resId) {
                borderList.set(i, resInfo);
                break;
            }
        }
    }

    /**
     * Linear search returning the first entry with the given resId, or null when it is absent or
     * the list is null.
     */
    public TBorderRes getInfoByResId(int resId) {
        TBorderRes info = null;
        if (borderList != null) {
            for (int i = 0; i < borderList.size(); i++) {
                TBorderRes minfo = borderList.get(i);
                if (minfo.resId == resId) {
                    info = minfo;
                    break;
                }
            }
        }
        return info;
    }
    /**
     * Same scan as getInfoByResId, reduced to a yes/no answer.
     */
    public boolean isExistInfoByResId(int resId) {
        boolean exist = false;
        if (borderList != null) {
            for (int i = 0; i < borderList.size(); i++) {
                TBorderRes minfo = borderList.get(i);
                if (minfo.resId == resId) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }
    /**
     * Returns the first ASSET or ONLINE entry. If no entry has either type it falls back to the
     * first entry, and it returns null only for a null or empty list.
     */
    public TBorderRes getFirstLocalInfo() {
        if (borderList == null || borderList.size() == 0) {
            return null;
        }
        for (TBorderRes minfo : borderList) {
            if (minfo.getResType() == EResType.ASSET || minfo.getResType() == EResType.ONLINE) {
                return minfo;
            }
        }
        return borderList.get(0);
    }

    /**
     * Index counterpart of getFirstLocalInfo, used by installSceneInfo as the insertion point. For
     * a list [other type, other type, ASSET, ONLINE] it returns 2; with no ASSET or ONLINE entry
     * it returns 0, as for an empty list.
     */
    public int getFirstLocalInfoIndex() {
        if (borderList == null || borderList.size() == 0) {
            return 0;
        }

        for (int i = 0; i < borderList.size(); i++) {
            TBorderRes minfo = borderList.get(i);
            if (minfo.getResType() == EResType.ASSET || minfo.getResType() == EResType.ONLINE) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns null for a negative index or an empty list; any other index is passed straight to
     * the list.
     */
    public TBorderRes getBorderResByIndex(int index){
        if(index<0 || borderList ==null || borderList.size()==0)
            return null;
        return borderList.get(index);

    }
    /**
     * Adds or refreshes the built-in borders, first clearing TAG_CHANGELOCALINFO so the migration
     * in unarchive does not run later. Each asset border gets an icon, four edge and four corner
     * paths under the border asset folder, four inner values and a draw mode. An existing resId is
     * replaced by the fresh definition in its current position; otherwise the entry is appended.
     * The list is not archived here.
     */
    private void preInstall(){
        SharedPreferencesUtil.saveBoolean(GirlsApplication.getInstance(),TAG_CHANGELOCALINFO, false);

        // Pattern for each asset border: id 19 gets l.png, r.png, t.png, b.png and four corner
        // files, innerPx, innerPy, innerPx2 and innerPy2 all 36, TILE drawing and type ASSET.
        TBorderRes borderItme19 = borderresItem(context, 19, "19", "border/border19/icon.png", "border/border19/l.png",
                "border/border19/r.png", "border/border19/t.png","border/border19/b.png",
                "border/border19/l-t.png","border/border19/r-t.png","border/border19/l-b.png","border/border19/r-b.png", 36, 36,36, 36);
        borderItme19.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme19.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme19.resId))
            this.borderList.add(borderItme19);
        else
            replaceInfo(borderItme19);

        TBorderRes borderItme8 = borderresItem(context, 8, "8", "border/border08/icon.png", "border/border08/l.png",
                "border/border08/r.png", "border/border08/t.png","border/border08/b.png",
                "border/border08/l-t.png","border/border08/r-t.png","border/border08/l-b.png","border/border08/r-b.png", 80, 80,80, 80);
        borderItme8.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme8.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme8.resId))
            this.borderList.add(borderItme8);
        else
            replaceInfo(borderItme8);

        TBorderRes borderItme2 = borderresItem(context, 2, "2", "border/border02/icon.png", "border/border02/l.png",
                "border/border02/r.png", "border/border02/t.png","border/border02/b.png",
                "border/border02/l-t.png","border/border02/r-t.png","border/border02/l-b.png","border/border02/r-b.png", 60, 60,60, 60);
        borderItme2.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme2.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme2.resId))
            this.borderList.add(borderItme2);
        else
            replaceInfo(borderItme2);


        TBorderRes borderItme7 = borderresItem(context, 7, "7", "border/border07/icon.png", "border/border07/l.png",
                "border/border07/r.png", "border/border07/t.png","border/border07/b.png",
                "border/border07/l-t.png","border/border07/r-t.png","border/border07/l-b.png","border/border07/r-b.png", 100, 100,100, 100);
        borderItme7.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme7.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme7.resId))
            this.borderList.add(borderItme7);
        else
            replaceInfo(borderItme7);

        TBorderRes borderItme1 = borderresItem(context, 1, "1", "border/border01/icon.png", "border/border01/l.png",
                "border/border01/r.png", "border/border01/t.png","border/border01/b.png",
                "border/border01/l-t.png","border/border01/r-t.png","border/border01/l-b.png","border/border01/r-b.png", 60, 60,60, 60);
        borderItme1.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme1.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme1.resId))
            this.borderList.add(borderItme1);
        else
            replaceInfo(borderItme1);


        TBorderRes borderItme13 = borderresItem(context, 13, "13", "border/border13/icon.png", "border/border13/l.png",
                "border/border13/r.png", "border/border13/t.png","border/border13/b.png",
                "border/border13/l-t.png","border/border13/r-t.png","border/border13/l-b.png","border/border13/r-b.png", 38, 38,38, 38);
        borderItme13.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme13.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme13.resId))
            this.borderList.add(borderItme13);
        else
            replaceInfo(borderItme13);

        // The inner values need not be equal: here innerPx is 50, innerPy 74, innerPx2 50 and
        // innerPy2 174.
        TBorderRes borderItme20 = borderresItem(context, 20, "20", "border/border20/icon.png", "border/border20/l.png",
                "border/border20/r.png", "border/border20/t.png","border/border20/b.png",
                "border/border20/l-t.png","border/border20/r-t.png","border/border20/l-b.png","border/border20/r-b.png", 50, 74,50, 174);
        borderItme20.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme20.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme20.resId))
            this.borderList.add(borderItme20);
        else
            replaceInfo(borderItme20);

        TBorderRes borderItme27 = borderresItem(context, 27, "27", "border/border27/icon.png", "border/border27/l.png",
                "border/border27/r.png", "border/border27/t.png","border/border27/b.png",
                "border/border27/l-t.png","border/border27/r-t.png","border/border27/l-b.png","border/border27/r-b.png", 20, 20,20, 20);
        borderItme27.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme27.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme27.resId))
            this.borderList.add(borderItme27);
        else
            replaceInfo(borderItme27);

        TBorderRes borderItme22 = borderresItem(context, 22, "22", "border/border22/icon.png", "border/border22/l.png",
                "border/border22/r.png", "border/border22/t.png","border/border22/b.png",
                "border/border22/l-t.png","border/border22/r-t.png","border/border22/l-b.png","border/border22/r-b.png", 38, 38,38, 38);
        borderItme22.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme22.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme22.resId))
            this.borderList.add(borderItme22);
        else
            replaceInfo(borderItme22);

        TBorderRes borderItme24 = borderresItem(context, 24, "24", "border/border24/icon.png", "border/border24/l.png",
                "border/border24/r.png", "border/border24/t.png","border/border24/b.png",
                "border/border24/l-t.png","border/border24/r-t.png","border/border24/l-b.png","border/border24/r-b.png", 40, 50,54, 54);
        borderItme24.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme24.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme24.resId))
            this.borderList.add(borderItme24);
        else
            replaceInfo(borderItme24);

        TBorderRes borderItme9 = borderresItem(context, 9, "9", "border/border09/icon.png", "border/border09/l.png",
                "border/border09/r.png", "border/border09/t.png","border/border09/b.png",
                "border/border09/l-t.png","border/border09/r-t.png","border/border09/l-b.png","border/border09/r-b.png", 7, 198,7, 198);
        borderItme9.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme9.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme9.resId))
            this.borderList.add(borderItme9);
        else
            replaceInfo(borderItme9);

        TBorderRes borderItme28 = borderresItem(context, 28, "28", "border/border28/icon.png", "border/border28/l.png",
                "border/border28/r.png", "border/border28/t.png","border/border28/b.png",
                "border/border28/l-t.png","border/border28/r-t.png","border/border28/l-b.png","border/border28/r-b.png", 39, 44,32, 36);
        borderItme28.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItme28.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme28.resId))
            this.borderList.add(borderItme28);
        else
            replaceInfo(borderItme28);

        TBorderRes borderItme3 = borderresItem(context, 3, "3", "border/border03/icon.png", "border/border03/l.png",
                "border/border03/r.png", "border/border03/t.png","border/border03/b.png",
                "border/border03/l-t.png","border/border03/r-t.png","border/border03/l-b.png","border/border03/r-b.png", 66, 66,66, 66);
        borderItme3.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme3.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme3.resId))
            this.borderList.add(borderItme3);
        else
            replaceInfo(borderItme3);

        // From here the ids are those in addNewInfoIds. Id 1176 uses one lrtb.png image for all
        // four edges, separate corner images, and inner values of 0.
        TBorderRes borderItme1176 = borderresItem(context, 1176, "1176", "border/border1176/icon.png",
                "border/border1176/lrtb.png", "border/border1176/lrtb.png",
                "border/border1176/lrtb.png", "border/border1176/lrtb.png",
                "border/border1176/lt.png", "border/border1176/rt.png",
                "border/border1176/lb.png", "border/border1176/rb.png", 0, 0, 0, 0);
        borderItme3.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme3.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme1176.resId))
            this.borderList.add(borderItme1176);
        else
            replaceInfo(borderItme1176);


        // Id 1142 reuses lrtb.png for the left and right edges and all four corners, with separate
        // top and bottom images.
        TBorderRes borderItme1142 = borderresItem(context, 1142, "1142", "border/border1142/icon.png",
                "border/border1142/lrtb.png", "border/border1142/lrtb.png",
                "border/border1142/t.png", "border/border1142/b.png",
                "border/border1142/lrtb.png", "border/border1142/lrtb.png",
                "border/border1142/lrtb.png", "border/border1142/lrtb.png", 0, 0, 0, 0);
        borderItme3.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme3.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme1142.resId))
            this.borderList.add(borderItme1142);
        else
            replaceInfo(borderItme1142);


        TBorderRes borderItme1171 = borderresItem(context, 1171, "1171", "border/border1171/icon.png",
                "border/border1171/l.png", "border/border1171/r.png",
                "border/border1171/t.png", "border/border1171/b.png",
                "border/border1171/lt.png", "border/border1171/rt.png",
                "border/border1171/lb.png", "border/border1171/rb.png", 20, 10, 20, 20);
        borderItme3.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme3.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme1171.resId))
            this.borderList.add(borderItme1171);
        else
            replaceInfo(borderItme1171);

        TBorderRes borderItme1182 = borderresItem(context, 1182, "1182", "border/border1182/icon.png",
                "border/border1182/l.png", "border/border1182/r.png",
                "border/border1182/t.png", "border/border1182/b.png",
                "border/border1182/lt.png", "border/border1182/rt.png",
                "border/border1182/lb.png", "border/border1182/rb.png", 234, 202, 234, 202);
        borderItme3.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme3.setResType(EResType.ASSET);
        if (!isExistInfoByResId(borderItme1182.resId))
            this.borderList.add(borderItme1182);
        else
            replaceInfo(borderItme1182);

        //联网下载的
        TBorderRes borderItem21 = borderresItem(context, 21, "21", "border/border21/icon.png");
        // Downloadable placeholders carry only id, name, icon, draw mode and type. They are
        // appended only when the id is absent and never replace an existing entry, so a downloaded
        // version with the same id is kept. repairBorderRes supplies a zipUrl for each of these
        // ids; without one, its sweep would remove them.
        borderItem21.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItem21.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItem21.resId))
            this.borderList.add(borderItem21);

        TBorderRes borderItem16 = borderresItem(context, 16, "16", "border/border16/icon.png");
        borderItem16.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItem16.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItem16.resId))
            this.borderList.add(borderItem16);


        TBorderRes borderItme11 = borderresItem(context, 11, "11", "border/border11/icon.png");
        borderItme11.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItme11.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItme11.resId))
            this.borderList.add(borderItme11);

        TBorderRes borderItem17 = borderresItem(context, 17, "17", "border/border17/icon.png");
        borderItem17.setLineDrawMode(TBorderRes.LineDrawMode.TILE);
        borderItem17.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItem17.resId))
            this.borderList.add(borderItem17);

        TBorderRes borderItem6 = borderresItem(context, 6, "6", "border/border06/icon.png");
        borderItem6.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItem6.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItem6.resId))
            this.borderList.add(borderItem6);

        TBorderRes borderItem10 = borderresItem(context, 10, "10", "border/border10/icon.png");
        borderItem10.setLineDrawMode(TBorderRes.LineDrawMode.SCALE);
        borderItem10.setResType(EResType.ONLINE);
        if (!isExistInfoByResId(borderItem10.resId))
            this.borderList.add(borderItem10);

    }
    /**
     * Preference key for the one-time migration flag, read and cleared in unarchive and cleared by
     * preInstall.
     */
    private static final String TAG_CHANGELOCALINFO = "TAG_CHANGELOCALINFO";
    /**
     * For each id in addNewInfoIds, an ONLINE entry is removed through deleteInfo, which also
     * deletes its cached files, archives the list and broadcasts a removal; entries of other types
     * stay.
     */
    private void  checkToDeleteNewLocalInfo() {

         for (int i = 0; i < addNewInfoIds.length; i++) {
             int resId = addNewInfoIds[i];
             TBorderRes zInfo = getInfoByResId(resId);
             if (zInfo != null && zInfo.getResType() == EResType.ONLINE) {
                 deleteInfo(zInfo);
             }
        }
    }

    /**
     * Removes each listed id from the list regardless of type; only the list changes, with no file
     * deletion or broadcast.
     */
    private void checkToDeleteLocalInfo() {
        for (int i = 0; i < deleteLocalInfoIds.length; i++) {
            int resId = deleteLocalInfoIds[i];
            TBorderRes zInfo = getInfoByResId(resId);
            if (zInfo != null) {
                borderList.remove(zInfo);
            }
        }
    }

    /**
     * A marked entry is kept but unmarked, which lets netMaterials list it if it is ONLINE and not
     * flagged shouldFirst; an unmarked entry is removed from the list.
     */
    private void checkToDeleteLocalOnlineInfo() {

        for (int i = 0; i < deleteLocalOnlineInfoIds.length; i++) {
             int resId = deleteLocalOnlineInfoIds[i];
             TBorderRes zInfo = getInfoByResId(resId);
             if (zInfo != null) {
                 if (zInfo.isLocalOnlineRes) {
                     zInfo.isLocalOnlineRes = false;
                 } else {
                     borderList.remove(zInfo);
                 }
             }
        }
    }


    /**
     * Builds a minimal entry with id, name and icon only. It starts as ASSET and callers set the
     * real type afterwards; left as ASSET it would fail isAvilable because it has no edge paths.
     */
    public TBorderRes borderresItem(Context context,int resid,String name,String icon)
    {
        TBorderRes f1 = new TBorderRes();
        f1.resId = resid;
        f1.setResType(EResType.ASSET);
        f1.setName(name);
        f1.setIcon(icon);
        return f1;
    }
    /**
     * Builds a full entry with a single pair of inner values; innerPx2 and innerPy2 are not set
     * here. Each corner argument goes to the setter of the same corner, whatever the call order.
     */
    public TBorderRes borderresItem(Context context,int resid,String name,String icon,String left,String right,String top,String bottom,String leftTopCornor,String rightTopCornor,String leftBottomCornor,String rightBottomCornor,int innerPx,int innerPy)
    {
        TBorderRes f1 = new TBorderRes();
        f1.resId = resid;
        f1.setResType(EResType.ASSET);
        f1.setName(name);
        f1.setIcon(icon);
        f1.setLeftUri(left);
        f1.setRightUri(right);
        f1.setTopUri(top);
        f1.setBottomUri(bottom);
        f1.setLeftTopCornorUri(leftTopCornor);
        f1.setLeftBottomCornorUri(leftBottomCornor);
        f1.setRightTopCornorUri(rightTopCornor);
        f1.setRightBottomCornorUri(rightBottomCornor);
        f1.setInnerPx(innerPx);
        f1.setInnerPy(innerPy);
        return f1;

    }
    /**
     * Four-value variant used by preInstall: px1 and py1 go to innerPx and innerPy, px2 and py2 to
     * innerPx2 and innerPy2. The type starts as ASSET.
     */
    public TBorderRes borderresItem(Context context,int resid,String name,String icon,String left,String right,String top,String bottom,String leftTopCornor,String rightTopCornor,String leftBottomCornor,String rightBottomCornor,int px1,int py1,int px2,int py2)
    {
        TBorderRes f1 = new TBorderRes();
        f1.setResType(EResType.ASSET);
        f1.resId = resid;
        f1.setName(name);
        f1.setIcon(icon);
        f1.setLeftUri(left);
        f1.setRightUri(right);
        f1.setTopUri(top);
        f1.setBottomUri(bottom);
        f1.setLeftTopCornorUri(leftTopCornor);
        f1.setLeftBottomCornorUri(leftBottomCornor);
        f1.setRightTopCornorUri(rightTopCornor);
        f1.setRightBottomCornorUri(rightBottomCornor);
        f1.setInnerPx(px1);
        f1.setInnerPy(py1);
        f1.setInnerPx2(px2);
        f1.setInnerPy2(py2);
        return f1;

    }

    /**
     * Same live list as allItem, including the refill of an empty list, returned as a wildcard
     * list.
     */
    public List<?> AllInfos(){
       return allItem();
    }

    /**
     * Download catalogue: in list order, the ONLINE entries that are neither flagged shouldFirst
     * nor marked isLocalOnlineRes. That excludes the asset built-ins and the ids patched by
     * repairBorderRes. Going through allItem means an empty list is refilled first.
     */
    public List<?> netMaterials(){
        List<TBorderRes> infos = allItem();
        List<TBorderRes> netInfos = new ArrayList<TBorderRes>();
        for (TBorderRes item:infos)
        {
            if(!item.isShouldFirst() && !item.isLocalOnlineRes && item.getResType() == EResType.ONLINE)
                netInfos.add(item);
        }
        return netInfos;
    }
    /**
     * Removes the first ONLINE entry whose resId matches info, deletes its cached images, archives
     * the list and broadcasts ACTION_MATERIAL_REMOVE. Entries of other types are never removed,
     * and an unknown id does nothing. File paths come from the passed info, not from the list
     * entry, and info must be a TBorderRes for the cast below.
     */
    public void deleteInfo(TResInfo info) {
        List<TBorderRes> infos = allItem();
        for (int i = 0; i < infos.size(); i++) {
            TBorderRes item = infos.get(i);
            if (item.getResType() == EResType.ONLINE) {
                if (item.resId == info.resId) {
                    // Removing inside the index loop is harmless here because the loop breaks
                    // right after this match.
                    infos.remove(item);
                    TBorderRes dfsinfo = (TBorderRes) info;
                    // A package download lives in its own folder under the border cache root, so
                    // the whole folder is deleted; otherwise each of the nine images is deleted by
                    // its file name.
                    if (info.folderName != null && info.folderName.length() > 0) {
                        // 删除缓存里面的内容
                        String fileDir = FileManager.getInstance(GirlsApplication.getInstance()).getBorderFileCache().gerRootDir();
                        String folderPath = fileDir + "/" + info.folderName;
                        File file = new File(folderPath);
                        if (file.exists()) {
                            TCommUtil.deleteFile(file);
                        }
                    } else {
                        // The file name is the part after the last '/': 'border/border21/icon.png'
                        // gives 'icon.png', and a path with no '/' gives index -1, so substring(0)
                        // keeps the whole string.
                        int index = dfsinfo.icon.lastIndexOf("/");
                        String iconFileName = dfsinfo.icon.substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, iconFileName);

                        index = dfsinfo.getLeftUri().lastIndexOf("/");
                        String leftFileName = dfsinfo.getLeftUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, leftFileName);

                        index = dfsinfo.getRightUri().lastIndexOf("/");
                        String rightFileName = dfsinfo.getRightUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, rightFileName);

                        index = dfsinfo.getTopUri().lastIndexOf("/");
                        String topFileName = dfsinfo.getTopUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, topFileName);

                        index = dfsinfo.bottomUri.lastIndexOf("/");
                        String bottomFileName = dfsinfo.bottomUri.substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, bottomFileName);

                        index = dfsinfo.getLeftBottomCornorUri().lastIndexOf("/");
                        String leftbottomFileName = dfsinfo.getLeftBottomCornorUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, leftbottomFileName);

                        index = dfsinfo.getRightBottomCornorUri().lastIndexOf("/");
                        String rightbottomFileName = dfsinfo.getRightBottomCornorUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, rightbottomFileName);


                        index = dfsinfo.getLeftTopCornorUri().lastIndexOf("/");
                        String topbottomFileName = dfsinfo.getLeftTopCornorUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, topbottomFileName);


                        index = dfsinfo.getRightTopCornorUri().lastIndexOf("/");
                        String bottombottomFileName = dfsinfo.getRightTopCornorUri().substring(index+1);
                        FileManager.getInstance(GirlsApplication.getInstance()).deleteOnlineBitmapRes(EOnlineResType.BORDER, bottombottomFileName);
                    }
                    // The list is archived before the broadcast goes out; the intent names the
                    // material type but carries no resId.
                    archive();
                    Intent intent = new Intent("ACTION_MATERIAL_REMOVE");
                    intent.putExtra("TYPE_MATERIAL",
                            TOnlineResOperationInterface.getStringByResType(EOnlineResType.BORDER));

                    GirlsApplication.getInstance().sendBroadcast(intent);
                    break;
                }
            }
        }
    }
}
