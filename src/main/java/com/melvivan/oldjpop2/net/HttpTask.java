/*
 * Posts form-encoded requests to the app's server scripts and hands the reply text back to a
 * caller. Static cmd* helpers run the request on the calling thread. A task instance instead maps
 * its command id to a script URL through m_arCmd and runs it in doInBackground. Its result goes to
 * HttpTaskMgr when one was given, or otherwise straight to OnCmdHandler. Each request starts from
 * setDefaultParameter, and extra fields are added after it.
 */
package com.melvivan.oldjpop2.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.melvivan.oldjpop2.data.AppConfig;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.xwlib.XwNet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HttpTask extends AsyncTask<String,Void,String> {
	private static final String TAG = HttpTask.class.getSimpleName();

	public static final boolean _DEBUG = true;
	
	public static final int NETERR_OK = 0;
	public static final int NETERR_LOW_VERSION = 1001;
	
	/**
	 * Ids used as the cmd value of a task; m_arCmd maps each one to its script.
	 */
	public static final int CMD_LOGIN = 1;				//로그인
	public static final int CMD_HEARTBEAT = 2;			//하트비트
	public static final int CMD_LINE_NOTICE = 3;		//알림
	public static final int CMD_GET_LIST = 4;			//리스트
	public static final int CMD_LINK_HIT = 5;			//HIT (즐겨찾기,플레이)
	public static final int CMD_REG_FCM = 6;			//FCM 서버 등록
	public static final int CMD_SET_ERROR = 7;			//장애신고

	public static final String SCRIPT_LOGIN 			= AppConfig.SCRIPT_LOGIN_ROOT + "login.php";				//Login
	public static final String SCRIPT_HEARTBEAT 		= AppConfig.SCRIPT_LOGIN_ROOT + "heartbeat1.php";			//Heartbeat
	public static final String SCRIPT_LINE_NOTICE		= AppConfig.SCRIPT_LOGIN_ROOT + "line_notice.php";			//라인Notice	
	public static final String SCRIPT_GET_LIST			= AppConfig.SCRIPT_ROOT + "get_list2.php";			
	public static final String SCRIPT_LINK_HIT			= AppConfig.SCRIPT_ROOT + "link_hit.php";					//Hit(즐겨찾기,플레이)	
	public static final String SCRIPT_REG_FCM			= AppConfig.SCRIPT_LOGIN_ROOT + "reg_fcm.php";				//FCM 서버 등록
	public static final String SCRIPT_SET_ERROR	= AppConfig.SCRIPT_ROOT + "set_error.php";					//장애신고
	
	/**
	 * Sent as the "type" field by cmdLinkHit.
	 */
	public static final int HIT_ADD_FAVORITE = 1;										//HIT-즐겨찾기
	public static final int HIT_DEL_FAVORITE = 2;										//HIT-즐겨찾기삭제
	public static final int HIT_PLAY = 3;												//HIT-재생
	
	Context context;
	OnCmdHandler handler;
	int cmd;

	ArrayList<Param> params = new ArrayList<>();
	/**
	 * When set, the result is routed through the manager. The weak reference lets the manager be
	 * collected even while this task is still pending.
	 */
	WeakReference<HttpTaskMgr> mgrRef;

	//----------------------------------
	//	Cmds static part
	//----------------------------------
	private static HttpTaskCmd[] m_arCmd = {
			new HttpTaskCmd(CMD_LOGIN, SCRIPT_LOGIN),
			new HttpTaskCmd(CMD_HEARTBEAT, SCRIPT_HEARTBEAT),
			new HttpTaskCmd(CMD_LINE_NOTICE, SCRIPT_LINE_NOTICE),
			new HttpTaskCmd(CMD_GET_LIST, SCRIPT_GET_LIST),
			new HttpTaskCmd(CMD_LINK_HIT, SCRIPT_LINK_HIT),
			new HttpTaskCmd(CMD_REG_FCM, SCRIPT_REG_FCM),
			new HttpTaskCmd(CMD_SET_ERROR, SCRIPT_SET_ERROR)
	};


	/**
	 * Passing a null mgr makes onPostExecute call the handler directly.
	 */
	public HttpTask(Context context, int cmd, OnCmdHandler handler, HttpTaskMgr mgr) {
		this.context = context;
		this.cmd = cmd;
		this.handler = handler;
		if(mgr != null) { mgrRef = new WeakReference<>(mgr); }
	}

	/**
	 * Http Post - 기본 Default 파라미터 설정하기
	 */
	public static void setDefaultParameter(Context context, ContentValues values){
		// Every request carries these three fields. A later put with the same key replaces the
		// value.
		values.put("app_key", Global.encodeText("DA570") );				//APP Key
		values.put("user_key", Global.encodeText(AppPrefs.readUserKey(context)) );	//user key
		values.put("version", Integer.toString(Global.getAppVersionNo(context)) );	//현재 앱 버젼
	}

	/**
	 * Http Post 콤포넌트 - 파라미터연결, 화일보기 코드 공통부분
	 * @return 응답 문자열, 실패시 빈 문자열
	 */
	public static String readHttpPost(String strFile, ContentValues values) {
		// Network exceptions and a null reply both end as "", so callers never get null from here.
		String dataOut = "";

		try {
			dataOut = XwNet.httpDownPost(strFile, values, Const.SOCKET_TIMEOUT);
		} catch (Exception e) { }

		if (dataOut == null) {
			dataOut = "";
		}

		return dataOut;
	}
	/**
	 * cmdGetList - Main list download
	 */
	public static String cmdGetList(Context context, String strUpdateKey) {
		ContentValues values = new ContentValues();

		setDefaultParameter(context, values);
		// Unlike the default fields, update_key is sent without encodeText.
		values.put("update_key", strUpdateKey);

		return readHttpPost(HttpTask.SCRIPT_GET_LIST, values);
	}
	
	/**
	 * Heartbeat
	 * @return 서버 응답 문자열
	 */ 
	public static String cmdHeartbeat(Context context){
		// This is the only helper that calls XwNet directly. Its exceptions reach the caller and
		// its null reply is not turned into "". The three defaults are put again with the same
		// values.
		ContentValues values = new ContentValues();
		setDefaultParameter(context, values);
		
		values.put("app_key", Global.encodeText("DA570") );				//APP Key		
		values.put("user_key", Global.encodeText(AppPrefs.readUserKey(context)) );	//user key				
		values.put("version", Integer.toString(Global.getAppVersionNo(context)) );	//현재 앱 버젼
		values.put("user_id", Global.encodeText(Global.getDeviceId(context)) );		//폰 ID(해쉬인코딩)
		values.put("mac", Global.getMacAddr(context));								//Mac주소
        values.put("lang", Global.getLanguageCode(context));                        //언어코드
        values.put("country", Global.getCountryCode(context));                      //나라코드
		values.put("os_ver", Global.getAndroidVersionCode());						//Android Version
		values.put("model", Global.getPhoneModel());								//폰 모델명
		
		return XwNet.httpDownPost(HttpTask.SCRIPT_HEARTBEAT, values, Const.SOCKET_TIMEOUT);		
	}
	
	/**
	 * Link Hit
	 * @return 즐겨찾기/플레이이력 기록 요청의 서버 응답 문자열
	 */
	public static String cmdLinkHit(Context context, int nAppLinkId, int nHitType){
		ContentValues values = new ContentValues();
		
		setDefaultParameter(context, values);
		values.put("id", nAppLinkId);								//APP 내부 Link 번호
		values.put("type", nHitType);								//플레이이력 type-(1:즐겨찾기,2:즐겨찾기삭제,3:플레이)
		
		return readHttpPost(HttpTask.SCRIPT_LINK_HIT, values);		
	}

	//----------------------------------
	//	implements
	//----------------------------------
	@Override
	protected void onPostExecute(String result) {
		// A cancelled task delivers nothing, to neither the manager nor the handler.
		if(isCancelled()) {
			return;
		}

		// With a manager, the manager does the null-to-empty step and calls the handler. If the
		// manager has already been collected, the result is dropped.
		if(mgrRef != null) {
			HttpTaskMgr mgr = mgrRef.get();
			if(mgr != null) {
				mgr.onCompleted(this, result);
				mgr = null;
			}
		} else {
			if(handler != null) {
				try {
					if (result == null) {
						result = "";
					}
					handler.cmdHandler(this, cmd, result);
				} catch (Exception ex) { }
			}
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		if(isCancelled()) {
			return "";
		}

		String strResponse = "";
		try {
			// cmdDefault(int) returns "" for an id that is not in m_arCmd.
			strResponse = cmdDefault(cmd);
		} catch(Exception ex) { }
		return strResponse;
	}


	//----------------------------------
	//	Public APIs
	//----------------------------------
	public void addParam(String name, String value) {
		Param pm = new Param(name, value);
		params.add(pm);
		pm = null;
	}

	public void addParam(String name, int value) {
		Param pm = new Param(name, Integer.toString(value));
		params.add(pm);
		pm = null;
	}

	public static interface OnCmdHandler {
		public void cmdHandler(HttpTask task, int cmd, String data);
	}

	public class Param {
		public String m_strName = "";
		public String m_strValue = "";

		public Param() { }
		public Param(String name, String value) {
			m_strName = name;
			m_strValue = value;
		}
	}

	/**
	 * The defaults go in first. An added param with the same name, such as "version", therefore
	 * overrides the default value.
	 */
	public String cmdDefault(String strUrl) {
		ContentValues values = new ContentValues();
		setDefaultParameter(context, values);

		for(int i = 0; i < params.size(); i++) {
			Param pm = params.get(i);
			values.put(pm.m_strName, pm.m_strValue);
			pm = null;
		}

		return readHttpPost(strUrl, values);
	}

	public String cmdDefault(int cmd) {
		// Linear lookup. The first entry with a matching id wins.
		for(int i = 0; i < m_arCmd.length; i++) {
			if(m_arCmd[i].m_nCmd == cmd) {
				return cmdDefault(m_arCmd[i].m_strUrl);
			}
		}

		return "";
	}
}
