/*
 * Second registration step: collects a password twice and submits it with the phone number and
 * message code taken from the intent extras "phone" and "code". Both fields show a length error
 * while shorter than 6 characters and close the keyboard at 13, and tapping the background closes
 * both keyboards. The complete button validates through ValidateUtils, then sends the MD5 digest
 * of the password by GET. A reply whose parsed RegisterResponse has a phone counts as success and
 * closes the screen.
 */
package com.zenrania.qyservice.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.RegisterResponse;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.util.KeyBoardUtils;
import com.zenrania.qyservice.util.MD5;
import com.zenrania.qyservice.util.ValidateUtils;

/**
 * 注册密码界面
 */
public class RegisterPasswordAty extends AppCompatActivity implements View.OnClickListener {
    private TextInputLayout password;//密码输入框
    private TextInputLayout repassword;//确认密码输入框
    private RelativeLayout relativeLayout;//整个大布局
    private Button complete;//完成按钮
    /**
     * Edit texts inside the two TextInputLayouts, taken once in initView and used by the watchers
     * and the click handler.
     */
    EditText passwordEdit;
    EditText repasswordEidt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_password);
        initView();
        initLogic();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.register2);
        password = (TextInputLayout) findViewById(R.id.register_password);
        repassword = (TextInputLayout) findViewById(R.id.register_repassword);
        complete = (Button) findViewById(R.id.register_complete);
        passwordEdit = password.getEditText();
        repasswordEidt = repassword.getEditText();
        relativeLayout.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    /**
     * 添加监听事件
     */
    private void initLogic() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The error is set on every change while the text is under 6 characters; for
                // example, typing the fifth character still shows it.
                if (charSequence.length() < 6) {
                    passwordEdit.setError("密码长度必须为6-13位");
                }
                // Checks equality with 13, so the keyboard closes when the thirteenth character is
                // entered.
                if (charSequence.length() == 13) {
                    KeyBoardUtils.closeKeybord(passwordEdit, RegisterPasswordAty.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        repasswordEidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same length rules as the first field, applied to the confirmation text.
                if (charSequence.length() < 6) {
                    repasswordEidt.setError("密码长度必须为6-13位");
                }
                if (charSequence.length() == 13) {
                    KeyBoardUtils.closeKeybord(repasswordEidt, RegisterPasswordAty.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The outer layout is clickable, so a tap outside the fields hides the keyboard for
            // both inputs.
            case R.id.register2:
                // 关闭密码软键盘
                KeyBoardUtils.closeKeybord(passwordEdit, RegisterPasswordAty.this);
                // 关闭确认密码软键盘
                KeyBoardUtils.closeKeybord(repasswordEidt, RegisterPasswordAty.this);
                break;
            case R.id.register_complete:
                // 密码验证
                String validateString = ValidateUtils.validatePassword(passwordEdit.getText().toString().trim(), repasswordEidt.getText().toString().trim());
                // validatePassword returns an empty string when the pair passes; any other string
                // is the message shown.
                if (!validateString.equals("")) {
                    Snackbar.make(repassword, validateString, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // URL_REGISTER is followed directly by &password, so it must already hold the
                // start of a query string; code and phone come from intent extras and are appended
                // as given.
                String url = Constants.URL_REGISTER +
                        "&password=" + MD5.getMessageDigest(passwordEdit.getText().toString().getBytes()) +
                        "&messageCode=" + getIntent().getStringExtra("code") +
                        "&phone=" + getIntent().getStringExtra("phone");
                PasswordAsyncTask passwordAsyncTask = new PasswordAsyncTask();
                passwordAsyncTask.execute(url);
                break;
        }
    }

    /**
     * 联网完成注册
     */
    class PasswordAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(RegisterPasswordAty.this, url);
        }

        @Override
        protected void onPostExecute(String s) {
            RegisterResponse response = JsonUtils.getResponseObject(s, RegisterResponse.class);
            // A null parse result or a reply without a phone counts as failure; the screen stays
            // open so the user can try again.
            if (response == null || response.getPhone() == null) {
                Toast.makeText(RegisterPasswordAty.this, getResources().getString(R.string.register_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegisterPasswordAty.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                // Success closes only this screen.
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
