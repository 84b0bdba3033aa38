/*
 * Downloads border resource zips and turns them into TBorderRes entries through one shared
 * manager. Each downloadZipFileByInfo call creates an AsyncHttpClient, records it in taskList, and
 * relays start, progress, failure and success to the caller's listener. On success the bytes are
 * parsed with TParseBorderUtils, marked ONLINE and passed to TBorderManager before the listener
 * hears of it. A client leaves taskList when its request fails or succeeds, or all clients go at
 * once through cancelAllDownlaod.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.util.Log;

import com.brinedor.comlib.http.AsyncHttpClient;
import com.brinedor.comlib.http.HttpByteResponse;
import com.brinedor.girls.GirlsApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

public class TBorderDownloadManager {
    private static final String TAG = "TBorderDownloadManager";
    private static TBorderDownloadManager instance = null;
    private ArrayList<AsyncHttpClient> taskList;
    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from creating two managers.
     */
    public static TBorderDownloadManager instance(){
        if(instance==null){
            synchronized (TBorderDownloadManager.class) {
                if (instance == null) {
                    instance = new TBorderDownloadManager();
                }
            }
        }
        return instance;
    }

    private TBorderDownloadManager(){
        
    }
    
    /**
     * Cancels every tracked client and empties the list; does nothing if no download was ever
     * started, since taskList is created lazily.
     */
    public void cancelAllDownlaod() {
        if (taskList == null)
        {
            return;
        }
        for (int i = 0; i < taskList.size(); i++)
        {
            AsyncHttpClient client = taskList.get(i);
            client.cancel();
        }
        
        taskList.clear();
    }
    
    /**
     * Removes one client once its request ends; ignores null, an empty list, or a client already
     * cleared by cancelAllDownlaod.
     */
    private void removeHttpClient(AsyncHttpClient httpclient) {
        if (httpclient == null || taskList == null || taskList.size() <=0) return;
        
        if (taskList.contains(httpclient))
        {
            taskList.remove(httpclient);
        }
    }
    
    /**
     * When the resource has no zip URL (null or empty), nothing is started and the listener is
     * never called.
     */
    public void downloadZipFileByInfo(final TResInfo downinfo, final TBorderDownloadManagerLisener lisener){
        String zipUrl = downinfo.zipUrl;
        if (zipUrl == null || zipUrl.length() == 0){
            return;
        }
        Log.v(TAG, "TBorderDownloadManagerdownload zipUrl:"+zipUrl);
        
        final AsyncHttpClient client = new AsyncHttpClient();
        
        if (taskList == null)
        {
            taskList = new ArrayList<AsyncHttpClient>(3);
        }
        taskList.add(client);
        
        client.get(GirlsApplication.getInstance(), zipUrl , new HttpByteResponse() {

            @Override
            public void onStart() {
                Log.v(TAG, "TBorderDownloadManageronStart");
                if (lisener != null) {
                    lisener.downloadStart(downinfo);
                }
            }

            @Override
            public void onProgress(long downsize, long totalSize) {
                // Skips reporting when the total size is unknown or zero, which also avoids
                // dividing by zero.
                if (lisener == null || totalSize <= 0) {
                    return;
                }
                
                // Progress is a fraction of the total, e.g. 4096 of 16384 bytes gives 0.25.
                final float f = (float) ((downsize*1.0f) / totalSize);
                if (lisener != null) {
                    
                    Log.v(TAG, "TBorderDownloadManageronProgress:" + f +  " totolSize:" + totalSize/8192 + "KB");
                    lisener.downloadProgress(downinfo, f);
                }
            }

            @Override
            public void onFailure( int errorNo, String err) {
                Log.v(TAG, "TBorderDownloadManageronFailure");
                if (lisener != null) {
                    lisener.downloadFailed(downinfo);
                }
                
                removeHttpClient(client);
            }

            @Override
            public void onSuccess(int returnCode, final byte[] data) {
                Log.v(TAG, "TBorderDownloadManager onSuccess");
                // A null parse result is reported as a failure; on either path the client is then
                // removed from taskList.
                final TBorderRes absluteInfo=TParseBorderUtils.parseinfoWithData(data,downinfo.resId);
                if (absluteInfo != null)
                {
                    absluteInfo.setResType(EResType.ONLINE);

                    // The border manager receives the parsed border before the listener is told
                    // the download finished.
                    TBorderManager.getInstance(GirlsApplication.getInstance()).filterDownloadFinished(absluteInfo);
                    Log.v(TAG, "TBorderDownloadManager onSuccess borderManager filterDownloadFinished");
                    
                    if (lisener != null) {
                        lisener.downloadFinished(absluteInfo);
                    }
                }
                else {
                    if (lisener != null) {
                        lisener.downloadFailed(downinfo);
                    }
                }
                
                removeHttpClient(client);
            }

        });
        
    }
    
    
  
    /**
     * Callbacks for a single download: start, progress and failure carry the requested TResInfo,
     * while finish carries the parsed border.
     */
    public interface TBorderDownloadManagerLisener
    {
         void downloadStart(TResInfo downinfo);
         void downloadProgress(TResInfo downinfo, float progress);
         void downloadFinished(TBorderRes info);
         void downloadFailed(TResInfo downinfo);
    }
}
