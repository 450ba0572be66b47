/*
 * Unchecked, final exception type with a no-argument constructor and a message-only constructor.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException
{

	static final long serialVersionUID = 1L;



	public AppRuntimeException() {
		super();
	}

	public AppRuntimeException(String detailMessage) {
		super(detailMessage);
	}

}
