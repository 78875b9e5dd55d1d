package com.cy.mmzl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;
import sensor.Sensor;

/**
 * The start: runs the backend replacement on this machine (port: -Dport, default 8360) and the app under
 * Robolectric, its host here, with a wetness sensor stand-in advertising nearby. It launches the manifest's
 * launcher activity as a phone would, runs the main looper until the app's BLE scan sees the sensor, and saves
 * what the screen shows to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("port", 8360));
		Config.SERVER = server.url();
		Context app = RuntimeEnvironment.getApplication();
		Sensor sensor = new Sensor("F0:0D:00:00:00:01", "BN0001", 40);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		AppRun.waitFor(() -> {
			sensor.advertise();
			return !FzBleService.getInstance().getAddrBySN("BN0001").isEmpty();
		});
		System.out.println("The monitor's scan sees the sensor BN0001 at " + sensor.mac);
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + screen.getClass().getName() + " -> target/start.png; server " + server.url());
		server.stop();
	}
}
