/*
 * Wraps a full-width, focusable PopupWindow inflated from select_pic_popup. The caller's single
 * listener gets clicks on both the take-photo row and the choose-photo row, so it must tell them
 * apart by the clicked view. The cancel row closes the window itself and never reaches the caller.
 * The wrapper exposes only showing and dismissing.
 */
package com.zenrania.qyservice.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenrania.qyservice.R;

/**
 * 头像来源选择：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow {
	private final PopupWindow popupWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View view = View.inflate(context, R.layout.select_pic_popup, null);
		// The same listener serves both rows, so its onClick must check the clicked view's id.
		view.findViewById(R.id.view_camero_rl_takephoto).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.view_camero_rl_selectphoto).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.view_camero_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The last argument makes the popup focusable, so it takes key and touch focus from the
		// activity while it is shown.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A semi-transparent black background behind the menu.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
