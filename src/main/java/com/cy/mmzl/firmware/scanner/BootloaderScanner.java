/*
 * Contract that looks up a string result from a serial, plus shared timeout and address constants.
 */
package com.cy.mmzl.firmware.scanner;

public interface BootloaderScanner {

	public final static long TIMEOUT = 5 * 1000;

	public final static int ADDRESS_DIFF = 1;

	public String searchFor(String serial);

}
