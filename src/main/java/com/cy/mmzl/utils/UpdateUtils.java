/*
 * Updates a device's firmware in steps that must run in order. checkDeviceVersion fetches a JSON
 * description of the latest firmware and keeps its path, its MD5 and the target device address in
 * fields. DownloadFile then downloads that path into the app's files folder and compares the
 * file's MD5 with the stored one. On a match it writes an update command to the device over BLE
 * and, 11 seconds later, starts DfuService with the file. Every outcome is reported through
 * updateListener, using the error codes declared here.
 */
package com.cy.mmzl.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.db.BleDeviceDataManager;
import com.cy.mmzl.firmware.DfuService;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.FzHttpReq;
import com.fz.listener.FzCallBack;
import com.fz.listener.SimpleCallBack;
import com.fz.utils.FileUtils;
import com.fz.utils.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {

	private Context context;

	private FzHttpReq mReq;

	private String path = "";

	private String MD5 = "";

	private String currentDeviceAddress;

	/**
	 * Static, so all instances share it. It is reset to -1 at each check and holds a version only
	 * after a reply has been parsed.
	 */
	public static int currentVersion = -1;

	/**
	 * These codes are passed to onUpdateFailed.
	 */
	public static int ERROR_GETDEVICEVERSION = 0X02;

	public static int NET_ERROR_GETDEVICEVERSION = 0X03;

	public static int NET_ERROR_NOSDCARD = 0X04;

	public static int NET_ERROR_DOWNLOAD = 0X05;

	private updateListener updaListener;

	public UpdateUtils(Context context) {
		this.context = context;
		mReq = new com.cy.mmzl.http.MotherHttpReq();
	}

	/**
	 * A blank address does nothing and calls no listener.
	 */
	public void checkDeviceVersion(String deviceAddress) {
		if (!TextUtils.isEmpty(deviceAddress)) {

			currentDeviceAddress = deviceAddress;
			currentVersion = -1;

			String url = "https://app.example/download/version/mmzl-firmware.html";
			mReq.get(url, new SimpleCallBack<String>(context) {
				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						// An empty body reports ERROR_GETDEVICEVERSION. A missing field or bad
						// JSON reports NET_ERROR_GETDEVICEVERSION, the same code a network failure
						// gives.
						if (!TextUtils.isEmpty(response.getResponseString())) {
							JSONObject mObj = new JSONObject(response
									.getResponseString());
							String version = mObj.getString("version");
							currentVersion = Integer.valueOf(version);
							path = mObj.getString("path");
							MD5 = mObj.getString("md5");
							if (updaListener != null)
								updaListener.onVersionGet(currentVersion,
										path, MD5);
						} else {
							if (updaListener != null)
								updaListener.onUpdateFailed(
										ERROR_GETDEVICEVERSION);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (updaListener != null)
							updaListener.onUpdateFailed(
									NET_ERROR_GETDEVICEVERSION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (updaListener != null)
						updaListener.onUpdateFailed(NET_ERROR_GETDEVICEVERSION);
				}
			});
		}
	}

	/**
	 * Relies on a successful checkDeviceVersion having set path, MD5 and currentDeviceAddress;
	 * before that, path and MD5 are "".
	 */
	public void DownloadFile() {
		if (FileUtils.isSDExits()) {
			// In the app's own folder, where no other app can replace the package after its check.
			String dir = context.getFilesDir().getAbsolutePath();
			mReq.download(path, dir
					+ "/fw_v43_wx.zip", new FzCallBack<File>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("硬件版本下载失败");
					if (updaListener != null)
						updaListener.onUpdateFailed(NET_ERROR_DOWNLOAD);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(FzHttpResponse<File> response) {
					super.onSuccess(response);
					String dir = context.getFilesDir().getAbsolutePath();
					String bendiMd5 = FileMD5.md5sum(dir
							+ "/fw_v43_wx.zip");
					// A file whose MD5 does not match reports NET_ERROR_DOWNLOAD, the same code a
					// failed download gives.
					if (bendiMd5.equals(MD5)) {
						final Handler handler = new Handler();
						// Sends the updateFirmware(10) command to the device at
						// currentDeviceAddress.
						FzBleService.getInstance().writeCharacteristic(
								currentDeviceAddress, BleDeviceDataManager
										.getInstance().updateFirmware(10));
						// DfuService starts only 11,000 ms after the command is written, and
						// onDownloadSuccess fires after the service has been started.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startService();
								if (updaListener != null)
									updaListener.onDownloadSuccess();
							}
						}, 11000);
					} else {
						ToastUtils.showLongToast("硬件版本下载文件错误");
						if (updaListener != null)
							updaListener.onUpdateFailed(NET_ERROR_DOWNLOAD);
					}
				}

			});
		} else {
			ToastUtils.showLongToast("无SD卡");
			if (updaListener != null)
				updaListener.onUpdateFailed(NET_ERROR_NOSDCARD);
		}
	}

	/**
	 * Points DfuService at the same device address and the same file that was downloaded and
	 * checked, named "DfuTarg", as a zip of file type 0.
	 */
	private void startService() {
		String dir = context.getFilesDir().getAbsolutePath();
		final Intent service = new Intent(context, DfuService.class);
		service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS,
				currentDeviceAddress);
		service.putExtra(DfuService.EXTRA_DEVICE_NAME, "DfuTarg");
		service.putExtra(DfuService.EXTRA_FILE_PATH, dir
				+ "/fw_v43_wx.zip");
		service.putExtra(DfuService.EXTRA_MIME_TYPE,
				"application/zip");
		service.putExtra(DfuService.EXTRA_FILE_TYPE,
				0);
		context.startService(service);
	}

	/**
	 * onVersionGet carries the parsed version, the download path and the expected MD5.
	 * onUpdateFailed carries one of the codes above.
	 */
	public interface updateListener {

		public void onUpdateFailed(int i);

		public void onVersionGet(int version, String URL, String md5);

		public void onDownloadSuccess();
	}

	public updateListener getUpdaListener() {
		return updaListener;
	}

	public void setUpdaListener(updateListener updaListener) {
		this.updaListener = updaListener;
	}

}
