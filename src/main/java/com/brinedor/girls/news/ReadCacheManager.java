/*
 * Keeps an in-memory list of read item IDs in a lazily created singleton. The list is loaded once
 * from a serialized file when the instance is built and is written back only when saveCache is
 * called. Newest IDs sit at the front, so the cap applied on load keeps the most recent entries.
 */
package com.brinedor.girls.news;

import android.text.TextUtils;

import com.brinedor.girls.Utils.ReadFileUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadCacheManager {

    private static final String TAG = "ReadCacheManager";

    private static ReadCacheManager instance = null;
    private static final String readCacheFileKey = "readedSet";
    /**
     * The cap applies only when reading. With 1500 stored IDs, the first 1000 (the newest, since
     * additions go to index 0) are loaded. saveCache writes the list without any cap.
     */
    private static final int readCacheMaxNum = 1000;

    public ArrayList<String> readedSet = new ArrayList<String>();

    public static ReadCacheManager instance(){
        if(instance == null) {
            // The second null check inside the class lock makes concurrent first callers share one
            // construction.
            synchronized (ReadCacheManager.class) {
                if(instance == null) {
                    instance = new ReadCacheManager();
                }
            }
        }
        return instance;
    }

    private ReadCacheManager(){
        readFromCache();
    }


    // 添加已读
    public void addReaded(String bigID) {
        if (!TextUtils.isEmpty(bigID)) {
            // Inserting at index 0 keeps the newest first. An ID already present is added again
            // rather than moved.
            readedSet.add(0, bigID);
        }
    }

    // 是否已读
    public boolean hasReaded(String bigID) {
        if (!TextUtils.isEmpty(bigID)) {
            return readedSet.contains(bigID);
        }
        return false;
    }

    // 从缓存中读取已读列表
    private void readFromCache() {
        Object readSetObject = ReadFileUtils.readSerializableDataFromFile(readCacheFileKey);
        // A null result or anything that is not a List leaves the set empty.
        if(readSetObject != null && readSetObject instanceof List){
            List<String> readArray = (List<String>)readSetObject;
            if(readArray.size() > readCacheMaxNum){
                for(int i = 0 ; i< readCacheMaxNum; i++){
                    readedSet.add(readArray.get(i));
                }
            }else{
                readedSet.addAll(readArray);
            }
        }
    }

    // 保存已读列表到本地
    public void saveCache(){
        if(readedSet != null){
            ReadFileUtils.saveSerializableDataToFile(readedSet , readCacheFileKey);
        }
    }

}
