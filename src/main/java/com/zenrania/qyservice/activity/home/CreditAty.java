/*
 * Shows the credit verification screen with real-name and ID-card fields, a photo image and an
 * apply button. initView binds the views and routes all three clicks to onClick, which acts only
 * on the back image by finishing; other ids hit the default branch and do nothing.
 */
package com.zenrania.qyservice.activity.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrania.qyservice.R;

/**
 * 信用认证
 */
public class CreditAty extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView back, selectPhoto;
	private EditText realname, idcard;
	private Button apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit);

		// Views are bound after setContentView because findViewById searches the inflated credit
		// layout.
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.credit_back);
		realname = (EditText) findViewById(R.id.credit_realname);
		idcard = (EditText) findViewById(R.id.credit_idcard);
		selectPhoto = (ImageView) findViewById(R.id.credit_photo);
		apply = (Button) findViewById(R.id.credit_apply);

		back.setOnClickListener(this);
		selectPhoto.setOnClickListener(this);
		apply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.credit_back:
			finish();
			break;
		default:
			break;
		}
	}
}
