/*
 * IOException subtype carrying only a message, so callers can catch it separately.
 */
package com.cy.mmzl.firmware.exception;

import java.io.IOException;

public class HexFileValidationException extends IOException {

	private static final long serialVersionUID = -6467104024030837875L;

	public HexFileValidationException(String message) {
		super(message);
	}

}
