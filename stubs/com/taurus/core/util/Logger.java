// Stand-in for the outside framework's Logger (com.taurus.core.util): prints to the console.
package com.taurus.core.util;

public class Logger {
	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void info(Object msg) {
		System.out.println("INFO " + name + " " + msg);
	}

	public void warn(Object msg) {
		System.out.println("WARN " + name + " " + msg);
	}

	public void error(Object msg) {
		System.err.println("ERROR " + name + " " + msg);
	}
}
