/*
 * Carries favorite changes through the app as broadcasts. sendFavorite sends an ACTION_FAV_CHANGED
 * intent with an id, a favorite flag and a last flag. A registered instance unpacks the intent and
 * hands the values to its Callback. An instance does nothing until registerReceiver is called and
 * a callback is set.
 */
package com.melvivan.oldjpop2.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 상태정보를 전파하기 위한 BroadcastReceiver
 *
 * 즐겨찾기 변경 상태를 브로드캐스트로 전달합니다.
 *
 */
public class StateReceiver extends BroadcastReceiver {
    public static final String TAG = StateReceiver.class.getSimpleName();

    public static final String ACTION_FAV_CHANGED = "com.melvivan.oldjpop2.FAV_CHANGED";

    public static final String EXTRA_PROG_ID = "PROG_ID";
    public static final String EXTRA_FAVORITE = "FAVORITE";
    public static final String EXTRA_LAST = "LAST_FAV";

    Callback callback = null;

    public StateReceiver() {
    }

    /**
     * last marks the closing message of a change; LinkListAdapter follows each per-link message
     * with one whose id is 0 and last is true.
     */
    public static void sendFavorite(Context ctx, int progId, boolean favorite, boolean last) {
        Intent intent = new Intent(ACTION_FAV_CHANGED);
        intent.putExtra(EXTRA_PROG_ID, progId);
        intent.putExtra(EXTRA_FAVORITE, favorite);
        intent.putExtra(EXTRA_LAST, last);
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            // A null action throws here, and that exception, like any thrown by the callback, is
            // swallowed by the catch below.
            if( action.equals(ACTION_FAV_CHANGED) ) {
                if( callback == null ) {
                    return;
                }

                // Missing extras fall back to id 0 and false.
                int progId = intent.getIntExtra(EXTRA_PROG_ID, 0);
                boolean favorite = intent.getBooleanExtra(EXTRA_FAVORITE, false);
                boolean last = intent.getBooleanExtra(EXTRA_LAST, false);

                callback.onFavoriteChanged(progId, favorite, last);
            }
        }
        catch(Exception ex) {
            //예외는 무시
        }
    }


    /**
     * Pair each call with unregisterReceiver on the same context; unregistering an instance that
     * is not registered throws IllegalArgumentException.
     */
    public void registerReceiver(Context ctx) {
        ctx.registerReceiver(this, new IntentFilter(ACTION_FAV_CHANGED));
    }

    public void unregisterReceiver(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    /**
     * 상태값 변경 콜백
     * @param cb 콜백 인터페이스 주소(null면 콜백 제거)
     */
    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * 콜백 인터페이스
     */
    public interface Callback {
        void onFavoriteChanged(int progId, boolean favorite, boolean last);
    }
}
