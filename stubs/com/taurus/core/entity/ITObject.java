// Stand-in for the outside framework's ITObject (com.taurus.core.entity): only the members this project calls.
package com.taurus.core.entity;

public interface ITObject {
	Integer getInt(String key);

	String getString(String key);

	ITArray getTArray(String key);

	void putInt(String key, int value);

	void putString(String key, String value);

	void putBoolean(String key, boolean value);

	void putTArray(String key, ITArray value);

	void putTObject(String key, ITObject value);

	void del(String key);

	int size();

	String toJson();
}
