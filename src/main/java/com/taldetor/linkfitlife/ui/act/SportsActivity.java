/*
 * Records one run on a map screen. Location fixes from the AMap client feed the map's own-location
 * dot and, while recording, a list of path points, short live polyline segments and a running
 * distance in meters. Step counts come back from StepService over a Messenger pair and feed a
 * calorie estimate, and the chronometer text drives speed and pace. runState moves from 0 (idle)
 * to 1 (recording) on the first good fix, then 2 (paused) and 3 (finished). Finishing saves the
 * displayed stats, fits the camera to the track and redraws it as one textured line; sharing then
 * screenshots the map plus the bottom panel, uploads the image and shares the returned URL.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.basezkkj.common.ChoiceDialog;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.service.StepService;
import com.taldetor.linkfitlife.utils.FileUtils;
import com.taldetor.linkfitlife.utils.ShareUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 运动记录页面
 */
@ContentView(R.layout.activity_sports)
public class SportsActivity extends AppBaseActivity implements Handler.Callback,
		AMapLocationListener, AMap.OnMapScreenShotListener, LocationSource,
		TraceListener {

	/**
	 * 默认的定位小蓝点精度圆圈边框颜色
	 */
	private static final int strokeColor = Color.argb(10, 0, 0, 180);
	/**
	 * 默认的定位小蓝点精度圆圈填充颜色
	 */
	private static final int fillColor = Color.argb(10, 0, 0, 180);

	/**
	 * Raw fixes appended alongside pathPoints while runState is 1; cleared at each startRun.
	 */
	private List<AMapLocation> locations;
	/**
	 * Live two-point segments drawn during recording; drawTrace and onFinished hide them once the
	 * full trace is drawn.
	 */
	private List<Polyline> polylines;
	/**
	 * Meters, summed from calculateLineDistance between consecutive distinct points; updateStats
	 * divides by 1000 to show kilometers.
	 */
	private double distance;

	// 用于与计步服务通信
	private Messenger serviceMessenger;
	/**
	 * Runs this activity's handleMessage, so local what codes 2, 3 and 4 become requests to the
	 * service with codes 0, 3 and 4.
	 */
	private Handler serviceHandler;

	// 锁屏用的
	private PowerManager.WakeLock wakeLock;
	// 倒计时有关
	private TextView countdownText;
	/**
	 * Dismissed by countdownHandler just before the run starts, if it was created.
	 */
	private Dialog countdownDialog;
	// 通知栏有关
	private NotificationManager notificationManager;
	/**
	 * Rebuilt from scratch on every showNotification call.
	 */
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Serves two handlers: replyMessenger delivers service replies (what 1 carries "step"), and
	 * serviceHandler delivers local what 2, 3 and 4, which are relayed to the service with replyTo
	 * set so the answers come back here as what 1.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// The service reports a total count, so it replaces stepCount rather than adding
				// to it.
				stepCount = msg.getData().getInt("step");
				updateStats();
				break;
			// Same request code 0 that onServiceConnected sends; asks for the current step count.
			case 2:
				try {
					// serviceMessenger is assigned only in onServiceConnected, so these relays
					// depend on the binding having completed.
					Message request = Message.obtain(null, 0);
					request.replyTo = replyMessenger;
					serviceMessenger.send(request);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Sent from onDestroy before unbinding.
			case 3:
				try {
					Message request = Message.obtain(null, 3);
					request.replyTo = replyMessenger;
					serviceMessenger.send(request);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Sent when a run starts, through timerHandler what 2.
			case 4:
				try {
					Message request = Message.obtain(null, 4);
					request.replyTo = replyMessenger;
					serviceMessenger.send(request);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
		}
		return false;
	}

	/**
	 * Placed by finishRun at the first and last path point; drawTrace and onFinished hide them
	 * after adding their own markers.
	 */
	Marker startMarker;
	Marker endMarker;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout bottomLayout;

	@ViewInject(R.id.iv_gps_num)
	private ImageView gpsImage;

	@ViewInject(R.id.tv_distance)
	private TextView distanceText;
	@ViewInject(R.id.tv_peisu)
	private TextView paceText;
	@ViewInject(R.id.tv_shisu)
	private TextView speedText;
	@ViewInject(R.id.tv_caluli)
	private TextView calorieText;
	@ViewInject(R.id.chronometer)
	private Chronometer chronometer;

	@ViewInject(R.id.ll_start_pause)
	private LinearLayout startPauseLayout;
	@ViewInject(R.id.ll_continue)
	private LinearLayout continueLayout;
	@ViewInject(R.id.ll_stop)
	private LinearLayout stopLayout;
	@ViewInject(R.id.ll_gps)
	private LinearLayout gpsLayout;

	@ViewInject(R.id.tv_time)
	private TextView timeText;
	@ViewInject(R.id.rl_time)
	private RelativeLayout timeLayout;

	@ViewInject(R.id.iv_run_start_pause)
	private ImageView runToggleImage;

	// 地图
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener locationChangedListener;
	// 高德定位相关
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	//计步服务相关
	private int runState = 0;// 0->未开始 1->开始了在记录 2->暂停了 3->完成了记录退出来的，只能分享
	/**
	 * Handed to the service as replyTo, so service replies are handled by handleMessage on the
	 * thread that built this activity.
	 */
	private Messenger replyMessenger = new Messenger(new Handler(this));

	// 记步服务步数
	private int stepCount = 0;
	// 用于记录暂停时的时间
	private long pauseTime = 0L;
	// 之前得的定位点
	private AMapLocation lastLocation;
	// 之前的轨迹点
	private List<LatLng> pathPoints;
	// 用与计步服务bind
	ServiceConnection serviceConnection = new ServiceConnection() {
		// Wraps the binder and immediately requests the current step count, so the display has a
		// value before the first fix.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				serviceMessenger = new Messenger(service);
				Message msg = Message.obtain(null, 0);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	// 定时更新UI
	private Handler timerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// What 1 comes from every recorded fix and only requests a step count; what 2 comes
			// once from startRun and also refreshes the stats at once, so the screen shows zeros
			// immediately.
			switch (msg.what) {
				case 1:// 定位成功再循环调用
					serviceHandler.sendEmptyMessage(2);
					break;
				case 2:// start立刻就调用
					serviceHandler.sendEmptyMessage(4);
					updateStats();
					break;
			}
			return false;
		}
	});

	// 倒计时
	private int countdown = 3;
	/**
	 * Each message decrements the count and reschedules itself one second later until the count
	 * reaches 1. Starting from 3, the first message shows 2, the second shows 1 and the third
	 * starts the run. countdown is never reset here.
	 */
	private Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (countdown == 1) {
				if (countdownDialog != null) {
					countdownDialog.dismiss();
				}
				startRun();
				runToggleImage.setImageResource(R.mipmap.ic_run_pause);
			} else {
				countdown--;
				if (countdownText != null)
					countdownText.setText(countdown + "");
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must run before initData calls getMap. startService keeps StepService
		// running on its own, beyond the binding made in onStart.
		super.onCreate(savedInstanceState);
		setActTitle(R.string.paobu);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// 启动计步服务
		Intent intent = new Intent(this, StepService.class);
		startService(intent);

		initData();
		setRightImgGone();
		acquireWakeLock(this);
	}

	/**
	 * The lists exist before any location callback can append to them. The null check makes the
	 * map setup run once.
	 */
	private void initData() {
		serviceHandler = new Handler(this);
		pathPoints = new ArrayList<>();
		locations = new ArrayList<>();
		polylines = new ArrayList<>();
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMyLocation();
		}
	}

	// 设置定位图层及小蓝点样式
	private void setupMyLocation() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// With this activity as the LocationSource, enabling the layer makes the map call
		// activate, which starts location updates.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		// 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		// This later call overrides the earlier true, so the map's own location button stays
		// hidden.
		mUiSettings.setMyLocationButtonEnabled(false);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));// 设置小蓝点的图标
		myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		myLocationStyle.radiusFillColor(fillColor);// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * 启动高德定位
	 */
	private void startLocation(boolean isOnce) {
		// The client is reused if present, but a fresh option object is built on every call.
		// activate passes false, giving continuous fixes every 2000 ms.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
		}

		locationOption = new AMapLocationClientOption();
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置为高精度定位模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次
		locationOption.setOnceLocation(isOnce);
		// 设置是否强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		locationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Event(value = {
			R.id.iv_full
	})
	private void oniv_fullClick(View view) {
		// Toggles the stats panel to show more of the map.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}


	@Event(value = {R.id.iv_run_start_pause})
	private void onivPauseClick(View view) {
		// Only a recording run reacts; state 0 does nothing. pauseTime is kept so onivStartClick
		// can shift the chronometer base past the pause.
		if (runState == 1) {
			runState = 2;
			chronometer.stop();
			pauseTime = SystemClock.elapsedRealtime();
			startPauseLayout.setVisibility(View.GONE);
			continueLayout.setVisibility(View.VISIBLE);
			stopLayout.setVisibility(View.VISIBLE);
			MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sport_pause);
			// Each MediaPlayer releases itself when playback completes, so no reference is kept.
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} else if (runState == 0) {
		}
	}

	/**
	 * 继续
	 */
	@Event(value = R.id.ll_continue)
	private void onivStartClick(View view) {
		startPauseLayout.setVisibility(View.VISIBLE);
		continueLayout.setVisibility(View.GONE);
		stopLayout.setVisibility(View.GONE);
		runState = 1;
		// Shifts the base forward by the paused span. Example: base 10000, paused at 50000 (40 s
		// shown), resumed at 65000 gives base 25000, so the display continues from 40 s.
		chronometer.setBase(chronometer.getBase() + (SystemClock.elapsedRealtime() - pauseTime));
		chronometer.start();

		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sport_continue);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.release();
			}
		});
	}

	/**
	 * 结束
	 */
	@Event(value = R.id.ll_stop)
	private void onivStopClick(View view) {
		// With no distance recorded, a warning dialog offers to keep going or to end; ending
		// finalizes the run and closes the screen.
		if (distance == 0) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage(R.string.distance_short);
			dialog.setType(MessageDialog.TYPE_WARNING);
			dialog.setNegativeButton( getString(R.string.continue_sport), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(getString(R.string.stop_sport), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishRun();
					dialog.dismiss();
					finish();
				}
			});
		} else {
			// Both choices finalize the run and hide the control buttons, keeping the screen open
			// so the finished track can be shared.
			ChoiceDialog choiceDialog = new ChoiceDialog(this);
			choiceDialog.addItem(getString(R.string.this_sport_score), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choiceDialog.dismiss();
					finishRun();
					startPauseLayout.setVisibility(View.GONE);
					continueLayout.setVisibility(View.GONE);
					stopLayout.setVisibility(View.GONE);
				}
			}, Color.BLACK);
			choiceDialog.addItem(getString(R.string.this_sport_end), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choiceDialog.dismiss();
					finishRun();
					startPauseLayout.setVisibility(View.GONE);
					continueLayout.setVisibility(View.GONE);
					stopLayout.setVisibility(View.GONE);
				}
			}, 0xFFFB1818);
			choiceDialog.show();
		}
	}

	/**
	 * 倒计时结束开始跑
	 */
	public void startRun() {
		// 播放音频
		MediaPlayer mediaPlayer = MediaPlayer.create(SportsActivity.this, R.raw.run_start);
		// Requires lastLocation to be set; onLocationChanged assigns it before calling here.
		// Resets distance and all three lists so each run starts empty.
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.release();
			}
		});
		runState = 1;
		chronometer.start();
		// Setting the base to now makes the displayed elapsed time count from this moment.
		chronometer.setBase(SystemClock.elapsedRealtime());
		distance = 0;
		pathPoints.clear();
		locations.clear();
		polylines.clear();

		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 18));
		timerHandler.sendEmptyMessage(2);
		showNotification();
	}

	/**
	 * 完成跑步动作
	 */
	private void finishRun() {
		// 停止计时
		runState = 3;
		// State 3 lets the user leave the screen and enables the share button.
		chronometer.stop();
		// 向计步服务请求步数信息
		serviceHandler.sendEmptyMessage(2);
		cancelNotification();
		// Stores the displayed strings, not raw numbers, under the keys run_time, run_cal,
		// run_distance and run_peisu.
		PrefsHelper.getInstance(this).putString("run_time", chronometer.getText().toString());
		PrefsHelper.getInstance(this).putString("run_cal", calorieText.getText().toString());
		PrefsHelper.getInstance(this).putString("run_distance", distanceText.getText().toString());
		PrefsHelper.getInstance(this).putString("run_peisu", paceText.getText().toString());
		//显示跑步时间，显示时分
		timeText.setText(CommonUtils.formatDate(Calendar.getInstance().getTimeInMillis(), "MM月dd日 HH:mm"));
		timeLayout.setVisibility(View.VISIBLE);
		gpsLayout.setVisibility(View.GONE);
		// Stopping location here means no more points are appended after the run ends.
		stopLocation();
		// 最终画出轨迹
		if (pathPoints != null && pathPoints.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng ll : pathPoints) {
				builder.include(ll);
			}
			LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));

			setRightImg(R.mipmap.ic_shared);

			MarkerOptions markerOption = new MarkerOptions()
					.icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_me_history_startpoint)).anchor(0.5f, 0.5f)
					.position(pathPoints.get(0));
			startMarker = aMap.addMarker(markerOption);
			MarkerOptions markerOption1 = new MarkerOptions()
					.icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_me_history_finishpoint)).anchor(0.5f, 0.5f)
					.position(pathPoints.get(pathPoints.size() - 1));
			endMarker = aMap.addMarker(markerOption1);

			drawTrace();
			setRightImgVisible();
		}
	}

	/**
	 * Replaces the live segments with one textured 40 px line through all path points and adds new
	 * start and end markers, leaving only the full trace visible.
	 */
	private void drawTrace() {
		///如果轨迹点数量大于0，显示轨迹
		if (pathPoints != null && pathPoints.size() > 0) {
			LatLng startPoint = pathPoints.get(0);
			LatLng endPoint = pathPoints.get(pathPoints.size() - 1);
			aMap.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory
                    .fromResource(R.drawable.grasp_trace_line))
					.width(40)
					.addAll(pathPoints));
			aMap.addMarker(new MarkerOptions()
					.position(startPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_me_history_startpoint)));
			aMap.addMarker(new MarkerOptions()
					.position(endPoint)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_me_history_finishpoint)));
			//隐藏起始图标
			if (startMarker != null) {
				startMarker.setVisible(false);
			}
			if (endMarker != null) {
				endMarker.setVisible(false);
			}
			//隐藏实时轨迹
			if (polylines != null && polylines.size() > 0) {
				for (Polyline pl : polylines) {
					pl.setVisible(false);
				}
			}
		}
	}

	/**
	 * 更新详细信息，包括步数和时间变化
	 */
	private void updateStats() {
		// Meters to kilometers with three decimals, e.g. 1500 m shows "1.500".
		DecimalFormat df = new DecimalFormat("#0.000");
		distanceText.setText(df.format(distance / 1000));

		// Reads elapsed time from the chronometer text, which is "MM:SS" or "H:MM:SS". Example
		// "1:02:30": minute 2, second 30, plus 60 for the hour part gives 62 minutes and 3750 s in
		// total.
		String showTime = chronometer.getText().toString();
		String[] timeParts = showTime.split(":");
		String strMinute = timeParts[timeParts.length - 2];
		double minute = Double.parseDouble(strMinute);
		double second = Double.parseDouble(timeParts[timeParts.length - 1]);
		// 超过一小时时计时器显示为 时:分:秒
		if (timeParts.length > 2) {
			minute += 60 * Double.parseDouble(timeParts[0]);
		}

		// 秒转小时
		double hour = (minute * 60 + second) / 60 / 60;
		if (hour == 0) {
			speedText.setText("0.00");
		} else {
			speedText.setText(CommonUtils.formatDecimal((distance / 1000) / hour));
		}

		if (distance == 0) {
			paceText.setText("0`0``");
		} else {
			// 一千米所用时间
			int miaoSu = (int) (((minute * 60 + second) / (distance / 1000)));
			// 要除以分钟的秒数
			String minsuStr = (miaoSu / 60) + "`";
			// 要除以分钟的秒数的剩余秒数
			String miaosuStr = (miaoSu % 60) + "``";
			paceText.setText(minsuStr + miaosuStr);
		}

		// Falls back to 170 cm and 60 kg when the profile fields are empty.
		UserInfo userInfo = LinkfitLifeApp.getInstance().getUserInfo();
		int height = 170;
		if (!TextUtils.isEmpty(userInfo.getStature())) {
			height = Integer.valueOf(userInfo.getStature());
		}
		int weight = 60;
		if (!TextUtils.isEmpty(userInfo.getWeight())) {
			weight = Integer.valueOf(userInfo.getWeight());
		}

		// Step length in cm, with a floor of 40. Example: 170 cm gives 14 / 0.262 = 53.4,
		// truncated to 53; 160 cm gives 15, raised to 40.
		int stepLength = (int) ((height - 156) / 0.262);
		if (stepLength < 40) {
			stepLength = 40;
		}

		// 步长，计步传感器
		float stepDistance = stepCount * stepLength / 100.0f;
		double kcal = weight * (stepDistance / 1000.0) * 1.036;
		calorieText.setText(CommonUtils.formatDecimal(kcal));
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// onDestroy frees the client; nulling it lets startLocation build a fresh client next
		// time.
		if (locationClient != null) {
			// 停止定位
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	/**
	 * 点击事件的适配
	 */
	@Override
	public void viewOnClick(View v) {
		// The back button follows the same state rules as onBackPressed. The right button works
		// only after finishing; the screenshot arrives in onMapScreenShot(Bitmap).
		switch (v.getId()) {
			case R.id.ib_back:
				if (runState == 1) {
					showToast(R.string.please_pause_first);
				} else if (runState == 2) {
					showToast(R.string.please_stop_first);
				} else {
					finish();
				}
				break;
			case R.id.ib_right:
				if (runState == 3) {
					aMap.getMapScreenShot(this);
				} else {
					showToast("请先跑步！");
				}
				break;
		}
	}

	@Override
	protected void onRequestSuccess(int requestCode, String info) {
		super.onRequestSuccess(requestCode, info);
		// 999 is the upload request sent from onMapScreenShot; its JSON response holds the image
		// URL under picUrl, which is shared together with the displayed stats and a share page URL
		// built from it.
		if (requestCode == 999) {
			String shareImgurl = JSON.parseObject(info).getString("picUrl");
			ShareUtils.share(this,
					"Runmate•跑伴",
					"跑步" + distanceText.getText().toString() + "km，用时" + chronometer.getText()
					.toString(
							) + "，平均配速" + paceText.getText().toString() + "，消耗" + calorieText
					.getText()
					.toString(
							) + "大卡", shareImgurl, ApiUrls.baseUrl + "jsp/share.jsp?url=" + shareImgurl);
		}
	}

	///bind step service
	@Override
	protected void onStart() {
		super.onStart();
		// Binding with BIND_AUTO_CREATE; onServiceConnected then sends the first step request.
		bindStepService();
	}

	private void bindStepService() {
		bindService(new Intent(this, StepService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// sendEmptyMessage only queues the request; case 3 runs later on the main looper, after
		// this method has returned.
		serviceHandler.sendEmptyMessage(3);
		unbindService(serviceConnection);
		if (wakeLock != null && wakeLock.isHeld()) {
			Logger.info("SportsActivity", "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
		super.onDestroy();
		// Map teardown follows the activity's own teardown; the location client is released last.
		mapView.onDestroy();// 此方法必须重写

		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the share icon again on every resume.
		setRightImg(R.mipmap.ic_shared);
		mapView.onResume();// 此方法必须重写
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();// 此方法必须重写
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 此方法必须重写
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Leaving is blocked while recording or paused; the user must pause, then stop.
		if (runState == 1) {
			showToast(R.string.please_pause_first);
		} else if (runState == 2) {
			showToast(R.string.please_stop_first);
		} else {
			super.onBackPressed();
		}
	}

	/************************* 高德定位相关接口 *******************************************/
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes are ignored until activate has supplied the map's listener.
		if (null == locationChangedListener || null == aMapLocation) {
			return;
		}

		// Error code 0 means success; any other code takes the failure branch below.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			Logger.debug("AmapSuc", "success");
			lastLocation = aMapLocation;
			locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

			if (lastLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_GOOD) {
				gpsImage.setImageResource(R.mipmap.ic_gps_4);
			} else if (lastLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_BAD) {
				gpsImage.setImageResource(R.mipmap.ic_gps_2);
			} else if (lastLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_UNKNOWN) {
				gpsImage.setImageResource(R.mipmap.ic_gps_1);
			}

			// The first good fix starts the run at once; runState is then 1, so the block below
			// records this same fix as the start point.
			if (runState == 0) {
				startRun();
				runToggleImage.setImageResource(R.mipmap.ic_run_pause);
			}

			if (runState == 1) {
				// Each recorded fix triggers a step request and re-posts the notification.
				timerHandler.sendEmptyMessage(1);// 定位成功后发送消息通知ui界面步数
				showNotification();
				// 画实时轨迹
				if (pathPoints == null) {
					pathPoints = new ArrayList<LatLng>();
				}
				if (locations == null) {
					locations = new ArrayList<>();
				}
				if (polylines == null) {
					polylines = new ArrayList<>();
				}

				pathPoints.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
				locations.add(aMapLocation);

				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.width(30);
				polylineOptions.setDottedLine(false);
				polylineOptions.geodesic(false);
				polylineOptions.color(Color.argb(255, 67, 181, 254));
				// 更新记录点
				if (pathPoints.size() > 1) {
					int size = pathPoints.size();
					LatLng ll1 = pathPoints.get(size - 2);
					LatLng ll2 = pathPoints.get(size - 1);
					if (ll1.latitude != ll2.latitude || ll1.longitude != ll2.longitude) {
						polylineOptions.add(ll1, ll2);
						polylines.add(aMap.addPolyline(polylineOptions));
						distance += AMapUtils.calculateLineDistance(ll1, ll2);
					}
				} else {
					// The first point gets a one-point polyline; real segments start with the
					// second fix.
					polylineOptions.add(pathPoints.get(0));
					polylines.add(aMap.addPolyline(polylineOptions));
				}
			}
		} else {
			// On failure the error code and message are logged and a toast asks the user to check
			// the network.
			String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
			Logger.debug("AmapErr", errText);
			showToast("定位失败，请检查您的网络！");
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// The panel is drawn into its drawing cache and copied before the cache is disabled. The
		// map image goes on top and the panel below it at y equal to the map height. Example: a
		// 1080×1500 map and a 1080×400 panel give a 1080×1900 image.
		this.bottomLayout.setDrawingCacheEnabled(true);
		this.bottomLayout.buildDrawingCache();
		Bitmap bmpBottom = Bitmap.createBitmap(this.bottomLayout.getDrawingCache());
		this.bottomLayout.setDrawingCacheEnabled(false);
		int width = Math.max(bitmap.getWidth(), bmpBottom.getWidth());
		int height = bitmap.getHeight() + bmpBottom.getHeight();

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		canvas.drawBitmap(bitmap, 0f, 0f, null);
		canvas.drawBitmap(bmpBottom, 0f, bitmap.getHeight(), null);

		FileUtils.savePicture(this, "share_img.png", result);
		// The upload reads the file from FileUtils.getImageCacheDir under the same name given to
		// savePicture, and sends it as the multipart part "file0".
		File shareFile = new File(FileUtils.getImageCacheDir(this), "share_img.png");
		RequestParams requestParams = new RequestParams(ApiUrls.uploadPicUrl);
		requestParams.setMultipart(true);
		requestParams.addBodyParameter("file0", shareFile, "multipart/form-data");
		doPost(requestParams, 999);
	}

	/**
	 * The map calls this overload as well; only the bitmap-only overload acts.
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap, int status) {

	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map calls this when the location layer is enabled; the listener is kept so each fix
		// can move the own-location dot.
		locationChangedListener = onLocationChangedListener;
		startLocation(false);
	}

	@Override
	public void deactivate() {
		// Called by the map when the layer is turned off; stops and frees the client.
		stopLocation();
	}

	/**
	 * 高德轨迹纠偏相关
	 */

	@Override
	public void onRequestFailed(int lineId, String errorInfo) {

	}

	@Override
	public void onTraceProcessing(int lineId, int index, List<LatLng> segments) {

	}

	@Override
	public void onFinished(int lineId, List<LatLng> list, int traceDistance, int waitingTime) {
		// At least two points are needed for a start and an end; it then draws the given list the
		// same way drawTrace draws pathPoints.
		if (list == null || list.size() < 2) {
			return;
		}

		LatLng startPoint = list.get(0);
		LatLng endPoint = list.get(list.size() - 1);
		aMap.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory
                .fromResource(R.drawable.grasp_trace_line))
				.width(40)
				.addAll(list));
		aMap.addMarker(new MarkerOptions()
				.position(startPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_me_history_startpoint)));
		aMap.addMarker(new MarkerOptions()
				.position(endPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_me_history_finishpoint)));

		//隐藏起始图标
		if (startMarker != null) {
			startMarker.setVisible(false);
		}
		if (endMarker != null) {
			endMarker.setVisible(false);
		}
		//隐藏实时轨迹
		if (polylines != null && polylines.size() > 0) {
			for (Polyline pl : polylines) {
				pl.setVisible(false);
			}
		}
	}

	/**
	 * Converts fixes to trace points in the same order, copying bearing, latitude, longitude,
	 * speed and time; a null list gives an empty result.
	 */
	public static List<TraceLocation> parseTraceLocationList(List<AMapLocation> list) {
		List<TraceLocation> traceList = new ArrayList<>();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TraceLocation location = new TraceLocation();
				AMapLocation amapLocation = list.get(i);
				location.setBearing(amapLocation.getBearing());
				location.setLatitude(amapLocation.getLatitude());
				location.setLongitude(amapLocation.getLongitude());
				location.setSpeed(amapLocation.getSpeed());
				location.setTime(amapLocation.getTime());
				traceList.add(location);
			}
		}

		return traceList;
	}

	/**
	 * 获取唤醒锁，白天限时五分钟，夜间不限时
	 */
	private synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
		// Any existing lock is released and dropped first, so a new lock is always created below.
		if (this.wakeLock != null) {
			if (this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
			this.wakeLock = null;
		}

		if (this.wakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			this.wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StepService.class.getName());
			this.wakeLock.setReferenceCounted(true);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// From 23:00 through 06:59 the lock has no timeout; otherwise it lasts 300000 ms,
			// which is five minutes.
			if (hour >= 23 || hour <= 6) {
				this.wakeLock.acquire();
			} else {
				this.wakeLock.acquire(300000L);
			}
		}

		return this.wakeLock;
	}

	private void showNotification() {
		// Posted under the id R.string.app_name, so each call replaces the previous notification
		// rather than adding another. Ongoing keeps it from being swiped away.
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		// A tap brings back this run's screen rather than a second one; Android 12+ needs the
		// intent's mutability stated.
		Intent nfIntent = new Intent(this, SportsActivity.class);
		nfIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setTicker("Runmate 跑伴");
		notificationBuilder.setContentTitle("Runmate 跑伴");
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentText("Runmate 跑伴正在记录你的运动轨迹");

		Notification notification = notificationBuilder.build();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(R.string.app_name, notification);
	}

	private void cancelNotification() {
		// notificationManager is set only in showNotification, so there is nothing to cancel if
		// none was posted.
		if (notificationManager != null) {
			notificationManager.cancel(R.string.app_name);
		}
	}
}
