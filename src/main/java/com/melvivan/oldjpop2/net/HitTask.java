/*
 * Reports one hit for an app link off the main thread. sendLiveHit starts a task that posts the
 * link id and hit type through HttpTask.cmdLinkHit and parses the reply. Any network or parse
 * failure is swallowed.
 */
package com.melvivan.oldjpop2.net;

import android.content.Context;
import android.os.AsyncTask;

import com.melvivan.oldjpop2.data.ResCode;

public class HitTask extends AsyncTask<Void ,Void,Void> {
	private Context m_context = null;		

	private int m_nHitType = 0;
	private int m_nAppLinkId = 0;
	
	/**
	 * The arguments arrive as (link id, hit type), but the constructor takes (hit type, link id),
	 * so this call passes them in swapped order.
	 */
	public static void sendLiveHit(Context context, int nAppLinkId, int nHitType){ 
		new HitTask(context, nHitType, nAppLinkId).execute();}
	
	public HitTask(Context context, int nHitType, int nAppLinkId){
		m_context = context;
		m_nHitType = nHitType;
		m_nAppLinkId = nAppLinkId; 		
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try{
			String strResponse = HttpTask.cmdLinkHit(m_context, m_nAppLinkId, m_nHitType);
			ResCode recode = ResCode.parse(strResponse);
						
		}catch(Exception ex){}
		return null;				
	}
	
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		
	}
}
