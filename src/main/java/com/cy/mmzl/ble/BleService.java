/*
 * An Android Service whose onBind returns null, so no client can bind to it.
 */
package com.cy.mmzl.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

@SuppressLint("NewApi") 
public class BleService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
