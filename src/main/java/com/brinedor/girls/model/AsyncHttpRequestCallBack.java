/*
 * Groups the callback interfaces that asynchronous request code calls once a result is ready. The
 * outer class has no members of its own and only serves as a namespace.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.message.MessageModel;

import java.util.List;

import org.json.JSONObject;

public class AsyncHttpRequestCallBack {
	
	
	public static interface StringCallback{
		void requestCompleted(String results);
	}
	
	public static interface JsonCallback{
		void requestCompleted(JSONObject JsonObject);
	}

    public static interface requestPageItemsCallback{
        void requestCompleted(boolean success, int newExploreCount, long newMinOffset);
    }
	
	public static interface BooleanCallBack{
		void requestCompleted(boolean success);
	}
	
	public static interface RequestBooleanAndObjectCallback<T>{
		void requestCompleted(boolean success , T obj);
	}

    public static interface RequestObjectCallbackBooleanWithArg<T ,W ,C>{
        void requestCompleted(boolean success , T obj, W arg,C arg2);
    }

    public static interface RequestObjectCallbackWithArg<T ,T1>{
        void requestCompleted(T obj, T1 arg);
    }

	public static interface RequestObjectCallback<T>{
		void requestCompleted(T obj);
	}
	
	/**
	 * Two-method callback: requestedCache receives a cached value and requestCompleted the final
	 * one. The interface itself does not enforce any call order or guarantee that both are called.
	 */
	public static interface RequestObjectWithCacheCallback<T>{
		void requestedCache(T obj);
		void requestCompleted(T obj);
	}

    public static interface requestPageItemsCallbackM{
        /**
         * Same shape as requestPageItemsCallback, with the list of MessageModel items for the page
         * added as the first argument.
         */
        void requestCompleted(List<MessageModel> messages,boolean success, int newExploreCount, long newMinOffset);
    }
	
}
