/*
 * Fills a list of unfinished orders by inflating a new row for each position and setting its text
 * from the matching UnFinishOrderBean. Each row has two click paths. The start control opens
 * ServerTimerAty with the order's sn and hospital name. A tap anywhere else on the row opens
 * OrderDetailAty with the whole bean and a flag marking it as an unfinished order. The adapter
 * keeps the caller's list by reference, so changes the caller makes show up after
 * notifyDataSetChanged.
 */
package com.zenrania.qyservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.activity.order.ServerTimerAty;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;

import java.util.List;

public class UnServerAdapter extends BaseAdapter{
    /**
     * Used to inflate rows, read string resources and start both target activities.
     */
    private Context context;
    private List<UnFinishOrderBean> orderList;
    public UnServerAdapter(Context context,List<UnFinishOrderBean> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        // The row count follows the caller's list size at the moment the list view asks.
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UnFinishOrderBean bean = orderList.get(position);
        // convertView is not reused, so every call inflates a fresh row with no parent attached.
        View view = View.inflate(context, R.layout.uncom_unserver,null);
        TextView pendingSn = (TextView) view.findViewById(R.id.uncom_unserver_sn);
        TextView pendingHos = (TextView) view.findViewById(R.id.uncom_unserver_hos);
        TextView pendingName = (TextView) view.findViewById(R.id.uncom_unserver_name);
        TextView pendingGenger = (TextView) view.findViewById(R.id.uncom_unserver_gender);
        TextView pendingPhone = (TextView) view.findViewById(R.id.uncom_unserver_phone);
        TextView pendingNote = (TextView) view.findViewById(R.id.uncom_unserver_note);
        TextView pendingTime = (TextView) view.findViewById(R.id.uncom_unserver_time);
        TextView startServer = (TextView) view.findViewById(R.id.uncom_unserver_start);
        pendingSn.setText("订单号："+bean.getSn());
        pendingHos.setText(bean.getHospitalName());
        pendingName.setText(bean.getPatientName());
        // Any value other than "male" shows 女, so only an exact "male" match shows 男.
        pendingGenger.setText(bean.getPatientGender().equals("male")?"男":"女");
        pendingPhone.setText("电话："+bean.getPatientPhone());
        pendingTime.setText(bean.getAppointTime());
        // A null or empty memo falls back to the order_nomemo string resource, so the note view is
        // never left blank.
        if(bean.getMemo()==null||bean.getMemo().equals("")){
            pendingNote.setText(context.getResources().getString(R.string.order_nomemo));
        }else {
            pendingNote.setText(bean.getMemo());
        }
        startServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving activity must read the same "sn" and "hos" keys written here.
                Intent intent = new Intent(context, ServerTimerAty.class);
                intent.putExtra("sn",bean.getSn());
                intent.putExtra("hos",bean.getHospitalName());
                context.startActivity(intent);
            }
        });
        // The start control has its own click listener, so a tap on it is handled there and does
        // not also open the detail screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailAty.class);
                intent.putExtra("flag","unfinishOrder");
                // This putExtra overload needs the bean to be Serializable or Parcelable; the
                // "flag" value tells the detail screen which bean extra to expect.
                intent.putExtra("unorderBean",bean);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
