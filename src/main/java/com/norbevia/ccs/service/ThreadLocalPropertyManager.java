package com.norbevia.ccs.service;

import java.util.HashMap;

/*
 set(String key, Object value): adds an element to the thread local map which is instantiated automatically on the first call in the thread.
 get(String key): gets the value out of the thread local property set or returns null if not yet set.  
*/

class ThreadLocalPropertyManager {

	/**
	 * Each thread gets its own HashMap on first access, so values never cross threads but stay on
	 * that thread until overwritten.
	 */
	static ThreadLocal threadLocal;
	static{
		threadLocal = new ThreadLocal(){
						protected Object initialValue() {
							return new HashMap();
						};
					};			
	}
	
	public static Object get(String k){
		return ((HashMap)threadLocal.get()).get(k);
	}
	
	public static void set(String k, Object v){
		((HashMap)threadLocal.get()).put(k,v);
	}

}
