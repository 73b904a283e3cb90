/*
 * Unchecked exception carrying only a message, so methods can throw it undeclared.
 */
package AlvaTo.InterActive.Editor;

public class SmIaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SmIaException(String message) {
		super(message);
	}

}
