// Stand-in for the outside framework's TArray (com.taurus.core.entity): a JSON array whose object elements
// are TObjects; the JSON text is read and written by org.json.
package com.taurus.core.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TArray implements ITArray {
	private final List<Object> data = new ArrayList<>();

	public static ITArray newInstance() {
		return new TArray();
	}

	public static ITArray newFromJsonData(String json) {
		return fromJson(new JSONArray(json));
	}

	static TArray fromJson(JSONArray json) {
		TArray arr = new TArray();
		for (int i = 0; i < json.length(); i++) {
			arr.data.add(TObject.fromJsonValue(json.get(i)));
		}
		return arr;
	}

	JSONArray toJsonArray() {
		JSONArray json = new JSONArray();
		for (Object value : data) {
			json.put(TObject.toJsonValue(value));
		}
		return json;
	}

	public int size() {
		return data.size();
	}

	public Integer getInt(int index) {
		return ((Number) data.get(index)).intValue();
	}

	public ITObject getTObject(int index) {
		return (ITObject) data.get(index);
	}

	public TDataWrapper get(int index) {
		return new TDataWrapper(data.get(index));
	}

	public void addInt(int value) {
		data.add(value);
	}

	public void addTObject(ITObject value) {
		data.add(value);
	}

	public String toJson() {
		return toJsonArray().toString();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
