/*
 * Lists hospitals with a tap-to-toggle selection mark and keeps a set of selected ids in step with
 * each bean's flag string. The constructor seeds the set from beans flagged "true". Each tap on a
 * row's image flips that bean's flag, swaps the image and adds or removes the id. getSelectIdList
 * hands out the live set, so callers see taps made after they fetched it.
 */
package com.zenrania.qyservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.hospital.HosLoalBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HosAdapter extends BaseAdapter {
	
	private List<HosLoalBean> hospitalBeanList;
	private Set<String> selectIdList;
	private Context context;
	
	public HosAdapter(Context context, List<HosLoalBean> hospitalBeanList) {
		this.context = context;
		this.hospitalBeanList = hospitalBeanList;
		selectIdList = new HashSet<>();
		for (HosLoalBean loalBean : hospitalBeanList) {
			// getFlag must not be null, and only the exact string "true" counts as selected. Beans
			// that share an id add it once, and deselecting any one of them removes it for all.
			if (loalBean.getFlag().equals("true")) {
				selectIdList.add(loalBean.getId());
			}
		}
	}
	
	public Set<String> getSelectIdList() {
		return selectIdList;
	}
	
	@Override
	public int getCount() {
		return hospitalBeanList.size();
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		view = View.inflate(context, R.layout.hos_list_item, null);
		TextView hosname = (TextView) view.findViewById(R.id.hos_list_item_hos);
		ImageView select = (ImageView) view.findViewById(R.id.hos_list_item_iv);
		hosname.setText(hospitalBeanList.get(i).getName());
		// The mark is drawn again from the bean's flag on every bind, so a row shown again
		// reflects earlier taps.
		if (hospitalBeanList.get(i).getFlag().equals("true")) {
			select.setImageResource(R.mipmap.hos_selected);
		} else {
			select.setImageResource(R.mipmap.hos_noselect);
		}
		select.setOnClickListener(new MyListener(i, select));
		return view;
	}
	
	class MyListener implements View.OnClickListener {
		
		private int position;
		private ImageView imageView;
		
		public MyListener(int position, ImageView imageView) {
			this.position = position;
			this.imageView = imageView;
		}
		
		@Override
		public void onClick(View view) {
			// Reads the bean at the position captured when the row was bound, so the list must
			// still hold that bean there when the tap arrives.
			if (hospitalBeanList.get(position).getFlag().equals("true")) {
				imageView.setImageResource(R.mipmap.hos_noselect);
				hospitalBeanList.get(position).setFlag("false");
				selectIdList.remove(hospitalBeanList.get(position).getId());
			} else {
				imageView.setImageResource(R.mipmap.hos_selected);
				hospitalBeanList.get(position).setFlag("true");
				selectIdList.add(hospitalBeanList.get(position).getId());
			}
		}
	}
}
