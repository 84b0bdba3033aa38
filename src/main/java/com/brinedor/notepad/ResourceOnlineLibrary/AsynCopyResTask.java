/*
 * Copies three asset folders from the app package into a fixed directory on external storage,
 * using a background task started through process(). doInBackground walks the folder names and
 * skips any whose ".done" marker file already exists. For each remaining name it calls
 * copyAssetsDir, which recurses through asset subfolders and hands each file to copyAssetData. A
 * marker is created only when everything under that folder copied, so a failed folder is tried
 * again on a later run. All three methods build their output paths from the shared assetsTarget
 * root.
 */
package com.brinedor.notepad.ResourceOnlineLibrary;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.brinedor.comlib.util.AsyncTask;
import com.brinedor.comlib.util.Utils;
import com.brinedor.girls.GirlsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AsynCopyResTask extends AsyncTask<String, Integer, String> {
	
	Context mContext;
	String assetsTarget ;
	
	ArrayList<String> copyList;
	
	public static void process(){
		AsynCopyResTask tsk = new AsynCopyResTask(GirlsApplication.getInstance());
		tsk.execute();
	}
	
	public AsynCopyResTask(Context context)
	{
		mContext = context;
		
		assetsTarget = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.fotorus/assets/";
		
		copyList = new ArrayList<String>();
		
		copyList.add("MRes");
		copyList.add("pipFrame");
		copyList.add("freestyle");
	}

	@Override
	protected String doInBackground(String... params) {
		
		if (!Utils.isExternalStorageAvaiable()) {
			// Without external storage nothing is copied and no markers are written, so the next
			// run starts from scratch.
			return "No External Storage!";
		}
		
		try {
			for (String item : copyList) {
				Log.v("AsynCopyResTask", "Start Copy Res Files : " + item);
				
				// The marker sits beside the copied folder; for item "MRes" it is assetsTarget +
				// "MRes.done".
				File doneFile= new File(assetsTarget + item + ".done");
				if (doneFile.exists()) {
					continue;
				}
				
				boolean isDone = copyAssetsDir(item);
				if (isDone) {
					doneFile.createNewFile();
					Log.v("AsynCopyResTask", "Create Done File : " + doneFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole loop, so items after the failing one stay unmarked; the
			// task still returns "0".
			Log.v("AsynCopyResTask", e.getMessage());
		}

		return "0";
	}
	
	private boolean copyAssetData( String assetsFileName ) {
		 
        boolean retval = false;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        File outputFile = null;
 
        try {
            inStream = mContext.getAssets().open( assetsFileName );
            // assetsFileName is a path relative to the asset root, such as "MRes/a.png", so the
            // asset tree is mirrored under assetsTarget.
            outputFile = new File( assetsTarget + File.separator + assetsFileName );
            outStream = new FileOutputStream( outputFile );
            byte[] buffer = new byte[10240];
            int read = 0;
 
            while ( true ) {
            	read = inStream.read( buffer );
            	// read returns -1 at end of stream; this loop also treats a zero return as the
            	// end.
            	if( read > 0 ) {
	            	outStream.write( buffer, 0, read );
            	} else {
            		break;
            	}
            }
 
            outStream.close();
            // Nulling each stream after its explicit close lets the finally block skip it, and
            // retval becomes true only after both closes succeed.
            outStream = null;
            inStream.close();
            inStream = null;
 
            retval = true;
            
        } catch ( IOException e ) {
        	Log.v("AsynCopyResTask", e.getMessage());
        } finally {
            if ( outStream != null ) {
                try { outStream.close(); } catch ( IOException e ) { }
            }
            if ( inStream != null ) {
                try { inStream.close(); } catch ( IOException e ) { }
            }
            // If any open, read, write or close failed, the partly written output file is removed.
            if ( !retval && outputFile != null ) {
                outputFile.delete();
            }
        }
 
        return retval;
    }
	
	private boolean copyAssetsDir(String folder) {
	    boolean retval = false;
	    InputStream inS = null;
	    boolean allOk = true;
	 
	    try {
	    	// create the immediate subfolder
	    	File outDir = new File( assetsTarget + File.separator + folder );
	    	if( !outDir.exists() ) {
	    		if( !outDir.isDirectory() ) {
	    			outDir.mkdirs();
	    		}
	    	}
	    	
            // extract files and folders within the current folder
            String[] list = mContext.getAssets().list( folder );
            // list gives only the entry names directly inside folder, without the folder prefix,
            // which is why fPath joins them.
            int localL = list.length;
            
            for( int i=0; i<localL; i++ ) {
                String file = list[i];
                String fPath = folder + File.separator + file;
                
                // Opening a folder name throws, so the catch below doubles as the branch for
                // subdirectories.
                try {
                	// try to open a file descriptor, this fails if fPath is a folder
                	inS = mContext.getAssets().open( fPath );
                	// just close, we do not need the actual file descriptor
                	inS.close();
                	// copy the file to the external storage
                	if( !copyAssetData( fPath ) ) {
                		allOk = false;
                	}
                } catch( Exception e ) {
            		// this is the path for folders, we must create them
                	// and proceed recursively
                	if( !copyAssetsDir( fPath ) ) {
                		allOk = false;
                	}
                }
            }

	        // A folder succeeds only if every child file and subfolder copied; an empty asset
	        // folder counts as success.
	        retval = allOk;
	    } catch (IOException e) {  	
        	// If listing fails the folder reports false, so no marker is written for it.
        	Log.v("AsynCopyResTask", e.getMessage());
	    }

	    return retval;
	}
	
}
