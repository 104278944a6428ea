/* Stand-in for the missing framework class jspeed.base.dao.BaseModelException: the exception the DAOs wrap their failures in, written from its callers. */
package jspeed.base.dao;

public class BaseModelException extends Exception {

	public BaseModelException() {
		super();
	}

	public BaseModelException(String message) {
		super(message);
	}

	public BaseModelException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public BaseModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
