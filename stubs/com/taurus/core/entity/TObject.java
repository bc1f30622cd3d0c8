// Stand-in for the outside framework's TObject (com.taurus.core.entity): a JSON object kept in insertion
// order; the JSON text is read and written by org.json.
package com.taurus.core.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TObject implements ITObject {
	final Map<String, Object> data = new LinkedHashMap<>();

	public static ITObject newInstance() {
		return new TObject();
	}

	public static ITObject newFromJsonData(String json) {
		return fromJson(new JSONObject(json));
	}

	static TObject fromJson(JSONObject json) {
		TObject obj = new TObject();
		for (String key : json.keySet()) {
			obj.data.put(key, fromJsonValue(json.get(key)));
		}
		return obj;
	}

	static Object fromJsonValue(Object value) {
		if (value instanceof JSONObject) {
			return fromJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return TArray.fromJson((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}

	static Object toJsonValue(Object value) {
		if (value instanceof TObject) {
			return ((TObject) value).toJsonObject();
		}
		if (value instanceof TArray) {
			return ((TArray) value).toJsonArray();
		}
		return value == null ? JSONObject.NULL : value;
	}

	JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		data.forEach((key, value) -> json.put(key, toJsonValue(value)));
		return json;
	}

	public Integer getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : null;
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}

	public ITArray getTArray(String key) {
		return (ITArray) data.get(key);
	}

	public void putInt(String key, int value) {
		data.put(key, value);
	}

	public void putString(String key, String value) {
		data.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		data.put(key, value);
	}

	public void putTArray(String key, ITArray value) {
		data.put(key, value);
	}

	public void putTObject(String key, ITObject value) {
		data.put(key, value);
	}

	public void del(String key) {
		data.remove(key);
	}

	public int size() {
		return data.size();
	}

	public String toJson() {
		return toJsonObject().toString();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
