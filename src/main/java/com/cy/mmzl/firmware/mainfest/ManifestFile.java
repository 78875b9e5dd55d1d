/*
 * Exposes a Manifest through a getter; subclasses or same-package classes fill the protected
 * field.
 */
package com.cy.mmzl.firmware.mainfest;

public class ManifestFile {
	protected Manifest manifest;

	public Manifest getManifest() {
		return manifest;
	}
}
