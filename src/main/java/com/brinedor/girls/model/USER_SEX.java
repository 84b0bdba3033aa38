/*
 * Maps the numeric gender codes 1, 2 and 3 to enum constants and back.
 */
package com.brinedor.girls.model;

public enum USER_SEX 
{
	USER_MALE(1),
	USER_FEMALE(2),
	USER_SECRET(3);
	
	private USER_SEX(int v){
		this.type = v;
	}
	private int type;
	
	public int getValue(){
		return type;
	}
	
	/**
	 * Any code outside 1 to 3, e.g. 0 or 4, returns null.
	 */
	public static USER_SEX valueOf(int value) {   
		USER_SEX sex=null;
		switch(value) {
		case 1:
			sex= USER_MALE;
			break;
		case 2:
			sex= USER_FEMALE;
			break;
		case 3:
			sex= USER_SECRET;
			break;
		}
		return sex;
	}
	
	
}
