/*
 * Shows finished orders as list rows, choosing a layout and holder for each order from its status
 * string. getItemViewType turns the status into one of five view types. getView inflates the
 * matching layout, fills it from the bean and adds a click that opens OrderDetailAty with the bean
 * and the flag "finishOrder". Types 0, 2, 3 and 4 share the com_com layout and type 1 uses
 * com_cancle; only type 4 shows the review text and lights stars from the review score. The
 * constructor keeps a reference to the caller's list, so later changes to that list show once the
 * list view is told the data changed.
 */
package com.zenrania.qyservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.bean.order.FinishOrderBean;

import java.util.List;

public class FinishOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows are read from this list by position on every call, so it must not be null and each
	 * position must stay in range while the list is shown.
	 */
	private List<FinishOrderBean> orderList;
	
	public FinishOrderAdapter(Context context, List<FinishOrderBean> orderList) {
		this.context = context;
		this.orderList = orderList;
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
	
	/**
	 * Maps status to view type: completed 0, canceled 1, pendingRefund 2, pendingFinalPayment 3,
	 * reviewed 4; anything else gets the plain row of type 0. Status must not be null, or equals
	 * throws.
	 */
	@Override
	public int getItemViewType(int position) {
		FinishOrderBean bean = orderList.get(position);
		String status = bean.getStatus();
		// Each test runs only when the ones before it fail: "pendingRefund" fails the first two
		// and returns 2, and an unknown status such as "paid" falls through every test to the
		// final 0.
		return (status.equals("completed") ? 0 :
				      (status.equals("canceled") ? 1 :
						     (status.equals("pendingRefund") ? 2 :
								    (status.equals("pendingFinalPayment") ? 3 :
										   (status.equals("reviewed") ? 4 : 0
										   )
								    )
						     )
				      )
		);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, 0 to 4, because a list view requires
		// each view type to lie below this count.
		return 5;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder0 h0 = null;
		ViewHolder1 h1 = null;
		ViewHolder2 h2 = null;
		ViewHolder3 h3 = null;
		ViewHolder4 h4 = null;
		// Declared final so the click listener below can capture this row's bean.
		final FinishOrderBean bean = orderList.get(position);
		// The switch has no default branch; the five cases cover every value getItemViewType
		// returns.
		int vt = getItemViewType(position);
		// a new row view is inflated every time; recycled views are not reused
		switch (vt) {
			case 0:
				convertView = View.inflate(context, R.layout.com_com, null);
				h0 = new ViewHolder0(convertView);
				convertView.setTag(h0);
				// Rows of types 0, 2 and 3 carry no review, so the comment block is hidden and the
				// comment text gets a fixed placeholder.
				h0.ll_order_comment.setVisibility(View.GONE);
				h0.comHos.setText(bean.getHospitalName());
				h0.comSn.setText("订单号：" + bean.getSn());
				h0.comName.setText("患者：" + bean.getPatientName());
				// Amount is joined into the text as it stands, so an amount of 120 shows as
				// ￥:120元.
				h0.comPrice.setText("￥:" + bean.getAmount() + "元");
				h0.comCommentContent.setText("用户未评价");
				break;
			case 1:
				convertView = View.inflate(context, R.layout.com_cancle, null);
				h1 = new ViewHolder1(convertView);
				convertView.setTag(h1);
				h1.cancleSn.setText("订单号：" + bean.getSn());
				h1.cancleHos.setText(bean.getHospitalName());
				h1.cancleName.setText("患者：" + bean.getPatientName());
				// The appointment time is shown exactly as the bean holds it, with no formatting.
				h1.cancleDate.setText(bean.getAppointTime());
				
				break;
			case 2:
				convertView = View.inflate(context, R.layout.com_com, null);
				h2 = new ViewHolder2(convertView);
				convertView.setTag(h2);
				h2.ll_order_comment.setVisibility(View.GONE);
				h2.comHos.setText(bean.getHospitalName());
				h2.comSn.setText("订单号：" + bean.getSn());
				h2.comName.setText("患者：" + bean.getPatientName());
				h2.comPrice.setText("￥:" + bean.getAmount() + "元");
				h2.comCommentContent.setText("用户未评价");
				break;
			case 3:
				convertView = View.inflate(context, R.layout.com_com, null);
				h3 = new ViewHolder3(convertView);
				convertView.setTag(h3);
				h3.ll_order_comment.setVisibility(View.GONE);
				h3.comHos.setText(bean.getHospitalName());
				h3.comSn.setText("订单号：" + bean.getSn());
				h3.comName.setText("患者：" + bean.getPatientName());
				h3.comPrice.setText("￥:" + bean.getAmount() + "元");
				h3.comCommentContent.setText("用户未评价");
				
				break;
			case 4:
				convertView = View.inflate(context, R.layout.com_com, null);
				h4 = new ViewHolder4(convertView);
				// Unlike the other com_com rows, ll_order_comment is not hidden here, so the
				// review block stays as the layout declares it.
				convertView.setTag(h4);
				
				h4.comSn.setText("订单号：" + bean.getSn());
				h4.comHos.setText(bean.getHospitalName());
				h4.comName.setText("患者：" + bean.getPatientName());
				// This row uses a shorter price format: an amount of 120 shows as ￥120, with no
				// colon and no unit.
				h4.comPrice.setText("￥" + bean.getAmount());
				h4.comCommentContent.setText(bean.getReviewContent());
				String reviewScore = bean.getReviewScore();
				// Integer.valueOf throws NumberFormatException for a null or non-numeric score,
				// which would stop the row from being built.
				int iscore = Integer.valueOf(reviewScore);
				Log.i("FinishOrder", reviewScore);
				
				// A score of n lights the first n stars; for example, 3 gives stars 1 to 3
				// star_select and stars 4 and 5 star_normal. A score outside 1 to 5 changes no
				// star, so every star keeps the image the layout gives it.
				switch (iscore) {
					case 1:
						h4.comStar1.setImageResource(R.mipmap.star_select);
						h4.comStar2.setImageResource(R.mipmap.star_normal);
						h4.comStar3.setImageResource(R.mipmap.star_normal);
						h4.comStar4.setImageResource(R.mipmap.star_normal);
						h4.comStar5.setImageResource(R.mipmap.star_normal);
						break;
					case 2:
						h4.comStar1.setImageResource(R.mipmap.star_select);
						h4.comStar2.setImageResource(R.mipmap.star_select);
						h4.comStar3.setImageResource(R.mipmap.star_normal);
						h4.comStar4.setImageResource(R.mipmap.star_normal);
						h4.comStar5.setImageResource(R.mipmap.star_normal);
						break;
					case 3:
						h4.comStar1.setImageResource(R.mipmap.star_select);
						h4.comStar2.setImageResource(R.mipmap.star_select);
						h4.comStar3.setImageResource(R.mipmap.star_select);
						h4.comStar4.setImageResource(R.mipmap.star_normal);
						h4.comStar5.setImageResource(R.mipmap.star_normal);
						break;
					case 4:
						h4.comStar1.setImageResource(R.mipmap.star_select);
						h4.comStar2.setImageResource(R.mipmap.star_select);
						h4.comStar3.setImageResource(R.mipmap.star_select);
						h4.comStar4.setImageResource(R.mipmap.star_select);
						h4.comStar5.setImageResource(R.mipmap.star_normal);
						break;
					case 5:
						h4.comStar1.setImageResource(R.mipmap.star_select);
						h4.comStar2.setImageResource(R.mipmap.star_select);
						h4.comStar3.setImageResource(R.mipmap.star_select);
						h4.comStar4.setImageResource(R.mipmap.star_select);
						h4.comStar5.setImageResource(R.mipmap.star_select);
						break;
				}
				break;
		}
		
		// Every row type gets the same click, whatever its status.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailAty.class);
				intent.putExtra("flag", "finishOrder");
				// The bean travels as an Intent extra, so FinishOrderBean has to be Serializable
				// or Parcelable for this call to compile.
				intent.putExtra("orderBean", bean);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Holders 0, 2, 3 and 4 look up the same ids in com_com, including the five stars, even where
	 * the row never sets them.
	 */
	class ViewHolder0 {
		TextView comSn;
		TextView comHos;
		TextView comName;
		TextView comPrice;
		ImageView comStar1;
		ImageView comStar2;
		ImageView comStar3;
		ImageView comStar4;
		ImageView comStar5;
		TextView comCommentContent;
		LinearLayout ll_order_comment;
		
		public ViewHolder0(View v) {
			comSn = (TextView) v.findViewById(R.id.com_com_sn);
			comHos = (TextView) v.findViewById(R.id.com_com_hos);
			comName = (TextView) v.findViewById(R.id.com_com_name);
			comPrice = (TextView) v.findViewById(R.id.com_com_price);
			comStar1 = (ImageView) v.findViewById(R.id.com_com_star1);
			comStar2 = (ImageView) v.findViewById(R.id.com_com_star2);
			comStar3 = (ImageView) v.findViewById(R.id.com_com_star3);
			comStar4 = (ImageView) v.findViewById(R.id.com_com_star4);
			comStar5 = (ImageView) v.findViewById(R.id.com_com_star5);
			comCommentContent = (TextView) v.findViewById(R.id.com_com_comment);
			ll_order_comment = (LinearLayout) v.findViewById(R.id.ll_order_comment);
		}
	}
	
	/**
	 * Looks up the four fields of the com_cancle layout; cancleDate is bound to the id
	 * com_cancle_data.
	 */
	class ViewHolder1 {
		TextView cancleSn;
		TextView cancleHos;
		TextView cancleName;
		TextView cancleDate;
		
		public ViewHolder1(View v) {
			cancleSn = (TextView) v.findViewById(R.id.com_cancle_sn);
			cancleHos = (TextView) v.findViewById(R.id.com_cancle_hos);
			cancleName = (TextView) v.findViewById(R.id.com_cancle_name);
			cancleDate = (TextView) v.findViewById(R.id.com_cancle_data);
		}
	}
	
	class ViewHolder2 {
		TextView comSn;
		TextView comHos;
		TextView comName;
		TextView comPrice;
		ImageView comStar1;
		ImageView comStar2;
		ImageView comStar3;
		ImageView comStar4;
		ImageView comStar5;
		TextView comCommentContent;
		LinearLayout ll_order_comment;
		
		public ViewHolder2(View v) {
			comSn = (TextView) v.findViewById(R.id.com_com_sn);
			comHos = (TextView) v.findViewById(R.id.com_com_hos);
			comName = (TextView) v.findViewById(R.id.com_com_name);
			comPrice = (TextView) v.findViewById(R.id.com_com_price);
			comStar1 = (ImageView) v.findViewById(R.id.com_com_star1);
			comStar2 = (ImageView) v.findViewById(R.id.com_com_star2);
			comStar3 = (ImageView) v.findViewById(R.id.com_com_star3);
			comStar4 = (ImageView) v.findViewById(R.id.com_com_star4);
			comStar5 = (ImageView) v.findViewById(R.id.com_com_star5);
			comCommentContent = (TextView) v.findViewById(R.id.com_com_comment);
			ll_order_comment = (LinearLayout) v.findViewById(R.id.ll_order_comment);
		}
	}
	
	class ViewHolder3 {
		TextView comSn;
		TextView comHos;
		TextView comName;
		TextView comPrice;
		ImageView comStar1;
		ImageView comStar2;
		ImageView comStar3;
		ImageView comStar4;
		ImageView comStar5;
		TextView comCommentContent;
		LinearLayout ll_order_comment;
		
		public ViewHolder3(View v) {
			comSn = (TextView) v.findViewById(R.id.com_com_sn);
			comHos = (TextView) v.findViewById(R.id.com_com_hos);
			comName = (TextView) v.findViewById(R.id.com_com_name);
			comPrice = (TextView) v.findViewById(R.id.com_com_price);
			comStar1 = (ImageView) v.findViewById(R.id.com_com_star1);
			comStar2 = (ImageView) v.findViewById(R.id.com_com_star2);
			comStar3 = (ImageView) v.findViewById(R.id.com_com_star3);
			comStar4 = (ImageView) v.findViewById(R.id.com_com_star4);
			comStar5 = (ImageView) v.findViewById(R.id.com_com_star5);
			comCommentContent = (TextView) v.findViewById(R.id.com_com_comment);
			ll_order_comment = (LinearLayout) v.findViewById(R.id.ll_order_comment);
		}
	}
	
	class ViewHolder4 {
		TextView comSn;
		TextView comHos;
		TextView comName;
		TextView comPrice;
		ImageView comStar1;
		ImageView comStar2;
		ImageView comStar3;
		ImageView comStar4;
		ImageView comStar5;
		TextView comCommentContent;
		LinearLayout ll_order_comment;
		
		public ViewHolder4(View v) {
			comSn = (TextView) v.findViewById(R.id.com_com_sn);
			comHos = (TextView) v.findViewById(R.id.com_com_hos);
			comName = (TextView) v.findViewById(R.id.com_com_name);
			comPrice = (TextView) v.findViewById(R.id.com_com_price);
			comStar1 = (ImageView) v.findViewById(R.id.com_com_star1);
			comStar2 = (ImageView) v.findViewById(R.id.com_com_star2);
			comStar3 = (ImageView) v.findViewById(R.id.com_com_star3);
			comStar4 = (ImageView) v.findViewById(R.id.com_com_star4);
			comStar5 = (ImageView) v.findViewById(R.id.com_com_star5);
			comCommentContent = (TextView) v.findViewById(R.id.com_com_comment);
			ll_order_comment = (LinearLayout) v.findViewById(R.id.ll_order_comment);
		}
	}
}
