/*
 * Checked exception that carries only a message string, handed to its superclass.
 */
package com.obtatec.zaltavia.statistics.ota.exception;

public class ReachedMaxSizeException extends Exception {

	private static final long serialVersionUID = -225679341804510362L;

	public ReachedMaxSizeException(String msg) {
		super(msg);
	}
}
