/*
 * Signs a user in and stores the session locally. The submit click sends the username and an MD5
 * digest of the password by GET, and the reply is JSON with a type field and a content field. On
 * "error" the server's content text is shown. On "success" the content is parsed into
 * LoginResponse and the push registration id is bound to the username. Then userkey, userId, the
 * raw content and an optional image URL are written to the "user" preferences, and the screen
 * closes.
 */
package com.zenrania.qyservice.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.LoginResponse;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginAty extends AppCompatActivity implements View.OnClickListener {

    private TextInputLayout usernameTextInputLayout;
    private EditText username;
    private EditText password;
    private TextInputLayout passwordTextInputLayout;
    private Button submit;
    private TextView findpassword;
    private TextView createuser;
    private LoginResponse loginResponseBean;
    /**
     * Push registration id read from the "context" preferences, empty when none is stored;
     * bindUser sends it after a successful login.
     */
    private String registerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        registerId = this.getSharedPreferences("context", MODE_PRIVATE).getString("registrationId", "");
        initView();
    }

    /**
     * 初始化界面 设置点击事件
     */
    private void initView() {
        usernameTextInputLayout = (TextInputLayout) findViewById(R.id.login_username);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.login_password);
        submit = (Button) findViewById(R.id.login_submit);
        findpassword = (TextView) findViewById(R.id.login_findpassword);
        createuser = (TextView) findViewById(R.id.login_createuser);
        username = usernameTextInputLayout.getEditText();
        password = passwordTextInputLayout.getEditText();
        submit.setOnClickListener(this);
        findpassword.setOnClickListener(this);
        createuser.setOnClickListener(this);
    }

    /***
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
                // The login URL constant must already be ready for a query parameter, since
                // username= is appended straight to it.
                String paramUrl = Constants.URL_LOGIN + "username=" + username.getText().toString() + "&password=" + MD5.getMessageDigest(password.getText().toString().getBytes());
                loginAsyncTask.execute(paramUrl);
                break;
            case R.id.login_findpassword:
                break;
            case R.id.login_createuser:
                // finish runs before startActivity, so the login screen is not left on the back
                // stack under the register screen.
                finish();
                startActivity(new Intent(LoginAty.this, RegisterUsernameAty.class));
                break;
        }
    }

    private void bindUser(String username) {
        // Starts with ?, so URL_BIND_REGID_USER itself carries no query.
        String param = "?username=" + username + "&registerId=" + registerId;
        BindUserTask bindUserTask = new BindUserTask();
        bindUserTask.execute(Constants.URL_BIND_REGID_USER + param);
    }

    /**
     * 绑定后台推送别名
     */
    class BindUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String response = HttpUtils.getResponseString(LoginAty.this, url);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The bind reply is not inspected.
            super.onPostExecute(s);
        }


    }


    class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(LoginAty.this, url);
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            try {
                JSONObject jsonObject = new JSONObject(content);
                // A missing type key throws JSONException, caught below as a login failure; a type
                // other than error or success does nothing.
                String type = jsonObject.getString("type");
                if (type != null && (!type.equals(""))) {
                    if (type.equals("error")) {
                        Toast.makeText(LoginAty.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("success")) {
                        loginResponseBean = JsonUtils.getResponseObject(jsonObject.getString("content"), LoginResponse.class);
                        Toast.makeText(LoginAty.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // Binding uses the text still in the username field, not a value from the
                        // reply.
                        bindUser(username.getText().toString());
                        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        String image = loginResponseBean.getImgUrl();
                        // imgUrl is written only when non-empty, so a previously stored image
                        // survives a login that returns none.
                        if (image != null && (!image.equals("")))
                            editor.putString("imgUrl", image);
                        editor.putString("userkey", loginResponseBean.getUserKey());
                        Log.i("LoginAty", "image:" + image);
                        editor.putString("loginResponse", jsonObject.getString("content"));
                        // orderFragmentFlag is set to true on every successful login.
                        editor.putBoolean("orderFragmentFlag", true);
                        editor.putString("userId", loginResponseBean.getId());
                        // commit writes synchronously, so the values are stored before this screen
                        // finishes.
                        editor.commit();
                        finish();
                    }
                }
            } catch (JSONException e) {
                // Invalid JSON, including an empty reply, lands here and shows a failure toast.
                e.printStackTrace();
                Toast.makeText(LoginAty.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }


    }

}
