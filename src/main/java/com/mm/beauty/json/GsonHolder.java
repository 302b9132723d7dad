/*
 * Holds one shared Gson, built once when the class loads. It uses the lenient int reader and the
 * Date converter, and writes null fields out rather than omitting them.
 */
package com.mm.beauty.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * json工具类
 */
public final class GsonHolder {

	private static GsonHolder instance = new GsonHolder();

    public Gson gson;
	
	private GsonHolder() {
		super();
        GsonBuilder gsonb = new GsonBuilder();
        // Both the primitive and boxed int need registering, because Gson matches adapters by
        // exact type.
        gsonb.registerTypeAdapter(int.class, new IntegerTypeAdapter());
        gsonb.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        gsonb.registerTypeAdapter(Date.class,new DateTypeAdapter());
        gsonb.serializeNulls();
        gson=gsonb.create();
	}

	public static GsonHolder getInstance()
	{
		return instance;
	}

}
