/*
 * Reads int and Integer fields leniently, so a null or unconvertible element becomes 0 instead of
 * failing the whole parse.
 */
package com.mm.beauty.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * json转换int
 */
public final class IntegerTypeAdapter implements JsonDeserializer<Integer> {
	
	/**
	 * 转型加保护
	 */
	private static Integer parseInt(JsonElement obj){
		if(obj==null)
			return 0;
		try {
			return obj.getAsInt();
		} catch (Exception e) {
			// Any failure, such as a non-numeric string or a nested object, falls back to 0.
			return 0;
		}
	}

    public final Integer deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context)  {
        return parseInt(json);
    }
}
