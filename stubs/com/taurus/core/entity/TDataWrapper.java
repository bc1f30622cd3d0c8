// Stand-in for the outside framework's array element wrapper (com.taurus.core.entity): getObject() is the element.
package com.taurus.core.entity;

public class TDataWrapper {
	private final Object object;

	public TDataWrapper(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
