/*
 * Plain serializable data holder for a comment to be posted, with public fields and no behavior;
 * its fixed serialVersionUID keeps serialized instances compatible.
 */
package com.brinedor.girls.model;

import java.io.Serializable;

public class AddCommentModel implements Serializable {
    private static final long serialVersionUID = -5312017328729753737L;
    public String bigID;                    //评论对象的bigID
    public String sourceCommentID;          //源评论的ID
    public String content;                  //评论内容
    public String photo;                    //照片
    public String emoticonUrl;              //表情URL
}
