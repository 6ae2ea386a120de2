package net.norvoto.ws3.system;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class UnmodifiableException extends RuntimeException {

	/**
	 * Creates a new instance of
	 * <code>UnmodifiableException</code> without detail message.
	 */
	public UnmodifiableException() {
	}

	/**
	 * Constructs an instance of
	 * <code>UnmodifiableException</code> with the specified detail message.
	 *
	 * @param message the detail message.
	 */
	public UnmodifiableException(String message) {
		super(message);
	}
}
