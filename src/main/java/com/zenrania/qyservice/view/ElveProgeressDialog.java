/*
 * Dialog built from the progress_dialog layout that shows the given drawable resource above the
 * given message.
 */
package com.zenrania.qyservice.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrania.qyservice.R;

/**
 * 加载中对话框：图片加提示文字
 */
public class ElveProgeressDialog extends Dialog {

	public ElveProgeressDialog(Context context, String message, int drawable) {
		super(context);
		// This must come before the lookups below, because findViewById searches the content set
		// here.
		setContentView(R.layout.progress_dialog);
		((ImageView) findViewById(R.id.progress_dialog_iv)).setImageResource(drawable);
		((TextView) findViewById(R.id.progress_dialog_tv)).setText(message);
	}
}
