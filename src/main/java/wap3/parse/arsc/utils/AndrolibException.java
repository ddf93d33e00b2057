/*
 * A checked exception that carries either a message or a wrapped cause, so callers must catch or
 * declare it.
 */
package wap3.parse.arsc.utils;

/**
 * Thrown when a resource table can't be read or written.
 */
public class AndrolibException extends Exception {
	private static final long serialVersionUID = 1L;

	public AndrolibException(String message) {
		super(message);
	}

	public AndrolibException(Throwable cause) {
		super(cause);
	}
}
