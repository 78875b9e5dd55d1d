/*
 * Holds the name of the app's custom message permission as a constant.
 */
package com.cy.mmzl;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.cy.mmzl.permission.JPUSH_MESSAGE";
    }
}
