package com.GardeLia.utils;

/**
 * Holds one shared object in an eagerly created singleton; the value setObj stored last is what
 * every getObj caller receives.
 */
public class ObjectContainer {
	private static ObjectContainer container = new ObjectContainer();
	private Object obj;

	private ObjectContainer() {
	};

	public static ObjectContainer getInstance() {
		return container;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}
