// Stand-in for the outside framework's ITArray (com.taurus.core.entity): only the members this project calls.
package com.taurus.core.entity;

public interface ITArray {
	int size();

	Integer getInt(int index);

	ITObject getTObject(int index);

	TDataWrapper get(int index);

	void addInt(int value);

	void addTObject(ITObject value);

	String toJson();
}
