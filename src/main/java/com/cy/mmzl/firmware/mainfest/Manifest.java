package com.cy.mmzl.firmware.mainfest;

/** The description of a firmware package, held by ManifestFile; nothing reads its parts. */
public class Manifest {
}
