/*
 * Runs short network jobs, a heartbeat or a link hit report, inside a started service. Callers use
 * start or sendLiveHit, which pack the command and two string params into an Intent.
 * onStartCommand counts each nonzero command and starts a DataThread for it. On O and later,
 * onCreate turns the service into a foreground service with a low-importance notification to match
 * startForegroundService.
 */
package com.melvivan.oldjpop2.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.data.ResCode;
import com.melvivan.oldjpop2.net.HttpTask;

/**
 * Each start command runs on its own DataThread. When the thread finishes, it posts to
 * ExitHandler, which stops the service once no other command is still running.
 */
public class AppService extends Service {
	public static final String TAG = AppService.class.getSimpleName();
	
	public static final String EXTRA_CMD = "CMD";
	public static final String EXTRA_PARAM1 = "PARAM1";
	public static final String EXTRA_PARAM2 = "PARAM2";
	
	
	/**
	 * Values for EXTRA_CMD. 0 is the missing-extra default and starts no thread.
	 */
	public static final int CMD_HEARTBEAT = 1;
	public static final int CMD_HIT_SEND = 2;
	
	ExitHandler exitHandler;
	/** Commands whose DataThread has not finished yet; only touched on the main thread. */
	int runningCount = 0;

	//Start Service
	public static void start(Context context, int nCmd){ sendCmd(context, nCmd, "", ""); }

	/**
	 * 동작 HIT를 전해보낸다
	 */
	public static void sendLiveHit(Context context, int nAppLinkId, int nHitType){
		// Both ints travel as decimal strings and are parsed back in sendLinkHit.
		sendCmd(context, CMD_HIT_SEND, Integer.toString(nAppLinkId), Integer.toString(nHitType));
	}

	private static void sendCmd(Context context, int nCmd, String param1, String param2){
		Intent i = new Intent(context, AppService.class);
		i.putExtra(EXTRA_CMD, nCmd);
		i.putExtra(EXTRA_PARAM1, param1);
		i.putExtra(EXTRA_PARAM2, param2);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(i);
		} else{
			context.startService(i);
		}
	}

	@Override
	public void onCreate() {
		// Created on the main thread, so its messages are handled there too. This keeps
		// runningCount single-threaded.
		exitHandler = new ExitHandler();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "heartBeat";
			CharSequence name = getString(R.string.app_name);
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
			// startForegroundService requires this call, or the system ends the app.
			startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher).build());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			try{
				int nCmd = intent.getIntExtra(EXTRA_CMD, 0);
				String strParam1 = intent.getStringExtra(EXTRA_PARAM1);
				String strParam2 = intent.getStringExtra(EXTRA_PARAM2);

				if(nCmd != 0) { runningCount++; new DataThread(nCmd, strParam1, strParam2).start(); }
			}catch(Exception ex){}
		}
		
		//시스템에 의해 SERVICE가 삭제되였을때 다시 일으키지 않는다.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		
	}	
	
	/* 
	 * 일정한 작업 수행후 service 끔. 작업 수행중에는 SERVICE가 종료되지 않는다.
	 *  
	 * */
	class ExitHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {	
				// Example: two commands run, so the count is 2. The first finish drops it to 1 and
				// returns. The second drops it to 0 and calls stopSelf.
				if (--runningCount > 0) return;
				stopSelf();
			} catch (Exception ex) {}
		}  
	};
		
	class DataThread extends Thread{
		int cmd = 0;
		String param1 = "";
		String param2 = "";

		public DataThread(int cmd, String param1, String param2) {
			this.cmd = cmd;
			this.param1 = param1;
			this.param2 = param2;
		}

		@Override
		public void run() {
			// An unknown cmd runs nothing but still posts the exit message, so the count stays
			// balanced.
			switch (cmd) {
				case CMD_HEARTBEAT: sendHeartbeat(); break;
				case CMD_HIT_SEND: sendLinkHit(); break;
			}

			exitHandler.sendEmptyMessage(0);
		}
		
		//하트비트 전송
		void sendHeartbeat(){
			try{
				String strData = HttpTask.cmdHeartbeat(AppService.this);
				ResCode rc = ResCode.parse(strData);

				// The check time is written whatever the outcome. The success time advances only
				// on result code 0. HbJobService reads these values to space out its attempts.
				long currentTime = Global.getCurrentTime();
				AppPrefs.writeLastHeartbeatCheckTime(AppService.this, currentTime);

				if(rc != null && rc.m_nResCode == 0) {
					AppPrefs.writeLastHeartbeatCheckResult(AppService.this, true);
					AppPrefs.writeLastHeartbeatSuccessTime(AppService.this, currentTime);
				}else{
					AppPrefs.writeLastHeartbeatCheckResult(AppService.this, false);
				}
			}catch(Exception ex){}
		}

		//플레이 HIT 보고
		void sendLinkHit(){
			int nAppLinkId = Integer.parseInt(this.param1);
			int nHitType = Integer.parseInt(this.param2);

			try {
				// The reply is parsed but its result is not used.
				String strData = HttpTask.cmdLinkHit(AppService.this, nAppLinkId, nHitType);
				ResCode rc = ResCode.parse(strData);
			} catch (Exception ex) {}
		}
	}
}
