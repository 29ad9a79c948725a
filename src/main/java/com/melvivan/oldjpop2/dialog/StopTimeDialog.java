/*
 * Lets the user reserve a stop time a fixed number of minutes ahead, or clear a pending one, and
 * stores it in AppPrefs as an absolute time in milliseconds. The constructor labels the seven
 * options from minuteOptions and loads the stored time, treating a time already past as none.
 * While a reservation is pending it shows the stop button and the remaining time, and
 * ReservedTimer refreshes that text once a second until the time passes or the dialog stops.
 * Picking an option saves now plus those minutes and reports RES_OK. The stop button writes 0 and
 * reports RES_CANCEL, and btnCancel reports RES_CANCEL without changing the stored time.
 */
package com.melvivan.oldjpop2.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;

public class StopTimeDialog extends BaseDialog {

    private static final String TAG = StopTimeDialog.class.getSimpleName();
    /**
     * Length of both minuteOptions and timeViews; index i in one matches index i in the other,
     * with tvTime1 at index 0.
     */
    private static final int MAX_TIME_COUNT = 7;
    int[] minuteOptions;
    TextView[] timeViews;
    Button stopButton;
    TextView remainTimeView;
    int selectedMinutes = 0;
    /**
     * Absolute stop time in milliseconds on the same clock as Global.getCurrentTime(); 0 means
     * nothing is pending.
     */
    long stopTimeMillis = 0L;
    ReservedTimer reservedTimer = null;

    public StopTimeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_stop_time);

        String timeUnitString = context.getResources().getString(R.string.timer_minute);

        minuteOptions = new int[MAX_TIME_COUNT];
        minuteOptions[0] = 10;
        minuteOptions[1] = 15;
        minuteOptions[2] = 30;
        minuteOptions[3] = 45;
        minuteOptions[4] = 60;
        minuteOptions[5] = 90;
        minuteOptions[6] = 120;

        timeViews = new TextView[MAX_TIME_COUNT];
        timeViews[0] = findViewById(R.id.tvTime1);
        timeViews[1] = findViewById(R.id.tvTime2);
        timeViews[2] = findViewById(R.id.tvTime3);
        timeViews[3] = findViewById(R.id.tvTime4);
        timeViews[4] = findViewById(R.id.tvTime5);
        timeViews[5] = findViewById(R.id.tvTime6);
        timeViews[6] = findViewById(R.id.tvTime7);

        for (int nId = 0; nId < MAX_TIME_COUNT; nId++) {
            String timeText = "" + minuteOptions[nId] + " " + timeUnitString;
            timeViews[nId].setText(timeText);
            timeViews[nId].setOnClickListener(clickListener);
        }

        stopButton = findViewById(R.id.btnStopTimer);
        remainTimeView = findViewById(R.id.tvRemainTime);

        Button cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);

        stopTimeMillis = AppPrefs.readReservedStopTime(context);
        // A stored time already in the past counts as no reservation, so the stop controls stay
        // hidden.
        if (stopTimeMillis < Global.getCurrentTime()) stopTimeMillis = 0L;

        if (stopTimeMillis > 0L) {
            stopButton.setVisibility(View.VISIBLE);
            remainTimeView.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(clickListener);

            reservedTimer = new ReservedTimer();
            updateRemainTimeText();
            // The first tick comes a second after the text is filled in, and each tick schedules
            // the next one.
            reservedTimer.sendEmptyMessageDelayed(0, 1000L);
        } else {
            stopButton.setVisibility(View.GONE);
            remainTimeView.setVisibility(View.GONE);
        }
        // When nothing is pending stopTimeMillis is 0, so this call returns early and leaves the
        // text unchanged.
        updateRemainTimeText();
    }

    /**
     * Runs on every dismiss, also after back or an outside touch, so the countdown stops with the
     * dialog.
     */
    @Override
    protected void onStop() {
        if (reservedTimer != null) reservedTimer.removeMessages(0);
        super.onStop();
    }

    /**
     * Runs when the countdown reaches the stop time: it stops further ticks and shows 0:00, but
     * leaves the stored time alone and the dialog open.
     */
    void resetTimer() {
        stopTimeMillis = 0L;
        reservedTimer.removeMessages(0);
        remainTimeView.setText("0:00");
    }

    /**
     * The handler is dropped after its messages are cleared, so the null check in onStop skips it
     * from then on.
     */
    void finishWithResult(int result) {
        sendResult(result, 0);
        if (reservedTimer != null) {
            reservedTimer.removeMessages(0);
            reservedTimer = null;
        }
    }

    /**
     * Writing 0 clears the reservation in AppPrefs before the result is reported.
     */
    void cancelStopTimer() {
        AppPrefs.writeReservedStopTime(getContext(), 0L);
        finishWithResult(RES_CANCEL);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int nResId = view.getId();
            switch (nResId) {
                case R.id.tvTime1:
                    selectMinuteOption(0);
                    break;
                case R.id.tvTime2:
                    selectMinuteOption(1);
                    break;
                case R.id.tvTime3:
                    selectMinuteOption(2);
                    break;
                case R.id.tvTime4:
                    selectMinuteOption(3);
                    break;
                case R.id.tvTime5:
                    selectMinuteOption(4);
                    break;
                case R.id.tvTime6:
                    selectMinuteOption(5);
                    break;
                case R.id.tvTime7:
                    selectMinuteOption(6);
                    break;
                case R.id.btnCancel:
                    finishWithResult(RES_CANCEL);
                    break;
                case R.id.btnStopTimer:
                    cancelStopTimer();
                    break;
            }
        }
    };

    void selectMinuteOption(int idx) {
        for (int i = 0; i < MAX_TIME_COUNT; i++) {
        }
        selectedMinutes = minuteOptions[idx];
        saveStopTime(selectedMinutes);
        finishWithResult(RES_OK);
    }

    void saveStopTime(int nStopMinutes) {
        if (nStopMinutes > 0) {
            long currentMillis = Global.getCurrentTime();
            // Example: 30 minutes adds 30*60*1000 = 1,800,000 ms, and the largest option, 120,
            // gives 7,200,000, well inside int range.
            long stopMillis = currentMillis + (nStopMinutes * 60 * 1000);
            AppPrefs.writeReservedStopTime(getContext(), stopMillis);
        }
    }

    void updateRemainTimeText() {
        long currentMillis = Global.getCurrentTime();
        // Also covers stopTimeMillis 0, since the current time is always past it.
        if (currentMillis > stopTimeMillis) return;

        // Example: 125,000 ms left gives 125 seconds, shown as 2:05.
        int nRemainSeconds = (int) (stopTimeMillis - currentMillis) / 1000;
        String timeText = String.format("%d:%02d", nRemainSeconds / 60, nRemainSeconds % 60);
        remainTimeView.setText(timeText);
    }

    /**
     * A Handler built with no Looper argument uses the looper of the creating thread, so ticks run
     * on the thread that built the dialog and can update its views.
     */
    class ReservedTimer extends Handler {
        @Override
        public void handleMessage(Message msg) {
            long currentMillis = Global.getCurrentTime();
            // Once the stop time arrives, the countdown ends without scheduling another tick.
            if (stopTimeMillis <= currentMillis) {
                resetTimer();
            } else {
                updateRemainTimeText();
                reservedTimer.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    }
}
