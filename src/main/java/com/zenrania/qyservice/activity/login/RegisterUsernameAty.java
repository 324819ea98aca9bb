/*
 * Runs the first step of phone-number registration, where the user enters a phone number and an
 * SMS code and three AsyncTasks talk to the server. When the number field changes focus holding a
 * valid 11-digit number, ValidePhoneTask checks whether it is taken, and the get-code button is
 * shown only when it is free; that button starts CodeAsyncTask to request a code. The next-step
 * button checks both fields locally, then PhoneCodeTask verifies the code on the server and, on a
 * "true" reply, passes phone and code to RegisterPasswordAty. The get-code button's visibility
 * carries the outcome of the last number check.
 */
package com.zenrania.qyservice.activity.login;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.KeyBoardUtils;
import com.zenrania.qyservice.util.ValidateUtils;

public class RegisterUsernameAty extends AppCompatActivity implements View.OnClickListener {


    private RelativeLayout relativeLayout;
    private TextInputLayout username;
    private TextInputLayout validecode;
    private Button nextStep;
    private TextView orLogin;
    private EditText usernameEdit;
    private EditText validecodeEdit;

    private Button getCode;
    /**
     * Written only in ValidePhoneTask.onPostExecute and read only there, right after it is set.
     */
    private boolean phoneFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_username);
        // initView must run first, because initLogic attaches listeners to usernameEdit and
        // validecodeEdit, which initView takes from the TextInputLayouts.
        initView();
        initLogic();
    }

    private void initView() {
        relativeLayout = findViewById(R.id.register1);
        username = findViewById(R.id.register_username);
        getCode = findViewById(R.id.register_getcode);
        validecode = findViewById(R.id.register_validecode);
        nextStep = findViewById(R.id.register_nextstep);
        orLogin = findViewById(R.id.register_orlogin);
        usernameEdit = username.getEditText();
        validecodeEdit = validecode.getEditText();
        // The root layout takes clicks so that a tap outside the fields closes the keyboard (see
        // onClick).
        relativeLayout.setOnClickListener(this);
        getCode.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        orLogin.setOnClickListener(this);
    }

    private void initLogic() {
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error clears only at exactly 11 characters; at 10 or 12 the error shows and
                // the get-code button is hidden, so a number that changes after a successful check
                // cannot still request a code.
                if (s.length() == 11 ) {
                    KeyBoardUtils.closeKeybord(usernameEdit, RegisterUsernameAty.this);
                    username.setError(null);


                    if (ValidateUtils.validatePhone(usernameEdit.getText().toString().trim())){

                    }
                } else {
                    getCode.setVisibility(View.INVISIBLE);
                    username.setError("手机号码必须为11位");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validecodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same pattern for the code: exactly 6 characters closes the keyboard and clears
                // the error, while 5 or 7 shows the error.
                if (charSequence.length() == 6) {
                    KeyBoardUtils.closeKeybord(validecodeEdit, RegisterUsernameAty.this);
                    validecode.setError(null);
                } else {
                    validecode.setError("验证码必须为6位");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Ask the server whether the phone number is still free once the field loses or gains focus
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus flag b is ignored, so this runs both on gaining and on losing focus;
                // each run with a valid number starts a new request, and any other value hides the
                // get-code button at once.
                if (usernameEdit.getText().toString().trim().length() == 11){
                    if (ValidateUtils.validatePhone(usernameEdit.getText().toString().trim())){
                        ValidePhoneTask validePhoneTask = new ValidePhoneTask();
                        // The trimmed number is appended directly to the URL constant; the reply
                        // is handled on the UI thread in ValidePhoneTask.onPostExecute.
                        validePhoneTask.execute(Constants.URL_ISPHONE + usernameEdit.getText().toString().trim());
                    } else {
                        getCode.setVisibility(View.INVISIBLE);
                    }
                } else {
                    getCode.setVisibility(View.INVISIBLE);
                }
            }
        });



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register1:
                KeyBoardUtils.closeKeybord(usernameEdit, RegisterUsernameAty.this);
                KeyBoardUtils.closeKeybord(validecodeEdit, RegisterUsernameAty.this);
                break;
            case R.id.register_getcode:
                CodeAsyncTask codeAsyncTask = new CodeAsyncTask();
                // Here the field text is appended as typed, without trim.
                codeAsyncTask.execute(Constants.URL_CODE + usernameEdit.getText());
                break;
            case R.id.register_nextstep:
                String error = ValidateUtils.validateUsernameAndCode(usernameEdit.getText().toString().trim(), validecodeEdit.getText().toString().trim());
                // validateUsernameAndCode returns an empty string when both values pass; any other
                // string is the message shown.
                if (!error.equals("")) {
                    Snackbar.make(username, error, Snackbar.LENGTH_SHORT).show();
                } else {
                    PhoneCodeTask task = new PhoneCodeTask();
                    // The query is built by plain concatenation: code 123456 and phone 12345678901
                    // give the suffix messageCode=123456&phone=12345678901.
                    task.execute(Constants.URL_VALIDE_CODE + "messageCode=" + validecodeEdit.getText().toString() + "&phone=" + usernameEdit.getText().toString());
                }
                break;
            case R.id.register_orlogin:
                startActivity(new Intent(this, LoginAty.class));
                // finish removes this screen, so pressing back on the login screen does not return
                // here.
                finish();
                break;
        }
    }

    /**
     * Sends phone and code to the server; its reply decides whether registration moves on to the
     * password step.
     */
    class PhoneCodeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(RegisterUsernameAty.this, url);
        }

        @Override
        protected void onPostExecute(String b) {
            super.onPostExecute(b);
            // Boolean.valueOf is true only for "true" in any letter case; any other reply,
            // including null or an empty string, is treated as a wrong code.
            boolean flag = Boolean.valueOf(b);
            if (flag) {
                Intent intent = new Intent(RegisterUsernameAty.this, RegisterPasswordAty.class);
                // Phone and code are read again from the fields at this point, not taken from the
                // request URL.
                intent.putExtra("phone", usernameEdit.getText().toString());
                intent.putExtra("code", validecodeEdit.getText().toString());
                startActivity(intent);
                finish();
            } else {
                Snackbar.make(nextStep, "验证码错误", Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    class ValidePhoneTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(RegisterUsernameAty.this, url);
        }

        @Override
        protected void onPostExecute(String b) {
            super.onPostExecute(b);
            // The server answers "true" when the phone number is already registered; only "false"
            // frees it
            try {
                phoneFlag = "false".equals(b);
            } catch (Exception e){
                phoneFlag = false;
            }

            // Any reply other than "false", such as an empty string, ends up here and is shown as
            // a taken number.
            if (!phoneFlag){
                username.setError("手机号码被注册");
                getCode.setVisibility(View.INVISIBLE);
            } else {
                username.setError(null);
                getCode.setVisibility(View.VISIBLE);
            }
        }
    }

    class CodeAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            return HttpUtils.getResponseString(RegisterUsernameAty.this, url);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {
                // The reply must parse as an integer: 0 or above, e.g. "0" or "1", counts as sent,
                // a negative such as "-1" as failed, and non-numeric text goes to the catch.
                int re = Integer.valueOf(res);
                if (re>=0){
                    Toast.makeText(RegisterUsernameAty.this, "发送成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(RegisterUsernameAty.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // an empty answer is a failed request; any other text is the server's refusal
                Toast.makeText(RegisterUsernameAty.this, res.equals("") ? "发送失败" : "手机号码被注册", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


}
