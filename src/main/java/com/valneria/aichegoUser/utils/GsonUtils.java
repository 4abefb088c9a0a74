package com.valneria.aichegoUser.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtils {
	private static Gson gson = new Gson();

	/**
	 * 将json字符串转换为对象
	 * 
	 * @param clazz
	 * @param jsonStr
	 * @return 解析失败时返回null
	 */
	public static<T> T parseJson(Class<T> clazz, String jsonStr) {
		// Stays null if parsing throws a JsonSyntaxException, so callers must null-check the
		// result.
		T obj = null;
		try {
			obj = gson.fromJson(jsonStr, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 将json字符串转换为对象集合（数组）
	 * 
	 * @param clazz
	 * @param jsonStr
	 */
	public static <T> ArrayList<T> parseJson2List(Class<T> clazz, String jsonStr) {
		// The element class is passed to Gson at run time, so the elements come back as clazz.
		return gson.fromJson(jsonStr, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}
	
	/**
	 * 将json字符串转换为对象
	 */
	public static<T> T deserializeByJson(String data, Type type) {
		// Unlike parseJson, syntax errors propagate to the caller.
		return gson.fromJson(data, type);
	}

	/**
	 * 序列化数据
	 */
	public static<T> String serializeToJson(T t) {
		String data = "";
		// A null object serializes to an empty string rather than "null".
		if (t == null) {
			Log.i("1", "serializeToJson is null");
			return data;
		}
		return new Gson().toJson(t);
	}
}
