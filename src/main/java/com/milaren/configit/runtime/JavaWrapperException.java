/*
 * Checked exception that pairs a context message with the underlying bridge failure as its cause.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NBridgeException;

public class JavaWrapperException extends Exception {

	public JavaWrapperException(String message, NBridgeException e) {
		super(message, e);
	}

}
