/*
 * Shows unfinished orders as list rows, choosing the layout from the status. A started service
 * gets a live elapsed-time counter; a pending one gets a start button and a creation time. Tapping
 * a started row or the start button opens ServerTimerAty, and tapping a pending row opens
 * OrderDetailAty with the bean. runTime drives each counter through one shared Handler, using a
 * self-rescheduling Runnable per row that attach and detach listeners start and stop. The
 * server_time field hands the current row's time view from getView to runTime, so getView must set
 * it before it calls runTime.
 */
package com.zenrania.qyservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.activity.order.ServerTimerAty;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;
import com.zenrania.qyservice.db.StarttimeDao;
import com.zenrania.qyservice.db.StarttimeDaoImpl;
import com.zenrania.qyservice.util.TimeUtils;

import java.util.List;

public class UnFinishOrderAdapter extends BaseAdapter {
	private Context context;
	private List<UnFinishOrderBean> orderList;
	private Runnable mTicker;
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, so the
	 * adapter must be created on a thread that has one, such as the main thread; every tick runs
	 * there.
	 */
	private Handler stepTimeHandler;
	/**
	 * Set for each started row in getView and read by runTime straight away; it holds only the
	 * most recently bound row's view.
	 */
	private TextView server_time;
	private Boolean isTime;
	private StarttimeDao starttimeDao;
	
	public UnFinishOrderAdapter(Context context, List<UnFinishOrderBean> orderList, Boolean isTime) {
		this.context = context;
		this.orderList = orderList;
		this.isTime = isTime;
		starttimeDao = new StarttimeDaoImpl(context);
		stepTimeHandler = new Handler();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final UnFinishOrderBean bean = orderList.get(position);
		// A switch on a null status throws NullPointerException. Any status other than these two
		// returns convertView just as it was passed in.
		switch (bean.getStatus()) {
			case "serviceStarted":
				convertView = View.inflate(context, R.layout.uncom_servicing, null);
				TextView startedSn = (TextView) convertView.findViewById(R.id.uncom_servicing_sn);
				TextView startedHos = (TextView) convertView.findViewById(R.id.uncom_servicing_hos);
				TextView startedName = (TextView) convertView.findViewById(R.id.uncom_servicing_name);
				TextView startedGenger = (TextView) convertView.findViewById(R.id.uncom_servicing_gender);
				TextView startedPhone = (TextView) convertView.findViewById(R.id.uncom_servicing_phone);
				TextView startedNote = (TextView) convertView.findViewById(R.id.uncom_servicing_note);
				// runTime keeps the ticker of this row on this view.
				server_time = (TextView) convertView.findViewById(R.id.server_time);
				
				startedSn.setText("订单号：" + bean.getSn());
				startedHos.setText(bean.getHospitalName());
				startedName.setText(bean.getPatientName());
				// Only the exact string "male" gives the first label and anything else gives the
				// second; the gender must not be null.
				startedGenger.setText(bean.getPatientGender().equals("male") ? "男" : "女");
				startedPhone.setText("电话：" + bean.getPatientPhone());
				// Computes the elapsed time once here so the row shows it before the first tick.
				String timeCount = TimeUtils.showTimeCount(System.currentTimeMillis() - TimeUtils.getStartTime(bean.getStartTime()));
				server_time.setText(timeCount);
				runTime(TimeUtils.getStartTime(bean.getStartTime()));
				if (bean.getMemo() == null || bean.getMemo().equals("")) {
					startedNote.setText(context.getResources().getString(R.string.order_nomemo));
				} else {
					startedNote.setText("备注：" + bean.getMemo());
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ServerTimerAty.class);
						intent.putExtra("hos", bean.getHospitalName());
						intent.putExtra("sn", bean.getSn());
						// Only the started row passes the start time and isStarted true; the
						// pending row's start button passes just sn and hos.
						intent.putExtra("startTime", TimeUtils.getStartTime(bean.getStartTime()));
						intent.putExtra("isStarted", true);
						context.startActivity(intent);
					}
				});
				break;
			case "pendingStartService":
				convertView = View.inflate(context, R.layout.uncom_unserver, null);
				TextView pendingSn = (TextView) convertView.findViewById(R.id.uncom_unserver_sn);
				TextView pendingHos = (TextView) convertView.findViewById(R.id.uncom_unserver_hos);
				TextView pendingName = (TextView) convertView.findViewById(R.id.uncom_unserver_name);
				TextView pendingGenger = (TextView) convertView.findViewById(R.id.uncom_unserver_gender);
				TextView pendingPhone = (TextView) convertView.findViewById(R.id.uncom_unserver_phone);
				TextView pendingNote = (TextView) convertView.findViewById(R.id.uncom_unserver_note);
				TextView pendingTime = (TextView) convertView.findViewById(R.id.uncom_unserver_time);
				TextView startServer = (TextView) convertView.findViewById(R.id.uncom_unserver_start);
				
				pendingSn.setText("订单号：" + bean.getSn());
				pendingHos.setText(bean.getHospitalName());
				pendingName.setText(bean.getPatientName());
				pendingGenger.setText(bean.getPatientGender().equals("male") ? "男" : "女");
				pendingPhone.setText("电话：" + bean.getPatientPhone());
				if (bean.getMemo() == null || bean.getMemo().equals("")) {
					pendingNote.setText(context.getResources().getString(R.string.order_nomemo));
				} else {
					pendingNote.setText("备注：" + bean.getMemo());
				}
				// Keeps characters 5 to 15, which for a "yyyy-MM-dd HH:mm:ss" string drops the
				// year and the seconds. A string shorter than 16 characters throws
				// StringIndexOutOfBoundsException.
				pendingTime.setText(bean.getCreateTime().substring(5, 16));
				startServer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ServerTimerAty.class);
						intent.putExtra("sn", bean.getSn());
						intent.putExtra("hos", bean.getHospitalName());
						context.startActivity(intent);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, OrderDetailAty.class);
						intent.putExtra("flag", "unfinishOrder");
						intent.putExtra("unorderBean", bean);
						context.startActivity(intent);
					}
				});
				break;
		}
		return convertView;
	}
	
	// updates the elapsed service time once per second, aligned to whole seconds, while the row is
	// on a window
	private void runTime(final Long startTime) {
		// Copied into a local so this ticker keeps its own row's view after server_time moves on
		// to another row. startTime is unboxed on every tick, so it must not be null.
		final TextView timeView = server_time;
		mTicker = new Runnable() {
			public void run() {
				long nowTime = (System.currentTimeMillis() - startTime);
				String content = TimeUtils.showTimeCount(nowTime);
				timeView.setText(content);
				long next = SystemClock.uptimeMillis();
				// Rounds up to the next whole second: an uptime of 12345 gives 13000, and an
				// uptime of exactly 12000 gives 13000, a full second later.
				next = next + 1000 - next % 1000;
				// isTime is unboxed on every tick, so it must not be null. While it is false, or
				// while the row is off the window, no further tick is scheduled.
				if (isTime && ViewCompat.isAttachedToWindow(timeView)) {
					// postAtTime takes a time on the uptimeMillis clock, which is why next comes
					// from SystemClock and not from currentTimeMillis.
					stepTimeHandler.postAtTime(this, next);
				}
			}
		};
		final Runnable ticker = mTicker;
		// A row the list drops, or a closed screen, stops its ticker; a row shown again restarts it.
		timeView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				// Removing first ensures a view that is attached again has only one pending tick
				// chain.
				stepTimeHandler.removeCallbacks(ticker);
				ticker.run();
			}

			public void onViewDetachedFromWindow(View v) {
				stepTimeHandler.removeCallbacks(ticker);
			}
		});
		// This first run happens on a freshly inflated view that is not yet attached, so it only
		// sets the text; the repeating ticks begin when the attach listener fires.
		mTicker.run();
	}
	
	
}
