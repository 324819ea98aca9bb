/*
 * Edits only the nickname. It reads the userkey, the current name and a LoginResponse from the
 * intent, pre-fills the field, and on save sets the bean's nickname and posts the whole bean as a
 * string to the update-user endpoint. The per-user preferences file is written, and the screen
 * closed, only after the server replies type "success".
 */
package com.zenrania.qyservice.activity.personal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.LoginResponse;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 姓名页面
 */
public class PeopleActivity extends Activity {
    private Button bt_save;
    private EditText et_name;
    private LoginResponse loginResponseBean;
    SharedPreferences sharedPreferences;
    private String userkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_name);
        initView();
        initData();
    }

    private void initData() {
        userkey = getIntent().getStringExtra("userkey");
        String name = getIntent().getStringExtra("name");
        // The preferences file is named by the userkey extra, not read from the "user"
        // preferences.
        sharedPreferences = getSharedPreferences(userkey, MODE_PRIVATE);
        loginResponseBean = (LoginResponse) getIntent().getSerializableExtra("loginResponse");
        et_name.setText(name);

    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.home_et_name);
        bt_save = (Button) findViewById(R.id.home_name_save);
        // The listener reads loginResponseBean only when pressed, after initData has filled it, so
        // initView may run first.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                UpdateUserNameTask updateUserNameTask = new UpdateUserNameTask();

                // The bean changes before the request is sent; if the server refuses, only the
                // preferences keep the old nickname.
                loginResponseBean.setNickname(name);
                String params = loginResponseBean.toString();
                updateUserNameTask.execute(Constants.URL_UPDATE_USER, params);
            }
        });
    }

    class UpdateUserNameTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the request body, in the order passed to execute.
            return HttpUtils.postResponseString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("PeopleActivity", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Non-JSON text or a missing "type" key lands in the catch and shows the generic
                // failure toast.
                if (jsonObject.getString("type").equals("success")) {
                    //服务端保存成功后再更新SharedPreferences
                    sharedPreferences.edit().putString("nickName", loginResponseBean.getNickname()).commit();
                    Toast.makeText(PeopleActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PeopleActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(PeopleActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
