/*
 * Lets the user choose their common hospitals and saves that choice. On start it reads HosLoalBean
 * rows from LocalHosDao. If there are none, it fetches all hospitals by GET, then the user's
 * common hospitals by POST. It marks each hospital with the string flag "true" or "false" by
 * matching ids, stores every row locally and shows the rows through HosAdapter. Saving posts the
 * userkey, userId and the ids selected in the adapter, updates the local flags on a non-empty
 * reply and then closes the screen.
 */
package com.zenrania.qyservice.activity.home;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.adapter.HosAdapter;
import com.zenrania.qyservice.bean.hospital.HosLoalBean;
import com.zenrania.qyservice.bean.hospital.HospitalBean;
import com.zenrania.qyservice.bean.hospital.HospitalResponse;
import com.zenrania.qyservice.db.LocalHosDao;
import com.zenrania.qyservice.db.LocalHosDaoImpl;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 医院设置  hos_list.xml
 */
public class HosListAty extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView save;
    private ListView listView;
    private String userkey;
    /**
     * Every hospital from the server. HosTask fills it and CommenHosTask reads it, and
     * CommenHosTask is only started after it is set.
     */
    private List<HospitalBean> allHosBeanList;
    private List<HospitalBean> commenHosBeanList;
    private HosAdapter hosAdapter;
    /**
     * Rows shown in the list: read from the local database, or built by CommenHosTask from the two
     * server lists when the database is empty.
     */
    private List<HosLoalBean> hospitalBeanList;
    /**
     * Ids the user ticked, taken at save time; AddCommentTask reads the same set after the request
     * returns.
     */
    private Set<String> idList;
    private LocalHosDao hospitalDao;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_list);
        initView();
        initData();
    }

    /**
     * 初始化界面布局
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.hos_back);
        save = (TextView) findViewById(R.id.hos_save);
        listView = (ListView) findViewById(R.id.hos_lv);
        back.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Both values default to an empty string when nothing is stored, and are then sent as such
        // in the request bodies.
        userkey = preferences.getString("userkey", "");
        userId = preferences.getString("userId", "");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hos_back:
                finish();
                break;
            case R.id.hos_save:
                AddCommentTask saveTask = new AddCommentTask();
                idList = hosAdapter.getSelectIdList();
                // With ids 3 and 7 selected this becomes
                // userkey=k&userId=u&hospitalId=3&hospitalId=7, one repeated hospitalId pair per
                // id.
                String param = "userkey="+userkey+"&userId="+userId;
                StringBuffer buffer = new StringBuffer();
                if(idList!=null||idList.size()>0){
                    for (String id : idList) {
                        buffer.append("&hospitalId="+id);
                    }
                    param = param+buffer.toString();
                }
                saveTask.execute(Constants.URL_ADD_COMMENT_HOS,param);
                break;
        }
    }
    // 初始化数据，得到数据库医院列表
    private void initData() {
        hospitalDao = new LocalHosDaoImpl(this);
        hospitalBeanList = hospitalDao.query();
        // 如果数据库名称列表没有数据，那么联网得到数据，并保存到数据库
        if (hospitalBeanList == null || hospitalBeanList.size() <= 0) {
            // The two network tasks run in sequence: HosTask starts CommenHosTask from its own
            // onPostExecute, so the adapter is only built after both replies arrive.
            HosTask hosTask = new HosTask();
            hosTask.execute(Constants.URL_HOSPITAL + "?serviceOpen=true");
        } else {
            hosAdapter = new HosAdapter(this, hospitalBeanList);
            listView.setAdapter(hosAdapter);
            // The save listener is attached only once the adapter exists, because onClick reads
            // the selection from hosAdapter.
            save.setOnClickListener(this);
        }
    }

    /**
     * hospital_id是hosBean集合中是否存在该hosBea元素
     */
    private boolean isContainer(List<HospitalBean> beanList, HospitalBean hospitalBean) {
        // Linear scan comparing ids with equals, so two distinct objects with the same id match;
        // for example a list with ids 3 and 7 checked against a bean with id 7 returns true at the
        // second element. A null bean, a null list or an empty list gives false.
        boolean flag = false;
        if (hospitalBean == null || beanList == null || beanList.size() <= 0) {
            return flag;
        }
        Iterator<HospitalBean> iterator = beanList.iterator();
        while (iterator.hasNext()) {
            HospitalBean bean = iterator.next();
            if (bean.getId().equals(hospitalBean.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获得所有医院
     */
    class HosTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(HosListAty.this, url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("XXX", s);
            // 得到所有医院数据
            HospitalResponse hospitalResponse = JsonUtils.getResponseObject(s, HospitalResponse.class);
            // A null parse result or missing content stops here, so CommenHosTask is never started
            // and the list stays empty.
            if (hospitalResponse == null || hospitalResponse.getContent() == null) {
                return;
            }
            allHosBeanList = hospitalResponse.getContent();
            CommenHosTask commenHosTask = new CommenHosTask();
            // Common hospitals are fetched by POST with only the userkey as the body.
            commenHosTask.execute(Constants.URL_COMMENT_HOS, "userkey=" + userkey);
        }
    }

    /**
     * 获得常用医院
     */
    class CommenHosTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.postResponseString(url, strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("HosLitAty", s);
            // The merge branch runs only for a non-empty, parseable reply; an empty string, "[]"
            // or an unparseable body falls to the else branch, where every row gets flag "false".
            if (!(s.equals("") || s.equals("[]")) && JsonUtils.getResponseObject(s) != null) {
                commenHosBeanList = JsonUtils.getResponseObject(s);
                // 如果传过来的数据不存在列表中，状态保存为false
                hospitalBeanList = new ArrayList<HosLoalBean>();
                for (HospitalBean hosBean : allHosBeanList) {
                    HosLoalBean hosLoalBean = new HosLoalBean();
                    hosLoalBean.setId(hosBean.getId());
                    hosLoalBean.setName(hosBean.getName());
                    // 如果id存在于常用医院中，那么设置flag=true
                    if (isContainer(commenHosBeanList, hosBean)) {
                        hosLoalBean.setFlag("true");
                    } else {
                        hosLoalBean.setFlag("false");
                    }
                    hospitalBeanList.add(hosLoalBean);
                    // 数据保存到数据库
                    hospitalDao.insert(hosLoalBean);
                }
                // Each row was also inserted into the database, so the next time this screen opens
                // it reads them back instead of going to the network.
                hosAdapter = new HosAdapter(HosListAty.this, hospitalBeanList);
                listView.setAdapter(hosAdapter);
                save.setOnClickListener(HosListAty.this);
            } else {
                hospitalBeanList = new ArrayList<HosLoalBean>();
                for (HospitalBean hosBean : allHosBeanList) {
                    HosLoalBean hosLoalBean = new HosLoalBean();
                    hosLoalBean.setId(hosBean.getId());
                    hosLoalBean.setName(hosBean.getName());
                    hosLoalBean.setFlag("false");
                    hospitalBeanList.add(hosLoalBean);
                    // 数据保存到数据库
                    hospitalDao.insert(hosLoalBean);
                }
                hosAdapter = new HosAdapter(HosListAty.this, hospitalBeanList);
                listView.setAdapter(hosAdapter);
                save.setOnClickListener(HosListAty.this);
            }
        }
    }


    class AddCommentTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String param = strings[1];
            return HttpUtils.postResponseString(url,param);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(!s.equals("")){
                //保存成功
                Toast.makeText(HosListAty.this, "保存成功", Toast.LENGTH_SHORT).show();
                // Local flags change only when the server returned a non-empty body; the bulk
                // updateAll runs before the per-id update calls, so the selected ids are written
                // last.
                hospitalDao.updateAll();
                for(String id : idList){
                    hospitalDao.update(id);
                }
            }
            // The screen closes whether the save succeeded or not.
            finish();
        }
    }
}
