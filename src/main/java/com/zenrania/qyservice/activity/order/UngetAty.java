/*
 * Lists orders that are waiting to be taken, loaded with one POST for the first page of five using
 * the stored user key. OrderConnectAsyTask fills the list from the reply's content, or shows a
 * snackbar when the reply is empty or has no orders. A refreshList broadcast, registered in
 * initView and unregistered in onDestroy, runs the same request again.
 */
package com.zenrania.qyservice.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.adapter.UngetAdapter;
import com.zenrania.qyservice.bean.order.UngetOrderBean;
import com.zenrania.qyservice.bean.order.WaitOrderBean;
import com.zenrania.qyservice.db.UngetDao;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;

import java.util.List;

public class UngetAty extends AppCompatActivity {
    private ImageView back;
    private ListView listView;
    private UngetAdapter adapter;
    private List<UngetOrderBean> orderList;
    private RefreshReceiver receiver;
    private String userkey;
    private UngetDao ungetDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is read before initData builds the request; it is empty when no one is logged in
        // and is still sent.
        userkey = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userkey", "");
        setContentView(R.layout.order_unget);
        initView();
        initData();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.order_unget_back);
        listView = (ListView) findViewById(R.id.unget_lv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshList");
        registerReceiver(receiver, filter);
    }

    private void initData() {
        OrderConnectAsyTask orderConnectAsyTask = new OrderConnectAsyTask();
        // The request always asks for page 1 with a page size of 5, so a refresh reloads the same
        // first page instead of adding more.
        String params = "userkey=" + userkey + "&pageNumber=1&pageSize=5";
        Log.i("UngetAty", params);
        orderConnectAsyTask.execute(Constants.URL_ORDER_CONNECT
                , params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 获取待抢订单列表
     */
    class OrderConnectAsyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("UngetAty", s);
            // An empty reply shows the failure snackbar; a non-empty one is parsed into a
            // WaitOrderBean.
            if (!s.equals("")) {
                WaitOrderBean responseObject = JsonUtils.getResponseObject(s, WaitOrderBean.class);
                List<WaitOrderBean.ContentBean> list = responseObject.getContent();
                // Null or empty content shows the "no orders" snackbar and keeps whatever adapter
                // was set before.
                if (list != null && list.size() > 0) {
                    // Each successful reply replaces the whole list with a new adapter.
                    adapter = new UngetAdapter(UngetAty.this, list);
                    listView.setAdapter(adapter);
                } else {
                    Snackbar.make(listView, "暂无待抢订单", Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(listView, "wlljsb", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 刷新数据接收器
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "refreshList":
                    // Each broadcast starts a new task with the same parameters.
                    initData();
                    break;
            }
        }
    }
}
