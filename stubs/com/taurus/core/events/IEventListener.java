// Stand-in for the outside framework's IEventListener (com.taurus.core.events).
package com.taurus.core.events;

public interface IEventListener {
	void handleEvent(Event event);
}
