/*
 * Shows the band's device screen and checks it for firmware updates. On create it registers itself
 * as the DeviceInfoCallback of the shared MainActivity.activityTrackerManager and, if connected,
 * asks the band for its status. The band answers in getVerSion, which parses the current firmware
 * number and the model byte and posts a version query to the server. The reply comes back through
 * onRequestSuccess, is kept as latestUpdate and may reveal the new-version tip. A click on the
 * band version row compares the same values to decide whether to open UpdateBandActivity, and
 * onDestroy clears the listener so callbacks stop reaching a finished screen.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;
import com.taldetor.basezkkj.bean.Update;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.DeviceInfoCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_device)
public class MyDeviceActivity extends AppBaseActivity implements DeviceInfoCallback {

	@ViewInject(R.id.tv_new)
	private TextView newVersionTip;

	/**
	 * Server reply for this model; it stays null until the version request succeeds, so an early
	 * tap on the version row reports the band as current.
	 */
	private Update latestUpdate;
	/**
	 * Firmware number parsed in getVerSion; 0 means unknown or unparsable, and every update check
	 * then treats the band as current.
	 */
	private int bandVersion = 0;
	/**
	 * Set by getServerVersion from the model byte to 0, 0xaa or 0xbb; it stays -1 for any other
	 * byte, and then no version request is sent.
	 */
	private int deviceModel = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActTitle(R.string.my_device);
		MainActivity.activityTrackerManager.setDeviceInfoListener(this);
		if (MainActivity.activityTrackerManager.isConnected()) {
			queryDeviceInfo();
		} else {
			showToast("未连接到手环！");
		}
	}

	@Event(R.id.rl_my_device_manager)
	private void onrlDeviceMangerClick(View v) {
		startActivity(new Intent(this, DeviceManagerActivity.class));
	}

	@Event(R.id.rl_device_reboot)
	private void onDeviceReboot(View v) {
		Log.d("MyDeviceActivity", "onDeviceReboot: 重启设备");
		// Writes a fixed 16-byte command to the band through the shared tracker manager.
		MainActivity.activityTrackerManager.writeData(new byte[] { 46, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 46 });
	}

	@Event(R.id.rl_device_sync_time)
	private void syncTime(View v) {
		MainActivity.activityTrackerManager.syncTime(Calendar.getInstance());
	}

	@Event(R.id.rl_task_manager)
	private void onrlTaskMangerClick(View v) {

		if (MainActivity.activityTrackerManager.isConnected()) {
			startActivity(new Intent(this, TaskManagerActivity.class));
		} else {
			showToast(R.string.please_connect_device_first);
		}
	}

	@Event(R.id.rl_message_tip_manager)
	private void onrlMessageTipClick(View v) {
		if (MainActivity.activityTrackerManager.isConnected()) {
			startActivity(new Intent(this, MessageTipManagerActivity.class));
		} else {
			showToast(R.string.please_connect_device_first);
		}
	}

	@Event(R.id.rl_band_version)
	private void onrlBandVersionClick(View v) {
		Log.d("MyDeviceActivity", "onrlBandVersionClick: " + latestUpdate);
		if (MainActivity.activityTrackerManager.isConnected()) {
			// Same rule as showUpdateTip, so the new-version tip and this click agree on whether
			// an update is offered.
			if (deviceModel == 0xbb && bandVersion < 10002) {
				showToast("已是最新版本！");
			} else {

				if (latestUpdate == null || bandVersion == 0 || bandVersion >= latestUpdate.getVerson()
						|| TextUtils.isEmpty(latestUpdate.getDownloadurl())) {
					showToast("已是最新版本！");
					return;
				}

				Intent intent = new Intent(this, UpdateBandActivity.class);
				intent.putExtra("url", latestUpdate.getDownloadurl());
				intent.putExtra("version", latestUpdate.getVerson());
				startActivity(intent);
			}
		} else {
			showToast("未连接到手环！");
		}
	}

	@Override
	protected void onDestroy() {
		MainActivity.activityTrackerManager.setDeviceInfoListener(null);
		super.onDestroy();
	}

	private void queryDeviceInfo() {
		// 获取硬件系统信息
		MainActivity.activityTrackerManager.sendStatusRequest();
	}

	@Override
	public void setNameCallBack() {

	}

	@Override
	public void setFactoryModeCallBack() {

	}

	@Override
	public void setMcuModeCallBack() {

	}

	@Override
	public void getName(byte[] nameByte) {

	}

	@Override
	public void getVerSion(byte[] systemInfo) {
		String verson = "";
		byte[] verbyte = new byte[3];
		for (int i = 2; i < 5; i++) {
			verbyte[i - 2] = systemInfo[i];
		}
		String[] st = ServiceUtils.bytesToHexString(verbyte).split(" ");
		for (String s : st) {
			if (s.startsWith("0")) {
				verson = verson + s.substring(1, s.length()) + ".";
			} else {
				verson = verson + s + ".";
			}
		}
		if (verson.endsWith(".")) {
			verson.substring(0, verson.length() - 1);
		}
		// Bytes 2 to 4 as hex text with the spaces removed are read as a decimal number: "01 00
		// 02" gives "010002", which is 10002. A byte whose hex holds a letter makes parseInt throw
		// and leaves bandVersion at 0.
		try {
			bandVersion = Integer.parseInt(ServiceUtils.bytesToHexString(verbyte).replace(" ", ""));
		} catch (Exception e) {
			bandVersion = 0;
			e.printStackTrace();
		}
		Logger.d("当前版本=" + bandVersion);
		// systemInfo must hold at least 9 bytes; byte 8 picks the model and so the server version
		// name.
		getServerVersion(systemInfo[8]);
	}

	@Override
	public void getAddress(byte[] addressByte) {

	}

	@Override
	public void getBattery(byte[] batteryByte) {

	}

	// 获取当前版本信息
	public void getServerVersion(byte verType) {
		Logger.d("版本=" + (verType & 0xff));
		Map<String, Object> map = new HashMap<>();
		// verType is a signed byte, so 0xaa arrives as -86 and widens to 0xffffffaa; that is why
		// the int literals below carry the sign-extended form.
		if (verType == 0) {
			deviceModel = 0;
			map.put("versonname", "linkfit");
			// Request number 1 is what onRequestSuccess switches on to parse the reply as an
			// Update.
			doPost(ApiUrls.versionUrl, map, 1);
		} else if (verType == 0xffffffaa) {
			deviceModel = 0xaa;
			map.put("versonname", "linkfit_v1");
			doPost(ApiUrls.versionUrl, map, 1);
		} else if (verType == 0xffffffbb) {
			deviceModel = 0xbb;
			map.put("versonname", "linkfit_v2");
			doPost(ApiUrls.versionUrl, map, 1);
		}
	}

	@Override
	protected void onRequestSuccess(int requestNum, String jsonString) {
		Logger.d(jsonString);
		super.onRequestSuccess(requestNum, jsonString);
		switch (requestNum) {
		case 1:
			Update update = JSON.parseObject(jsonString, Update.class);
			if (update != null) {
				showUpdateTip(update);
			}
			break;
		}
	}

	private void showUpdateTip(Update update) {
		latestUpdate = update;
		// 此处判断是否是最新版本
		int serverCode = latestUpdate.getVerson();
		if ((deviceModel != 0xbb || bandVersion >= 10002) && bandVersion != 0 && bandVersion < serverCode
				&& !TextUtils.isEmpty(latestUpdate.getDownloadurl())) {
			newVersionTip.setVisibility(View.VISIBLE);
		}
	}
}
