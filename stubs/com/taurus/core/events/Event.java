// Stand-in for the outside framework's Event (com.taurus.core.events): a named event with parameters.
package com.taurus.core.events;

import java.util.HashMap;
import java.util.Map;

public class Event {
	private final String name;
	private final Map<String, Object> parameters = new HashMap<>();

	public Event(String name, String key, Object value) {
		this.name = name;
		parameters.put(key, value);
	}

	public String getName() {
		return name;
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}
}
