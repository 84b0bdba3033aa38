/*
 * Wraps one border-processing call as an AsyncTask. setData must run before execute to supply the
 * context, source bitmap and border. doInBackground passes these to
 * TBorderProcess.processNinePathBorderOuter, and onPostExecute hands the resulting bitmap to the
 * listener.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinedor.comlib.util.AsyncTask;
import com.brinedor.notepad.NotepadModelTea;

/**
 * 边框异步处理类
 */
public class TAsyncBorderProcess extends AsyncTask<String, Void, Bitmap> {
    Bitmap srcBmp;
    Context context;
    NotepadModelTea.NotepadBorder borderRes;
    
    public void setData(Context ctx, Bitmap srcBmp, NotepadModelTea.NotepadBorder border) {
        this.context = ctx;
        this.srcBmp = srcBmp;
        this.borderRes = border;
    }
    
    @Override
    protected Bitmap doInBackground(String... params) {
        // The execute params are ignored; all input comes from setData.
        Bitmap bmp = TBorderProcess.processNinePathBorderOuter(context, srcBmp, borderRes);
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Without a listener the processed bitmap is simply dropped.
        if (listener != null) {
            listener.onBorderProcess(result);
        }


    }
    
    
    public interface OnBorderProcessListener {

        public void onBorderProcess(Bitmap bitmap);
        
    }
    
    OnBorderProcessListener listener;
    
    public void setOnBorderProcessListener(OnBorderProcessListener listener) {
        this.listener = listener;
    }
    
}
