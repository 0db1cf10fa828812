/*
 * Checked exception that carries only a message string, handed to its superclass.
 */
package com.obtatec.zaltavia.statistics.ota.exception;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 8663660088945517947L;

	public NetworkException(String msg) {
		super(msg);
	}
}
