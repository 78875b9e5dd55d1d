/*
 * Checked exception with no fields or constructors of its own.
 */
package com.cy.mmzl.firmware.exception;

public class UploadAbortedException extends Exception {

	private static final long serialVersionUID = -6901728550661937942L;
}
