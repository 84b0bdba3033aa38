/*
 * Serializable holder for the data of a thread to be created, with public fields and no logic of
 * its own.
 */
package com.brinedor.girls.model;

import java.io.Serializable;
import java.util.List;

public class AddThreadModel implements Serializable {
    private static final long serialVersionUID = -5474464931121920970L;
    public int threadType;          //主题类型
    public String gid;               //圈子ID
    public String tid;               //圈子主题ID
    public boolean isNotepad;        //是否属于便签


    public String title;             //主题标题
    public String content;           //描述内容

    /**
     * Raw photo bytes, kept separately from the images list below. Being part of the serialized
     * state, a large array enlarges every serialized copy.
     */
    public byte[] photo;
    public List<String> images;          //照片
    public String videoKey;          //视频key值
    public String videoInfo;         //视频信息描述

    public String tag;               //领域标签
    public String options;           //商品信息描述

}
