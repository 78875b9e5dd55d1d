/*
 * Activity whose creation hook does nothing and sets no layout.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;

public class TestWheelView extends MotherActivity
{

    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {

    }
}
