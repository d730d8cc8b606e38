/*
 * A Gson adapter for String that writes a null string as an empty string and reads any JSON
 * primitive back as its text.
 */
package com.obrilio.zsgs.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 *功能:json序列化 null 转空字符串
 *说明: new GsonBuilder().registerTypeAdapter(String.class, new JsonUtil()).create();
 */
public class JsonUtil  implements JsonSerializer<String>, JsonDeserializer<String> {


    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Numbers and booleans come back as their text form; an object or array makes
        // getAsJsonPrimitive throw IllegalStateException.
        return json.getAsJsonPrimitive().getAsString();
    }

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
       if(src==null){
        return new JsonPrimitive("");
       }
       return new JsonPrimitive(src.toString());
    }

}
