/*
 * Shares one Gson instance for turning beans into JSON and JSON arrays into typed lists.
 */
package cn.galrevel.next3.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String BeanToJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * Turns a JSON array into a list of cls objects.
	 */
	public static <T> ArrayList<T> JsonToList(String json, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		// Each element is decoded on its own with the given class, so no TypeToken is needed for
		// the generic list; text that is not a JSON array makes getAsJsonArray throw.
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}
}
