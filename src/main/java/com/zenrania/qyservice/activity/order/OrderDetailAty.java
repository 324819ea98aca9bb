/*
 * Shows one order's details in a fixed set of text views, filled from either a FinishOrderBean or
 * an UnFinishOrderBean passed in the Intent. The string extra "flag" picks the source:
 * "finishOrder" reads the "orderBean" extra, and any other value reads "unorderBean". Each
 * initData overload first hides views whose value is null or empty through fiterView, then writes
 * labelled text into every view, so hidden views still get text but stay out of sight. Status
 * codes become display labels through getOrderState.
 */
package com.zenrania.qyservice.activity.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.order.FinishOrderBean;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;

public class OrderDetailAty extends AppCompatActivity {

    private TextView hosName;
    private TextView orderSn;
    private TextView orderState;
    private TextView serverName;
    private TextView serverSex;
    private TextView serverAge;
    private TextView serverPhone;
    private TextView patientName;
    private TextView patientSex;
    private TextView patientAge;
    private TextView patientPhone;
    private TextView payMoney;
    private TextView appTime;
    private TextView startTime;
    private TextView endTime;
    private ImageView iv_back;

    private FinishOrderBean finishOrderBean;
    private UnFinishOrderBean unFinishOrderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        initView();
        // initView must come first, since both initData overloads use the view fields it sets.
        getIntentData();
    }

    private void getIntentData() {
        // Only the exact value "finishOrder" picks the finished-order bean; every other flag value
        // is read as an unfinished order.
        if (getIntent().getStringExtra("flag").equals("finishOrder")) {
            finishOrderBean = (FinishOrderBean) getIntent().getSerializableExtra("orderBean");
            initData(finishOrderBean);
        } else {
            unFinishOrderBean = (UnFinishOrderBean) getIntent().getSerializableExtra("unorderBean");
            initData(unFinishOrderBean);
        }
    }

    private void initView() {
        hosName = (TextView) findViewById(R.id.od_hos);
        orderSn = (TextView) findViewById(R.id.od_ordersn);
        orderState = (TextView) findViewById(R.id.od_orderstate);
        serverName = (TextView) findViewById(R.id.od_server_name);
        serverSex = (TextView) findViewById(R.id.od_server_sex);
        serverAge = (TextView) findViewById(R.id.od_server_age);
        serverPhone = (TextView) findViewById(R.id.od_server_phone);
        patientName = (TextView) findViewById(R.id.od_patient_name);
        patientSex = (TextView) findViewById(R.id.od_patient_sex);
        patientAge = (TextView) findViewById(R.id.od_patient_age);
        patientPhone = (TextView) findViewById(R.id.od_patient_phone);
        payMoney = (TextView) findViewById(R.id.od_patient_pay);
        appTime = (TextView) findViewById(R.id.od_apptime);
        startTime = (TextView) findViewById(R.id.od_starttime);
        endTime = (TextView) findViewById(R.id.od_endtime);
        iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * For a finished order, server details and completion time come from the bean, while patient
     * age has no source and is always hidden.
     */
    private void initData(FinishOrderBean bean) {
        fiterView(hosName,bean.getHospitalName());
        fiterView(orderSn,bean.getSn());
        fiterView(orderState,bean.getStatus());

        fiterView(serverName,bean.getServerName());
        fiterView(serverSex,bean.getServerGender());
        fiterView(serverAge,bean.getServerAge()+"");
        fiterView(serverPhone,bean.getServerPhone());

        fiterView(patientName,bean.getPatientName());
        fiterView(patientSex,bean.getPatientGender());
        fiterView(patientAge,"");
        fiterView(patientPhone,bean.getPatientPhone());

        // Visibility of the pay line follows getPrice(), while its text below uses getAmount().
        fiterView(payMoney,bean.getPrice());
        fiterView(appTime,bean.getAppointTime());
        fiterView(startTime,bean.getStartTime());
        fiterView(endTime,bean.getCompleteTime());


        hosName.setText(bean.getHospitalName());
        orderSn.setText("订单号：" + bean.getSn());
        // orderState is already hidden when the raw status is empty; an unknown non-empty status
        // leaves it visible but blank.
        orderState.setText(getOrderState(bean.getStatus()));

        serverName.setText("姓名：" + bean.getServerName());
        // Any gender other than exactly "male", including null, shows the second label.
        serverSex.setText("性别：" + ("male".equals(bean.getServerGender())?"男":"女"));
        serverAge.setText("年龄：" + bean.getServerAge());
        serverPhone.setText("联系电话：" + bean.getServerPhone());

        patientName.setText("姓名：" + bean.getPatientName());
        patientSex.setText("性别：" + ("male".equals(bean.getPatientGender())?"男":"女"));
        patientAge.setText("年龄：" );
        patientPhone.setText("联系电话：" + bean.getPatientPhone());

        payMoney.setText("￥:"+bean.getAmount()+"元");
        appTime.setText("预约服务时间：" + bean.getAppointTime());
        startTime.setText("开始服务时间：" + bean.getStartTime());
        endTime.setText("结束服务时间：" + bean.getCompleteTime());


    }

    // Hides the view when there is no value to show
    private void fiterView(TextView textView,String s){
        // Only hides a view; nothing here makes one visible again, so a view set to GONE stays
        // gone.
        if (s == null || s.equals("")){
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * For an unfinished order the bean supplies no server gender, server age or end time, so those
     * views and patient age are always hidden.
     */
    private void initData(UnFinishOrderBean bean) {
        fiterView(hosName,bean.getHospitalName());
        fiterView(orderSn,bean.getSn());
        fiterView(orderState,bean.getStatus());

        fiterView(serverName,bean.getServer());
        fiterView(serverSex,"");
        fiterView(serverAge,"");
        fiterView(serverPhone,bean.getServerPhone());

        fiterView(patientName,bean.getPatientName());
        fiterView(patientSex,bean.getPatientGender());
        fiterView(patientAge,"");
        fiterView(patientPhone,bean.getPatientPhone());

        // Visibility here follows getAmountPaid(), while the text below shows getAmount().
        fiterView(payMoney,bean.getAmountPaid()+"");
        fiterView(appTime,bean.getAppointTime());
        fiterView(startTime,bean.getStartTime());
        fiterView(endTime,"");


        hosName.setText(bean.getHospitalName());
        orderSn.setText("订单号：" + bean.getSn());
        orderState.setText(getOrderState(bean.getStatus()));

        serverName.setText("姓名：" + bean.getServer());
        serverSex.setText("性别：" );
        serverAge.setText("年龄：" );
        serverPhone.setText("联系电话：" + bean.getServerPhone());

        patientName.setText("姓名：" + bean.getPatientName());
        patientSex.setText("性别：" + ("male".equals(bean.getPatientGender())?"男":"女"));
        patientAge.setText("年龄：" );
        patientPhone.setText("联系电话：" + bean.getPatientPhone());

        payMoney.setText("￥:"+bean.getAmount()+"元");
        appTime.setText("预约服务时间：" + bean.getAppointTime());
        startTime.setText("开始服务时间：" + bean.getStartTime());
        endTime.setText("结束服务时间：" );

    }

    /**
     * Maps four status codes to display labels: "serviceStarted" gives the in-service label, while
     * null, empty or an unknown code such as "refunded" gives an empty string.
     */
    private String getOrderState(String s) {
        String state = "";
        if (s == null || s.equals("")){
           return state;
        }
        switch (s) {
            case "serviceStarted":
                state = "服务中";
                break;
            case "pendingStartService":
                state = "待服务";
                break;
            case "completed":
                state = "已完成";
                break;
            case "canceled":
                state = "已取消";
                break;
        }
        return state;
    }
}
