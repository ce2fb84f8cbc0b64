/*
 * Checked exception for the client's failures, carrying a message, a cause or both, plus an
 * optional status code.
 */
package com.teldezo.guobo.entity;

public class WenboException extends Exception{

	private static final long serialVersionUID = -2623309261327598087L;
	/**
	 * Stays -1 unless a constructor that takes a status code sets it.
	 */
	private int statusCode = -1;
	
	public WenboException(Exception cause) {
        super(cause);
    }
	
	public  WenboException(String msg) {
		super(msg);
	}
	
	public  WenboException(String msg,int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
	
	public WenboException(String msg, Exception cause) {
        super(msg, cause);
    }
	
	public WenboException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }
	
	public int getStatusCode() {
        return this.statusCode;
    }
}
