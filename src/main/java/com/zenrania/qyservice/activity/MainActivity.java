/*
 * Hosts a two-tab bottom navigation, home and orders, in a FragmentTabHost that uses custom
 * inflated indicator views. onCreate registers with EventBus, then builds the tab views, the tab
 * host and the icon animators. onTabChanged restyles the indicators and mirrors the selected index
 * into Constants.CURRENT_TAB. Other code can switch tabs by posting an Integer on EventBus. Back
 * must be pressed twice within two seconds to exit, and a Snackbar links to wireless settings when
 * there is no network at start.
 */
package com.zenrania.qyservice.activity;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.home.HomeFragment;
import com.zenrania.qyservice.activity.order.OrderFragment;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.NetworkHelper;

import de.greenrobot.event.EventBus;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {
	/**
	 * Tags given to newTabSpec; onTabChanged matches these same constants to tell which tab is now
	 * shown.
	 */
	public static final String HOMESPEC = "homespec"; // 第一个Tab
	public static final String OrderSPEC = "orderspec"; // 第二个Tab

	private FragmentTabHost fragmentTabHost;

	private ImageView homeIv, orderIv;
	private TextView homeTv, orderTv;
	private View homeTabView, orderTabView;

	/**
	 * Duration in milliseconds of the flip played on the newly selected tab icon.
	 */
	private long animTime = 500;
	private ObjectAnimator homeAnimator, orderAnimator;

	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Unregistered in onDestroy, so onEventMainThread receives tab requests only while the
		// activity exists.
		EventBus.getDefault().register(this);

		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// initTabView must run first, because initFragmentTabHost and initAnimator both use the
		// views it creates.
		initTabView();
		initFragmentTabHost();
		initAnimator();
		checkNetWork();
	}

	/**
	 * 初始化底部TabView
	 */
	private void initTabView() {
		homeTabView = View.inflate(this, R.layout.home_tab, null);
		orderTabView = View.inflate(this, R.layout.order_tab, null);

		homeIv = (ImageView) homeTabView.findViewById(R.id.home_tab_iv);
		orderIv = (ImageView) orderTabView.findViewById(R.id.order_tab_iv);
		homeTv = (TextView) homeTabView.findViewById(R.id.home_tab_tv);
		orderTv = (TextView) orderTabView.findViewById(R.id.order_tab_tv);
	}

	/**
	 * 实例化FragmentTabHost
	 */
	private void initFragmentTabHost() {
		// setup must come before addTab; each tab's fragment is placed into R.id.realtabcontent.
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec(HOMESPEC).setIndicator(homeTabView),
				HomeFragment.class, null);
		fragmentTabHost.addTab(
				fragmentTabHost.newTabSpec(OrderSPEC).setIndicator(orderTabView),
				OrderFragment.class, null);

		fragmentTabHost.setOnTabChangedListener(this);
		// 设置初始页面
		fragmentTabHost.setCurrentTab(0);
	}

	@Override
	public void onTabChanged(String tabId) {
		// An unknown tag falls to default and changes nothing.
		switch (tabId) {
		case HOMESPEC:
			// Replays the full turn, then swaps selected state and text colour so only the chosen
			// tab looks active.
			homeAnimator.start();

			homeIv.setSelected(true);
			orderIv.setSelected(false);
			homeTv.setTextColor(getResources().getColor(R.color.primary_color));
			orderTv.setTextColor(getResources().getColor(R.color.c444));

			// Shared global index: 0 for home and 1 for orders, matching the addTab order.
			Constants.CURRENT_TAB = 0;
			break;
		case OrderSPEC:
			orderAnimator.start();

			homeIv.setSelected(false);
			orderIv.setSelected(true);
			homeTv.setTextColor(getResources().getColor(R.color.c444));
			orderTv.setTextColor(getResources().getColor(R.color.primary_color));

			Constants.CURRENT_TAB = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化动画
	 */
	private void initAnimator() {
		// Home turns around the X axis and orders around the Y axis, each a full turn over
		// animTime.
		homeAnimator = ObjectAnimator.ofFloat(homeIv, "rotationX", 0, 360)
				.setDuration(animTime);
		orderAnimator = ObjectAnimator.ofFloat(orderIv, "rotationY", 0, 360)
				.setDuration(animTime);
	}

	/**
	 * 检测网络，未连接网络则弹出提示
	 */
	private void checkNetWork() {
		if (!NetworkHelper.isNetWorkConnect(MainActivity.this)) {
			// homeTabView is only used to find a parent to show the bar in.
			final Snackbar snackbar = Snackbar.make(homeTabView,
					getResources().getString(R.string.netWorkFail), Snackbar.LENGTH_LONG);
			snackbar.setAction(
					getResources().getString(R.string.setNetWork),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							// Above API 10 the public wireless settings action is used; older
							// versions target the Settings WirelessSettings component directly.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
								intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction(Intent.ACTION_VIEW);
							}
							startActivity(intent);
						}
					}).show();
		}
	}

	/**
	 * EventBus接收切换tab请求
	 */
	public void onEventMainThread(Integer position) {
		// The posted Integer is a tab index in addTab order, applied on the main thread.
		fragmentTabHost.setCurrentTab(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Reports whether the key was consumed.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Presses at 10000 and 11500 ms are 1500 apart, not over 2000, so the second one
			// finishes; at 10000 then 12500 the prompt shows again and firstTime resets.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;
				flag = true;
				break;
			}
			// After finishing, control falls into default, so the superclass also handles the key
			// and its result is returned.
			finish();
			// falls through to the default handling
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}
}
