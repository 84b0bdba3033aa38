/*
 * Turns a downloaded border-style zip archive, given as bytes plus a numeric id, into a TBorderRes
 * description. parseinfoWithData first has writeZipDatatoFile write the bytes to "<cache
 * root>/border_style_<id>.zip" and extract them into the sibling folder of the same name. It then
 * reads that folder's conf.json as text and hands the parsed JSON to parseBorderInfoFromDict.
 * Writer and reader both build paths from getFolderNameById and the same cache root, so they must
 * agree on naming. A failed write, failed unzip, missing conf.json or unparsable JSON yields null
 * rather than an exception.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.util.Log;
import android.view.Gravity;

import com.brinedor.comlib.util.ZipUtil;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.json.JsonUtil;
import com.calmedex.ResourceOnlineLibrary.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class TParseBorderUtils {
	private static final String TAG = "TParseBorderUtils";
	
	/**
	 * Needs non-null data and a positive id, otherwise returns null without touching disk; for rid
	 * 7 the config read is "<cache root>/border_style_7/conf.json".
	 */
	public static TBorderRes parseinfoWithData(byte[] data,int rid){
		TBorderRes info = null;
		
		if (data != null && rid > 0) {
			
			boolean zipSuccess = writeZipDatatoFile(data,rid);
			
			if (zipSuccess) {
				String fileDir = FileManager.getInstance(GirlsApplication.getInstance()).getBorderFileCache().gerRootDir();
				String folderName = getFolderNameById(rid);
				
				String cofigFilePath = fileDir + "/" + folderName + "/" + "conf.json";
				
				File file = new File(cofigFilePath);
				
				if (file.exists()) {
					String jsonString = null;
					try {
						// On a read error jsonString stays null, so the length check below skips
						// parsing and the result is null.
						jsonString = loadTextByFilePath(cofigFilePath);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					JSONObject jsonObject = null;
					if (jsonString != null && jsonString.length() > 0) {
						try {
							jsonObject = new JSONObject(jsonString);
						} catch (Exception e) {
						}
					}
					
					if (jsonObject != null) {
						info = parseBorderInfoFromDict(jsonObject,rid);
					}
				}
				
				
			}
			
			
		}
		
		return info;
	}
	
	private static String getFolderNameById(int rid) {

		// For rid 42 this gives "border_style_42", used both as the zip base name and as the
		// extraction folder.
		String folderName = String.format( "border_style_%d", rid); //$NON-NLS-1$

		return folderName;		
		
	}
	
	/**
	 * Accepts any non-zero id, including negatives, unlike parseinfoWithData. folderName comes
	 * from the rid argument while resId comes from the JSON "id", so the two can differ. An
	 * exception after the object is created is swallowed and the partly filled object is still
	 * returned.
	 */
	public static TBorderRes parseBorderInfoFromDict(JSONObject dataObject,int rid) {
		TBorderRes sceneInfo = null;
		if (dataObject != null && rid != 0 ) {
			
			try {
				if (dataObject != null) {
					sceneInfo = new TBorderRes();
					sceneInfo.folderName = getFolderNameById(rid);
					
					sceneInfo.resId  = JsonUtil.getJSONInteger(dataObject,"id");
					sceneInfo.name  = JsonUtil.getJSONValue(dataObject,"name");
					sceneInfo.icon  = JsonUtil.getJSONValue(dataObject,"iconUrl");
					
					// The four margin values become the inner insets; without a "margin" key they
					// keep their defaults.
					if (dataObject.has("margin")) {
						JSONObject dataDict1  = JsonUtil.getJSONObject(dataObject,"margin");
						sceneInfo.innerPx = JsonUtil.getJSONInteger(dataDict1, "left");
						sceneInfo.innerPy = JsonUtil.getJSONInteger(dataDict1, "top");
						sceneInfo.innerPx2 = JsonUtil.getJSONInteger(dataDict1, "right");
						sceneInfo.innerPy2 = JsonUtil.getJSONInteger(dataDict1, "bottom");
					}
					
					
					
					// Eight edge and corner image names, read by key without a presence check.
					sceneInfo.leftTopCornorUri = JsonUtil.getJSONValue(dataObject,"topleftImage");
					sceneInfo.topUri = JsonUtil.getJSONValue(dataObject,"topImage");
					sceneInfo.rightTopCornorUri = JsonUtil.getJSONValue(dataObject,"toprightImage");
					sceneInfo.leftUri = JsonUtil.getJSONValue(dataObject,"leftImage");
					sceneInfo.rightUri = JsonUtil.getJSONValue(dataObject,"rightImage");
					sceneInfo.leftBottomCornorUri = JsonUtil.getJSONValue(dataObject,"bottomleftImage");
					sceneInfo.bottomUri = JsonUtil.getJSONValue(dataObject,"bottomImage");
					sceneInfo.rightBottomCornorUri = JsonUtil.getJSONValue(dataObject,"bottomrightImage");
					
						// Optional keys are assigned only when present, so absent ones keep
						// TBorderRes defaults.
						if (dataObject.has("previewUrl")) {
							sceneInfo.previewUrl = JsonUtil.getJSONValue(dataObject,"previewUrl");
						}
						
						if (dataObject.has("price")) {
							sceneInfo.price  = JsonUtil.getJSONInteger(dataObject,"price");
						}
						
						if (dataObject.has("imageCount")) {
							sceneInfo.useCount  = JsonUtil.getJSONInteger(dataObject,"imageCount");
						}
						
						if (dataObject.has("otherAppStoreId")) {
							sceneInfo.otherAppStoreId  = JsonUtil.getJSONValue(dataObject,"otherAppStoreId");
						}
						
						if (dataObject.has("bRetainFirst")) {
							sceneInfo.bRetainFirst  = JsonUtil.getJSONBoolean(dataObject,"bRetainFirst");
						}
						// Stamped with the parse moment in milliseconds, not read from the JSON.
						sceneInfo.downloadTime = System.currentTimeMillis();
						if (dataObject.has("expiredTime")) {
							sceneInfo.expiredTime  = JsonUtil.getJSONInteger(dataObject,"expiredTime");
						}
						if (dataObject.has("shareTag")) {
							sceneInfo.setShareTag(JsonUtil.getJSONValue(dataObject, "shareTag"));
						}
		            
				}
			} catch (Exception e) {
			}
			
		}
		
		
		
		return sceneInfo;
	}
	
	/**
	 * Returns true only if both the byte write and the extraction succeed; the extracted folder is
	 * kept and the zip is removed on success.
	 */
	private static boolean writeZipDatatoFile(byte[] zipData,int rid){
		
		
		String fileDir = FileManager.getInstance(GirlsApplication.getInstance()).getBorderFileCache().gerRootDir();
		String folderName = getFolderNameById(rid);
		
		String zipFilePath = fileDir + "/" + folderName + ".zip";
		String folderFilePath  = fileDir + "/" + folderName;
		
		Log.v(TAG,"TParseBorderUtils zipFilePath:"+zipFilePath+" folderFilePath"+folderFilePath);
		File file = new File(zipFilePath);
		// An existing zip of the same name is reused as the target; failure to create it aborts
		// with false.
		if (file.exists() == false ) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
		}
		
		boolean isSuceessed = ZipUtil.zipDatatoFile(zipData, zipFilePath);
		
		Log.v(TAG,"TParseBorderUtils zipDatatoFile:"+isSuceessed);
		
		if (isSuceessed) {
			try {
				ZipUtil.upZipFile(file, folderFilePath);
			} catch (Exception e) {
				isSuceessed = false;
			}
			
			
			// Deletion only follows a successful unzip, so after a failed extraction the zip file
			// remains on disk.
			if (isSuceessed && file.exists()) {
				file.delete();
			}
		}
		
		
		return isSuceessed;
		
	}
	
	/**
	 * Rows are appended without separators, so "{\n\"id\":3}" becomes "{\"id\":3}"; an empty file
	 * gives "".
	 */
	public static String loadTextByFilePath(String pathname) throws IOException{
		FileReader read=new FileReader(pathname);
		BufferedReader br=new BufferedReader(read);
		StringBuffer bf=new StringBuffer();
		String row=null;
		while((row=br.readLine())!=null)
		{
		bf.append(row);
		}
		br.close();
		read.close();
		return bf.toString();
	}
	
	/**
	 * Maps 0, 1 and 2 to LEFT, CENTER and RIGHT; any other value falls back to LEFT.
	 */
	public int ConvertIphoneAlign2Gravity(int textAlign)
	{
		int alignment = Gravity.LEFT;
		if (textAlign == 0)
			alignment = Gravity.LEFT;
		else if (textAlign == 1)
			alignment = Gravity.CENTER;
		else if (textAlign == 2)
			alignment = Gravity.RIGHT;
		return alignment;
	}

}
