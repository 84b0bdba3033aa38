/*
 * Plain data holder for a nine-patch border: image URIs for four edges and four corners, plus
 * horizontal and vertical integer pairs.
 */
package com.calmedex.ResourceOnlineLibrary.border;

//png九宫格
public class NinePatchImage {
    
    public String bottomUri;
    public String topUri;
    public String leftUri;
    public String rightUri;
    public String leftTopCornorUri;
    public String rightTopCornorUri;
    public String leftBottomCornorUri;
    public String rightBottomCornorUri;
    
    //宽图片拉伸区域
    public int innerPx;
    public int innerPx2;
    //高图片拉伸区域
    public int innerPy;
    public int innerPy2;
         
}
