/*
 * Shows the user's orders waiting for service and opens one on tap. initData posts the stored
 * userkey to the pending-order URL. OrderTask parses the reply into UnFinishOrderRes and binds its
 * content through UnServerAdapter, or shows a toast when the list is empty. orderBeanList is
 * shared with onItemClick, which uses the tapped position to pick the order passed to
 * OrderDetailAty.
 */
package com.zenrania.qyservice.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.adapter.UnServerAdapter;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;
import com.zenrania.qyservice.bean.order.UnFinishOrderRes;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;

import java.util.List;

/**
 * 待服务订单大爱  unserver.xml
 */
public class UnserverAty extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ImageView back;
    private ListView listView;
    private UnServerAdapter adapter;
    /**
     * Set only by OrderTask; list rows exist only after it is set, so onItemClick can index it by
     * position.
     */
    private List<UnFinishOrderBean> orderBeanList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_unserver);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.unserver_back);
        listView = (ListView) findViewById(R.id.unserver_lv);
        back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        SharedPreferences preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userkey = preferences.getString("userkey", "");
        OrderTask orderTask = new OrderTask();
        orderTask.execute(Constants.URL_ORDER_UNSERVER,"userkey="+userkey);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back image has this listener, so any click here closes the screen.
        finish();
    }

    /**
     * 联网得到待服务订单
     */
    class OrderTask extends AsyncTask<String,Intent,String>{
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String param = strings[1];
            return HttpUtils.postResponseString(url,param);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty reply, a failed parse or missing content leaves the list blank with no
            // message.
            if(!s.equals("")){
                UnFinishOrderRes unFinishOrderRes = JsonUtils.getResponseObject(s, UnFinishOrderRes.class);
                if(unFinishOrderRes==null||unFinishOrderRes.getContent()==null){
                    return;
                }
                orderBeanList = unFinishOrderRes.getContent();
                // An empty list shows a toast and sets no adapter.
                if(orderBeanList.size()==0) {
                    Toast.makeText(UnserverAty.this, "没有待服务订单", Toast.LENGTH_SHORT).show();
                }else{
                    adapter = new UnServerAdapter(UnserverAty.this, orderBeanList);
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * 订单子项点击事件，进入订单详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailAty.class);
        // The detail screen receives the string "unfinishOrder" under flag and the order itself
        // under unorderBean; putExtra accepts the bean only if it is Serializable or Parcelable.
        intent.putExtra("flag","unfinishOrder");
        intent.putExtra("unorderBean",orderBeanList.get(position));
        startActivity(intent);
    }
}
