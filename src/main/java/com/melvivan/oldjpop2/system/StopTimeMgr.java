package com.melvivan.oldjpop2.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;

/**
 * 예약 정지 처리
 */
public class StopTimeMgr extends Handler {
    Context ctx = null;
    OnStopTime listener = null;
    boolean fired = false;

    /**
     * 예약시간이 지났으면 예약을 해제하고,
     * 지난 지 10초 이내인 경우에만 리스너를 호출
     */
    private void checkAlarm() {
        // A stored stop time of 0 means nothing is reserved. Once the time is reached, the
        // reservation is cleared even when the listener is not called. Stop 10:00:00, check
        // 10:00:05: fires. Check 10:00:30: only cleared.
        if( fired ) return;
        if( listener == null ) return;

        long stopTime = AppPrefs.readReservedStopTime(ctx);
        long current = Global.getCurrentTime();

        if( stopTime == 0) {
            return;
        }

        if( current < stopTime ) {
            return;
        }

        //예약시간이 되었거나 지났으면 예약 알람 취소
        AppPrefs.writeReservedStopTime(ctx, 0);

        long diff = current - stopTime;
        if( diff < 10000 ) {
            if( listener != null ) {
                listener.onStopTime();
                fired = true;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if( fired || listener == null ) return;
        checkAlarm();

        // 반복되게 핸들러 등록
        if( !fired ) {
            // Polls once a second until the listener has fired.
            sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 시간 체크 감시 시작
     * @param ctx 컨텍스트
     * @param lis 리스너
     */
    public void start(Context ctx, OnStopTime lis) {
        this.ctx = ctx;
        this.listener = lis;
        fired = false;
        sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 감시 정지 및 리스너 제거
     */
    public void stop() {
        if( listener != null ) {
            listener = null;
        }
        // fired is reset only by start(), not here.
        removeMessages(0);
    }

    /**
     * 예약시간 경과 시 호출되는 리스너
     */
    public interface OnStopTime {
        void onStopTime();
    }
}
