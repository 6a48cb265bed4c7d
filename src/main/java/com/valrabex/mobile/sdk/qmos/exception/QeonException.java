/*
 * Unchecked SDK exception whose constructors pass message and cause straight to RuntimeException.
 */
package com.valrabex.mobile.sdk.qmos.exception;

/**
 * Exception occured inside or associated with the Application
 */
public class QeonException extends RuntimeException
{
	public QeonException() {
		super();
	}

	public QeonException(String detailMessage) {
		super(detailMessage);
	}
	
	public QeonException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public QeonException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Returns the superclass message unchanged, so the no-argument form yields null.
	 */
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}

}
