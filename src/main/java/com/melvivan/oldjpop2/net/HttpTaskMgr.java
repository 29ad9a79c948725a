/*
 * Tracks the HttpTasks created for one context. Each finished task is removed and its handler is
 * called, and pending tasks can be cancelled by command id or all at once. HttpTask.onPostExecute
 * calls onCompleted, so list updates happen on the main thread.
 */
package com.melvivan.oldjpop2.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class HttpTaskMgr {
	private Context m_context = null;

	private ArrayList<HttpTask> m_arrTask = null;

	public HttpTaskMgr(Context context) {
		m_context = context;
		m_arrTask = new ArrayList<HttpTask>();
	}

	@Override
	public void finalize() {
		cancelAll();
	}

	public int getTaskCount() {
		return m_arrTask.size();
	}

	public HttpTask createTask(int cmd, HttpTask.OnCmdHandler handler) {
		HttpTask task = new HttpTask(m_context, cmd, handler, this);
		m_arrTask.add(task);
		return task;
	}

	/**
	 * A task no longer in the list, for example one already cancelled, is ignored and its handler
	 * is not called.
	 */
	public void onCompleted(HttpTask task, String data) {
		int nIdx = m_arrTask.indexOf(task);
		if(nIdx >= 0) {
			m_arrTask.remove(nIdx);

			if(task.handler != null) {
				try {
					data = (data == null ? "" : data);
					task.handler.cmdHandler(task, task.cmd, data);
				} catch (Exception ex) {
					Log.e("HttpTaskMgr", String.valueOf(ex.getMessage()));
				}
			}

			data = null;
			task = null;
		}
	}

	public void cancelAll() {
		for(int i = 0; i < m_arrTask.size(); i++) {
			HttpTask task = m_arrTask.get(i);
			task.cancel(true);
			task = null;
		}

		m_arrTask.clear();
	}

	/**
	 * Removing at i shifts the next task into slot i, which the for loop then skips. The outer
	 * loop repeats passes until one removes nothing.
	 */
	public void cancelTask(int cmd) {
		boolean bChange = true;

		while(bChange == true) {
			bChange = false;

			for (int i = 0; i < m_arrTask.size(); i++) {
				HttpTask task = m_arrTask.get(i);
				if (task.cmd == cmd) {
					task.cancel(true);
					m_arrTask.remove(i);
					task = null;

					bChange = true;
				}
			}
		}
	}

	public boolean isProcessing(int cmd) {
		for(int i = 0; i < m_arrTask.size(); i++) {
			HttpTask task = m_arrTask.get(i);
			if(task.cmd == cmd) {
				task = null;
				return true;
			}
		}

		return false;
	}
}
