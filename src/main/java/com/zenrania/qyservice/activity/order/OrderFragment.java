/*
 * Shows the signed-in user's orders in two tabbed lists, one for unfinished orders and one for
 * finished orders, and fills each list from its own HTTP POST that carries the stored user key.
 * First creation, pull-to-refresh and a return to the screen while a shared preference flag is set
 * all go through initOrderList, which starts both background tasks. Each task's onPostExecute sets
 * its own done flag and calls close, so the spinner and loading dialog are hidden only when both
 * flags are set. The unfinished-order reply also adds to a local order-state table any order
 * number it does not yet hold. Pull-to-refresh works only while the visible list is scrolled to
 * its first row.
 */
package com.zenrania.qyservice.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.login.LoginAty;
import com.zenrania.qyservice.adapter.FinishOrderAdapter;
import com.zenrania.qyservice.adapter.UnFinishOrderAdapter;
import com.zenrania.qyservice.bean.order.FinishOrderBean;
import com.zenrania.qyservice.bean.order.FinishOrderRes;
import com.zenrania.qyservice.bean.order.OrderStateBean;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;
import com.zenrania.qyservice.bean.order.UnFinishOrderRes;
import com.zenrania.qyservice.db.OrderStateDao;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.view.ElveProgeressDialog;
import com.zenrania.qyservice.view.MySwipeRefreshLayout;

import java.util.List;

public class OrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private View view;
    private ImageView search;
    private TabLayout tabLayout;
    private ListView completeLv;
    private ListView uncompleteLv;
    private MySwipeRefreshLayout refreshLayout;
    private FinishOrderAdapter foAdapter;
    private UnFinishOrderAdapter unfoAdapter;
    private List<UnFinishOrderBean> unFinishObList;
    private List<FinishOrderBean> finishObList;
    private ElveProgeressDialog dialog;
    /**
     * Read from the "user" preferences; an empty value means no one is logged in, and
     * initOrderList then skips both requests.
     */
    private String userkey;
    //未完成订单时间是否继续
    private boolean isTime;
    /**
     * Each done flag is set by its matching task when the reply arrives and cleared by onRefresh;
     * close needs both to be true.
     */
    private boolean isUncomFlag;
    private boolean isComFlag;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order, container, false);
        // initView must run before initData, because initData uses the refresh layout and the
        // lists that initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        isTime = true;
        search = (ImageView) view.findViewById(R.id.order_search);
        tabLayout = (TabLayout) view.findViewById(R.id.order_tablayout);
        completeLv = (ListView) view.findViewById(R.id.order_complete_lv);
        uncompleteLv = (ListView) view.findViewById(R.id.order_uncomplete_lv);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.order_refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        // Both lists share one scroll listener, so onScroll turns refresh on or off for whichever
        // list is scrolling.
        completeLv.setOnScrollListener(this);
        uncompleteLv.setOnScrollListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Shown by initOrderList and dismissed by close after both replies are in.
        dialog = new ElveProgeressDialog(getActivity(), "正在加载...", R.drawable.progressdialog_elves);

    }

    private void initData() {
        // The unfinished tab is added first, so the refresh layout starts out bound to that list;
        // the tab listener rebinds it on each switch.
        refreshLayout.setViewGroup(uncompleteLv);
        // The default is an empty string, which initOrderList treats the same as a logged-out
        // user.
        userkey = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userkey", "");
        initTab();
        initOrderList();
    }

    private void initOrderList() {
        // Both requests need a non-empty key; without one, the refresh spinner is stopped and a
        // snackbar offers to open the login screen.
        if (userkey != null && !userkey.equals("")) {
            dialog.show();
            // The two tasks run independently, and their replies can arrive in either order; close
            // handles both orders.
            FinishOrderTask finishOrderTask = new FinishOrderTask();
            finishOrderTask.execute(Constants.URL_ORDER_COMPLETE
                    , "userkey=" + userkey);
            UnFinishOrderTask unfoTast = new UnFinishOrderTask();
            unfoTast.execute(Constants.URL_ORDER_UNCOMPLETE
                    , "userkey=" + userkey);
        } else {
            refreshLayout.setRefreshing(false);
            Snackbar.make(completeLv, "请先登录", Snackbar.LENGTH_SHORT)
                    .setAction("登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginAty.class));
                        }
                    }).show();
        }
    }

    private void initTab() {
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.order_uncom_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.order_com_title)));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.primary_color));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their displayed text against the two string resources, so
                // the two labels must stay different.
                if (tab.getText().equals(getResources().getString(R.string.order_uncom_title))) {
                    refreshLayout.setViewGroup(uncompleteLv);
                    uncompleteLv.setVisibility(View.VISIBLE);
                    completeLv.setVisibility(View.INVISIBLE);

                } else if (tab.getText().equals(getResources().getString(R.string.order_com_title))) {
                    refreshLayout.setViewGroup(completeLv);
                    completeLv.setVisibility(View.VISIBLE);
                    uncompleteLv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing both flags makes close wait for both new replies before it stops the spinner.
        isComFlag = false;
        isUncomFlag = false;
        initOrderList();
    }

    private void close() {
        // Example: if the finished reply comes first, it sets isComFlag, but nothing closes until
        // the unfinished reply sets isUncomFlag.
        if (isComFlag && isUncomFlag) {
            refreshLayout.setRefreshing(false);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class FinishOrderTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0], params[1]);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("FindOrder", s);
            // The flag is set and close is called before the body is checked, so a failed or empty
            // reply still counts as done.
            isComFlag = true;
            close();
            // An empty string from HttpUtils means no usable reply, and the list keeps its current
            // adapter.
            if (!s.equals("")) {
                FinishOrderRes finishOrderRes = JsonUtils.getResponseObject(s, FinishOrderRes.class);
                // A parse result or content list that is null also leaves the list unchanged.
                if (finishOrderRes != null && finishOrderRes.getContent() != null) {
                    finishObList = finishOrderRes.getContent();
                    foAdapter = new FinishOrderAdapter(getActivity(), finishObList);
                    completeLv.setAdapter(foAdapter);
                }
            }
        }
    }

    class UnFinishOrderTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isUncomFlag = true;
            close();
            if (!s.equals("")) {
                UnFinishOrderRes unFinishOrderRes = JsonUtils.getResponseObject(s, UnFinishOrderRes.class);
                if (unFinishOrderRes != null && unFinishOrderRes.getContent() != null) {
                    unFinishObList = unFinishOrderRes.getContent();
                    // The adapter receives the value isTime has at this moment; onResume sets it
                    // back to true before any reload.
                    unfoAdapter = new UnFinishOrderAdapter(getActivity(), unFinishObList, isTime);
                    uncompleteLv.setAdapter(unfoAdapter);
                    //将从远端得到的订单号写入数据库，判断订单状态是否已存在
                    OrderStateDao stateDao = new OrderStateDaoImpl(getActivity());
                    // The known order numbers are read once, and each remote order whose number is
                    // not among them gets a new state row.
                    List<String> snList = stateDao.findOrderSn();
                    for (UnFinishOrderBean bean : unFinishObList) {
                        if (!isExist(snList, bean.getSn())) {
                            OrderStateBean stateBean = new OrderStateBean();
                            stateBean.setSn(bean.getSn());
                            // serviceStarted maps to unFinish and pendingStartService maps to
                            // unStart; any other status inserts a row with no state, which
                            // ServerTimerAty later treats as having no record.
                            switch (bean.getStatus()) {
                                case "serviceStarted":
                                    stateBean.setState("unFinish");
                                    break;
                                case "pendingStartService":
                                    stateBean.setState("unStart");
                                    break;
                            }
                            stateDao.insert(stateBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search of the stored numbers; it calls equals on sn, so a null sn throws a
     * NullPointerException.
     */
    private boolean isExist(List<String> snList, String sn) {
        for (String s : snList) {
            if (sn.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // ServerTimerAty sets this flag after a start confirmation or a finished service; the
        // lists reload only when it is set, and it is then cleared so the reload happens once.
        boolean orderFragmentFlag = sharedPreferences.getBoolean("orderFragmentFlag", false);
        userkey = sharedPreferences.getString("userkey", "");
        // Turns timing back on, so an unfinished-order adapter built after returning gets true.
        isTime = true;
        if (userkey != null && !userkey.equals("")) {
            if (orderFragmentFlag) {
                initOrderList();
                sharedPreferences.edit().putBoolean("orderFragmentFlag", false).commit();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Refresh is allowed only when the first row is at the top, so swiping down inside a
        // scrolled list scrolls it instead of refreshing.
        if (firstVisibleItem == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        // Timing is marked off when the fragment stops; onResume turns it back on.
        isTime = false;
        uncompleteLv.setAdapter(unfoAdapter);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isTime = false;
        uncompleteLv.setAdapter(unfoAdapter);
        super.onDestroy();
    }
}
