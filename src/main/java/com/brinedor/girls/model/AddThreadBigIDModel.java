/*
 * Serializable pair of string identifiers, bigID and gid, with no behavior.
 */
package com.brinedor.girls.model;

import java.io.Serializable;

public class AddThreadBigIDModel implements Serializable{

    private static final long serialVersionUID = 4054425918481989822L;

    //创建主题成功返回的bigid
	public String bigID;
	//创建主题成功返回的gid
	public String gid;
		
}
