/*
 * Shows the running service time for one order and moves that order through its local states:
 * unStart, confirmStart, unFinish, confirmFinish and finished. The start and finish buttons POST
 * to the server, and a non-empty reply moves both the screen and the stored OrderStateBean to the
 * next state. The confirmStart and confirmFinish broadcasts, handled by ConfirmReceive, move the
 * order on from the waiting states. changeState only updates the views and starts the clock for
 * the two running states, so each transition pairs it with updateStateBean to save the new state.
 * The clock ticks once a second from the startTime extra until isTime is cleared or the finish
 * reply removes the ticker.
 */
package com.zenrania.qyservice.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.order.OrderStateBean;
import com.zenrania.qyservice.db.OrderStateDao;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.db.StarttimeDao;
import com.zenrania.qyservice.db.StarttimeDaoImpl;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.TimeUtils;

public class ServerTimerAty extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView timer;
    private TextView hos;
    private TextView sn;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ConfirmReceive receive;
    private Button startServer;
    private Button finishServer;
    private Runnable mTicker;
    private Handler stepTimeHandler;
    private TextView notice;
    private String userkey;
    private String userId;
    private String orderSn;
    private StarttimeDao starttimeDao;
    private OrderStateDao stateDao;
    private String orderState;
    private long startTime;
    /**
     * Checked by the ticker before it posts itself again; onDestroy sets it to false.
     */
    private Boolean isTime;
    private OrderStateBean stateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_timer);
        receive = new ConfirmReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("confirmStart");
        filter.addAction("confirmFinish");
        registerReceiver(receive, filter);
        // Both DAOs are created before initData, which reads and writes the order's state row.
        starttimeDao = new StarttimeDaoImpl(this);
        stateDao = new OrderStateDaoImpl(this);
        initView();
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.server_timer_back);
        timer = (TextView) findViewById(R.id.server_timer_time);
        hos = (TextView) findViewById(R.id.server_timer_hos);
        sn = (TextView) findViewById(R.id.server_timer_sn);
        startServer = (Button) findViewById(R.id.server_time_startserver);
        finishServer = (Button) findViewById(R.id.server_time_finishserver);
        notice = (TextView) findViewById(R.id.server_time_notice);
        back.setOnClickListener(this);
        startServer.setOnClickListener(this);
        finishServer.setOnClickListener(this);
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Both values come from the "user" preferences with empty defaults and are sent as they
        // are in the start and finish requests.
        userkey = sharedPreferences.getString("userkey", "");
        userId = sharedPreferences.getString("userId", "");

    }

    private void initData() {
        hos.setText(getIntent().getStringExtra("hos"));
        orderSn = getIntent().getStringExtra("sn");
        // When the extra is missing, the start time defaults to now, so the clock starts from
        // zero.
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        sn.setText("订单编号:" + orderSn);
        boolean isStarted = getIntent().getBooleanExtra("isStarted", false);
        isTime = true;
        if(isStarted){
            changeState("unFinish");
            runTime();
        }

        // The stored state decides which buttons appear, unless the isStarted extra forces
        // unFinish.
        stateBean = stateDao.findBySn(orderSn);
        // Example: if there is no row for this order and isStarted is false, a new unStart row is
        // inserted and the screen shows only the start button.
        if (stateBean == null || stateBean.getState() == null) {
            // 本地还没有该订单的状态记录时，新建一条
            stateBean = new OrderStateBean();
            stateBean.setSn(orderSn);
            stateBean.setState(isStarted ? "unFinish" : "unStart");
            stateDao.insert(stateBean);
        }
        try {
            orderState = stateBean.getState();
        } catch (Exception e) {
            orderState = "unStart";
        }
        if (isStarted) {
            changeState("unFinish");
            runTime();
        } else {
            changeState(orderState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_timer_back:
                finish();
                break;
            case R.id.server_time_startserver:
                StartServerTask startServerTask = new StartServerTask();
                // Each request carries the user key, the user id and the order number in a single
                // form-style body.
                String params = "userkey=" + userkey + "&userId=" + userId + "&sn=" + getIntent().getStringExtra("sn");
                startServerTask.execute(Constants.URL_START_SERVER, params);
                break;
            case R.id.server_time_finishserver:
                FinishServerTask finishServerTask = new FinishServerTask();
                String params1 = "userkey=" + userkey + "&userId=" + userId + "&sn=" + orderSn;
                finishServerTask.execute(Constants.URL_FINISH_SERVER, params1);
                break;
        }
    }

    /**
     * A null or unknown state leaves the views unchanged; unFinish and confirmFinish also call
     * runTime, and each call replaces the handler and the ticker.
     */
    private void changeState(String state) {

        if (state != null) {
            switch (state) {
                case "unStart":
                    startServer.setVisibility(View.VISIBLE);
                    finishServer.setVisibility(View.GONE);
                    notice.setVisibility(View.GONE);
                    break;
                case "confirmStart":
                    startServer.setVisibility(View.GONE);
                    finishServer.setVisibility(View.GONE);
                    notice.setVisibility(View.VISIBLE);
                    notice.setText("等待用户确认开始");
                    break;
                case "unFinish":
                    startServer.setVisibility(View.GONE);
                    finishServer.setVisibility(View.GONE);
                    notice.setVisibility(View.VISIBLE);
                    notice.setText("正在服务");
                    runTime();
                    break;
                case "confirmFinish":
                    startServer.setVisibility(View.GONE);
                    finishServer.setVisibility(View.VISIBLE);
                    notice.setVisibility(View.GONE);
                    runTime();
                    break;
                case "finished":
                    startServer.setVisibility(View.GONE);
                    finishServer.setVisibility(View.GONE);
                    notice.setVisibility(View.VISIBLE);
                    notice.setText("服务已结束");
                    if (System.currentTimeMillis() - startTime < 7200000 && System.currentTimeMillis() - startTime > 7200000) {
                    }
                    break;
            }
        }
    }

    /**
     * stateBean is set in initData during onCreate, before the main thread can deliver any
     * broadcast to ConfirmReceive.
     */
    private void updateStateBean(String state) {
        stateBean.setState(state);
        stateDao.update(stateBean);
    }

    private void runTime() {
        stepTimeHandler = new Handler();
        mTicker = new Runnable() {
            @Override
            public void run() {
                // Shows the milliseconds elapsed since startTime, formatted by TimeUtils.
                String content = TimeUtils.showTimeCount(System.currentTimeMillis() - startTime);
                timer.setText(content);
                final long start = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime; for example, start
                // 12345 gives next 13000.
                long next = start + (1000 - start % 1000);
                if (isTime) {
                    stepTimeHandler.postAtTime(mTicker, next);
                }
            }
        };
        // Runs once straight away, so the timer shows a value without waiting a second.
        mTicker.run();
    }

    class StartServerTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("ServierTimerAty", s);
            // Any non-empty reply counts as success; the reply body is not parsed.
            if (!s.equals("")) {
                // The screen then waits for the confirmStart broadcast, which moves the order to
                // unFinish.
                changeState("confirmStart");
                updateStateBean("confirmStart");
            }

        }
    }

    class FinishServerTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.equals("")) {
                changeState("finished");
                updateStateBean("finished");
                // Removing the pending tick freezes the displayed time at its last value.
                stepTimeHandler.removeCallbacks(mTicker);
                refreshUnfinishList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receive);
        isTime = false;
    }

    class ConfirmReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // confirmStart starts the service and flags the order list for reload; confirmFinish
            // shows the finish button so the service can be ended.
            switch (intent.getAction()) {
                case "confirmStart":
                    changeState("unFinish");
                    updateStateBean("unFinish");
                    refreshUnfinishList();
                    break;
                case "confirmFinish":
                    changeState("confirmFinish");
                    updateStateBean("confirmFinish");
                    break;
            }
        }
    }

    /**
     * OrderFragment.onResume reads this flag, reloads its lists once and clears it.
     */
    private void refreshUnfinishList() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("orderFragmentFlag", true).commit();
    }
}
