/*
 * In-memory map from request key to response text. Each value is held through a SoftReference, so
 * the garbage collector may drop it under memory pressure.
 */
package com.normero.wordstonehd.app.update.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class HttpMemoryCache {
	
	private HashMap<String, SoftReference<String>> cache
	           = new HashMap<String, SoftReference<String>>();

	public String get(String id){
	   if(!cache.containsKey(id))
	     return null;
	   SoftReference<String> ref = cache.get(id);
	   // Returns null once the collector has cleared the reference.
	   return ref.get(); 
	}
	
	public void put(String id, String result){
	   cache.put(id, new SoftReference<String>(result));
	}
	 
	public void clear(){
	   if(null != cache && !cache.isEmpty()){
	      cache.clear();
	   }
	}
}
