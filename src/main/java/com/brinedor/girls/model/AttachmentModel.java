/*
 * Empty serializable model. The JSON constructor reads nothing from its argument, so both
 * constructors yield the same empty object.
 */
package com.brinedor.girls.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AttachmentModel implements Serializable {
	
	public AttachmentModel(JSONObject object){
	}
	
	public AttachmentModel(){
		
	}

    private static final long serialVersionUID = -5469876247380115743L;

}
