/*
 * Job entry point for periodic heartbeats. onStartJob reads the last check and success times from
 * AppPrefs and skips the job when either is too recent. Otherwise it runs an HbTask, which posts
 * the heartbeat, records the outcome in AppPrefs and then ends the job.
 */
package com.melvivan.oldjpop2.system;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.data.ResCode;
import com.melvivan.oldjpop2.net.HttpTask;

/**
 * 가동중에 주기적으로 하트비트를 진행한다.
 * 하트비트 성공 후 12시간내에는 다시 진행하지 않는다.
 * 마지막 진행 후 60분내에는 다시 진행하지 않는다.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HbJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		Context context = getApplicationContext();
		long currentTime = Global.getCurrentTime();
		long nLastCheckTime = AppPrefs.readLastHeartbeatCheckTime(context);	//마즈막으로 진행한 시간
		long nLastSuccessTime = AppPrefs.readLastHeartbeatSuccessTime(context);	//마즈막으로 성공한 시간

		AppPrefs.readLastHeartbeatCheckResult(context);//마즈막으로 진행한 결과
		// 43200000 ms is 12 hours. A success 10 hours ago skips the job.
		if (nLastSuccessTime > 0 &&
				(currentTime - nLastSuccessTime < 43200000L)) {
			// false tells the scheduler that no work remains for this job.
			return false;
		}

		// 3600000 ms is 60 minutes. An attempt 30 minutes ago skips the job, even if it failed.
		if (nLastCheckTime > 0 && (currentTime - nLastCheckTime < 3600000L)){
			return false;
		}

		//Heartbeat 진행
		HbTask task = new HbTask(jobParameters);
		task.execute();
		// true keeps the job active until jobFinished is called in onPostExecute.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// false asks the scheduler not to retry a job that was stopped early.
		return false;
	}


	class HbTask extends AsyncTask<Void, Void, Void> {
		JobParameters params = null;

		public HbTask(JobParameters params) {
			super();
			this.params = params;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try{
				String strData = HttpTask.cmdHeartbeat(getApplicationContext());
				ResCode rc = ResCode.parse(strData);

				long currentTime = Global.getCurrentTime();
				AppPrefs.writeLastHeartbeatCheckTime(getApplicationContext(), currentTime);

				if(rc != null && rc.m_nResCode == 0) {
					AppPrefs.writeLastHeartbeatCheckResult(getApplicationContext(), true);
					AppPrefs.writeLastHeartbeatSuccessTime(getApplicationContext(), currentTime);
				}else{
					AppPrefs.writeLastHeartbeatCheckResult(getApplicationContext(), false);
				}
			}catch(Exception ex){}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Ends the job without asking for a reschedule.
			jobFinished(params, false);
		}
	}
}
