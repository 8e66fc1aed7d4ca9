package com.tellario.core.exception;

/**
 * Stand-in for the maker's com.tellario.core library.
 */
public class IkonInternalException extends Exception {

	private static final long serialVersionUID = 1L;

	public IkonInternalException(String message) {
		super(message);
	}

}
