// Stands in for the BLE wetness sensor: it advertises, serves its GATT service, takes the app's commands and sends its packets.
package sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A sensor near the phone (whose Bluetooth it switches on). The app's GATT calls reach it through Robolectric's
 * shadows; the answers go back to the app on the main looper, later, as a phone's Bluetooth stack delivers them.
 */
public class Sensor {
	static final String BASE = "-B5A3-F393-E0A9-E50E24DCCA9E";
	static final UUID SERVICE = UUID.fromString("DE40FEE8" + BASE), WRITE = UUID.fromString("DE40FECB" + BASE),
			INDICATE = UUID.fromString("DE40FECC" + BASE), READ = UUID.fromString("DE40FECD" + BASE),
			CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	public final String mac;
	/** What the app set: sensitivity (8 after a factory reset) and clock (null until set). */
	public int sensitivity = 8;
	public LocalDateTime clock;
	public int resets, rssi = -70;
	/** stuck: it leaves the app's service discovery unanswered. */
	public boolean indicating, bootloader, stuck;
	/** The pee times it keeps; each pee packet carries the last (up to 5) of one day. */
	final List<LocalDateTime> pees = new ArrayList<>();
	final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	final BluetoothGattCharacteristic fecc;
	final Handler main = new Handler(Looper.getMainLooper());
	BluetoothGatt gatt;
	BluetoothGattCallback app;

	public Sensor(String mac, String name, int version) {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = c.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		this.mac = mac;
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connecting);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		fecc = new BluetoothGattCharacteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
		fecc.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(fecc);
		BluetoothGattCharacteristic fecd = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		fecd.setValue(new byte[] { (byte) version, 0, 0, 0, 0, 0, 0, 0 });
		service.addCharacteristic(fecd);
	}

	/** One advertisement, seen by the scans running now, while no link is up. */
	public void advertise() {
		if (isConnected())
			return;
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			cb.onLeScan(device, rssi, new byte[] { 2, 1, 6 });
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** Drops the link, as when carried out of range. */
	public void drop() {
		if (isConnected())
			shadowOf(gatt).notifyDisconnection(mac);
		indicating = false;
	}

	/** A live packet: 00 WET SENS BATT. */
	public boolean live(int wet, int battery) {
		return send(new byte[] { 0, (byte) wet, (byte) sensitivity, (byte) battery });
	}

	/** Wet at this time: keeps it and sends 01 YY MM DD (h m s)x5 N with the last (up to 5) times of that day. */
	public boolean pee(LocalDateTime at) {
		pees.add(at);
		byte[] p = { 1, (byte) (at.getYear() - 2000), (byte) at.getMonthValue(), (byte) at.getDayOfMonth(),
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		List<LocalDateTime> day = new ArrayList<>();
		for (LocalDateTime t : pees)
			if (t.toLocalDate().equals(at.toLocalDate()))
				day.add(t);
		day = day.subList(Math.max(0, day.size() - 5), day.size());
		for (int i = 0; i < day.size(); i++) {
			LocalDateTime t = day.get(i);
			p[4 + 3 * i] = (byte) t.getHour();
			p[5 + 3 * i] = (byte) t.getMinute();
			p[6 + 3 * i] = (byte) t.getSecond();
		}
		p[19] = (byte) day.size();
		return send(p);
	}

	/** Sends an indication on FECC, if the link is up and the app enabled indications. */
	public boolean send(byte[] packet) {
		if (!isConnected() || !indicating)
			return false;
		shadowOf(gatt).setRssi(rssi);
		BluetoothGatt g = gatt;
		later(g, () -> {
			fecc.setValue(packet);
			app.onCharacteristicChanged(g, fecc);
		});
		return true;
	}

	/** Runs r on the main looper later, unless the app has closed g by then: a closed client gets no callbacks. */
	void later(BluetoothGatt g, Runnable r) {
		main.post(() -> {
			if (!shadowOf(g).isClosed())
				r.run();
		});
	}

	void connecting(BluetoothGatt g) {
		gatt = g;
		indicating = false;
		shadowOf(g).addDiscoverableService(service);
		shadowOf(g).allowCharacteristicNotification(fecc);
		app = shadowOf(g).getGattCallback();
		shadowOf(g).setGattCallback(new Link(app));
		later(g, () -> shadowOf(g).notifyConnection(mac));
	}

	/** A command written to FECB: FF cmd arg [yy MM dd HH mm ss]. */
	void take(byte[] v) {
		if (v.length != 9 || v[0] != (byte) 0xFF)
			return;
		switch (v[1]) {
		case 0x06 -> {
			sensitivity = v[2];
			clock = LocalDateTime.of(2000 + v[3], v[4], v[5], v[6], v[7], v[8]);
		}
		case 0x02 -> clock = LocalDateTime.of(2000 + v[3], v[4], v[5], v[6], v[7], v[8]);
		case 0x04 -> sensitivity = v[2];
		case 0x08 -> {
			resets++;
			indicating = false;
			sensitivity = 8;
			clock = null;
			pees.clear();
		}
		case 0x01 -> {
			bootloader = true;
			main.post(this::drop);
		}
		default -> {
		}
		}
	}

	/** Hands the sensor's answers to the app's callback later, on the main looper. */
	class Link extends BluetoothGattCallback {
		final BluetoothGattCallback to;

		Link(BluetoothGattCallback to) {
			this.to = to;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			later(g, () -> to.onConnectionStateChange(g, status, state));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (!stuck)
				later(g, () -> to.onServicesDiscovered(g, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] v = c.getValue().clone();
			take(v);
			later(g, () -> {
				c.setValue(v);
				to.onCharacteristicWrite(g, c, status);
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
			later(g, () -> to.onCharacteristicRead(g, c, v, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			indicating = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			later(g, () -> to.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
			later(g, () -> to.onReadRemoteRssi(g, value, status));
		}
	}
}
