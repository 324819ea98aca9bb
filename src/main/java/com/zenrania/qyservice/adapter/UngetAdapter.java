/*
 * Shows orders that are waiting to be taken and lets the user claim one. Rows are recycled through
 * a ViewHolder stored as each view's tag. The constructor reads userkey and userId once from the
 * private "user" SharedPreferences. The claim button builds a form-style body from those values
 * and the order's sn, then starts RobOrderTask, which POSTs it to Constants.URL_ROB_ORDER off the
 * main thread. A non-empty reply shows a success dialog, removes that order from the shared list
 * and refreshes the list. An empty reply shows a failure dialog.
 */
package com.zenrania.qyservice.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.order.WaitOrderBean;
import com.zenrania.qyservice.db.UngetDao;
import com.zenrania.qyservice.db.UngetDaoImpl;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;

import java.util.List;

public class UngetAdapter extends BaseAdapter{
    private Context context;
    private List<WaitOrderBean.ContentBean> orderList;
    private String userkey;
    private String userId;
    private UngetDao ungetDao;
    public UngetAdapter(Context context, List<WaitOrderBean.ContentBean> orderList) {
        this.context = context;
        this.orderList = orderList;
        // The credentials are read only here, with empty-string defaults. A later change to the
        // stored values is not seen until a new adapter is created.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",Context.MODE_PRIVATE);
                userkey = sharedPreferences.getString("userkey","");
                userId = sharedPreferences.getString("userId","");
        ungetDao = new UngetDaoImpl(context);
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view. Otherwise the holder is taken
        // back from the tag, which saves repeating the findViewById lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            View view = View.inflate(context, R.layout.order_unget_item,null);
            viewHolder.sn = (TextView) view.findViewById(R.id.unget_sn);
            viewHolder.hos = (TextView) view.findViewById(R.id.unget_hos);
            viewHolder.name = (TextView) view.findViewById(R.id.unget_name);
            viewHolder.gender = (TextView) view.findViewById(R.id.unget_gender);
            viewHolder.phone = (TextView) view.findViewById(R.id.unget_phone);
            viewHolder.note =(TextView) view.findViewById(R.id.unget_note);
            viewHolder.time = (TextView) view.findViewById(R.id.unget_time);
            viewHolder.cancle = (TextView) view.findViewById(R.id.unget_cancle);
            viewHolder.getOrder = (TextView) view.findViewById(R.id.unget_get);
            convertView = view;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The bean is final so the click listener and the task it starts refer to this position's
        // order. Because the listener is replaced on every bind, a recycled row always claims its
        // current order.
        final WaitOrderBean.ContentBean bean = orderList.get(position);
        viewHolder.sn.setText("订单号:"+bean.getSn());
        viewHolder.hos.setText(bean.getHospitalName());
        viewHolder.name.setText(bean.getPatientName());
        // Recycled rows keep their old text, so the else branch clears gender. Without it, a row
        // with no gender would show the previous order's gender.
        if(bean.getPatientGender() != null ) {
            viewHolder.gender.setText(bean.getPatientGender().equals("male") ? "男" : "女");
        } else {
            viewHolder.gender.setText("");
        }
        viewHolder.phone.setText("电话："+bean.getPatientPhone());
        viewHolder.note.setText("备注:"+bean.getMemo());
        viewHolder.time.setText(bean.getAppointTime());
        viewHolder.getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, userkey "k", userId "7" and sn "S1" give
                // "userkey=k&userId=7&sn=S1".
                String params = "userkey="+userkey+"&"+"userId="+userId+"&"+"sn="+bean.getSn();
                Log.i("UngetAdapter","sn="+bean.getSn());
                RobOrderTask robOrderTask = new RobOrderTask(bean);
                // The argument order matters: doInBackground reads the URL from params[0] and the
                // body from params[1].
                robOrderTask.execute(Constants.URL_ROB_ORDER,params);
            }
        });
        return convertView;
    }
    static class ViewHolder{
        TextView sn;
        TextView hos;
        TextView name;
        TextView gender;
        TextView phone;
        TextView unget_yesorno;
        TextView note;
        TextView time;
        TextView cancle;
        TextView getOrder;
    }

    /**
     * Declared as an inner class so it can reach the adapter's context, orderList and
     * notifyDataSetChanged. It holds the bean itself, so the order can be removed by object even
     * if positions shift while the request runs.
     */
    class RobOrderTask extends AsyncTask<String ,Integer,String>{
       private WaitOrderBean.ContentBean bean;
        public RobOrderTask(WaitOrderBean.ContentBean bean) {
            this.bean = bean;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. An empty string from this call counts as failure in
            // onPostExecute.
            String result = HttpUtils.postResponseString(params[0],params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so it can show dialogs and change the adapter
            // here.
            super.onPostExecute(s);
            Log.i("UngetAdapter",s);
            if(!s.equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("抢单成功");
                builder.setMessage("请等待用户确认");
                builder.setPositiveButton("确定",null);
                builder.show();
                // The order leaves the list before notifyDataSetChanged, so the refresh no longer
                // draws the claimed row.
                orderList.remove(bean);
                UngetAdapter.this.notifyDataSetChanged();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("抢单失败");
                builder.setMessage("403");
                builder.setPositiveButton("确定",null);
                builder.show();
            }

        }
    }
}
