// Stand-in for the outside web framework's WebException (com.taurus.web): an error with a code.
package com.taurus.web;

public class WebException extends Exception {
	private final int code;

	public WebException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
