// Stand-in for the outside framework's ICallback (com.taurus.core.util).
package com.taurus.core.util;

public interface ICallback<T> {
	void action(T value);
}
