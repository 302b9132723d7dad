/*
 * Converts Date values to and from JSON. Writing always emits epoch milliseconds. Reading takes
 * the element as text and picks seconds or milliseconds by its length; "NaN" gives null and an
 * empty string gives the current time.
 */
package com.mm.beauty.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * json转换time
 */
public final class DateTypeAdapter implements JsonDeserializer<Date>,JsonSerializer<Date>{

    @Override
    public final JsonElement serialize(Date src, Type sourceType, JsonSerializationContext context) {
        // Emits the millisecond count as a JSON number, not as a formatted string.
        return new JsonPrimitive(src.getTime());
    }

    @Override
    public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    	if(!TextUtils.isEmpty(json.getAsString())){
    		if(json.getAsString().equals("NaN"))
    			return null;
    		// up to ten digits are seconds, longer values milliseconds
    		if(json.getAsString().length()<11)
    			return new Date(json.getAsLong() * 1000);
    		// A value with eleven or more characters is used as milliseconds unchanged, while a
    		// shorter one such as "12345" took the branch above and became 12345000 ms.
    		return new Date(json.getAsLong());
    	}
    	// Reached only for an empty string, which yields the current time rather than null.
    	return new Date();
    }

}
