/*
 * Shows the user's profile and lets each part be changed. initData lays non-empty cached values
 * from the per-user preferences over the LoginResponse extra, and loads the avatar from the URL
 * kept in the "user" preferences. Nickname, real name, gender and phone are edited in
 * ModifyUserinfo, started with request code 100. A result code of 100 brings back the updated
 * bean, which is merged with the cache again and redisplayed. An avatar goes from camera or
 * gallery to a crop activity, then is written to external storage and uploaded by UploadTask; the
 * returned URL is saved and UpdateUserTask posts the whole bean to the update-user endpoint.
 */
package com.zenrania.qyservice.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.bean.LoginResponse;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.UploadUtil;
import com.zenrania.qyservice.view.CircleImageView;
import com.zenrania.qyservice.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class PersonalDetailAty extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private LinearLayout imageLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout realnameLayout;
    private LinearLayout genderLayout;
    private LinearLayout phoneLayout;
    private CircleImageView circleImageView;
    private TextView nickname;
    private TextView realname;
    private TextView gender;
    private TextView phone;
    private TextView age;
    /**
     * Shared by the text editors and the upload flow; replaced by the copy ModifyUserinfo returns.
     */
    private LoginResponse loginResponse;
    /**
     * Rebuilt on each avatar tap; itemsOnClick dismisses it.
     */
    private SelectPicPopupWindow menuWindow;
    private File tempFile;
    /**
     * Per-user file named by the stored userkey; ModifyUserinfo and PeopleActivity write it only
     * after a server success.
     */
    private SharedPreferences sharedPreferences;
    private String userkey;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_detail);
        initView();
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.personal_detail_back);
        imageLayout = (LinearLayout) findViewById(R.id.personal_detail_imagell);
        nicknameLayout = (LinearLayout) findViewById(R.id.personal_detail_nicknamell);
        realnameLayout = (LinearLayout) findViewById(R.id.personal_detail_realnamell);
        genderLayout = (LinearLayout) findViewById(R.id.personal_detail_genderll);
        phoneLayout = (LinearLayout) findViewById(R.id.personal_detail_phonell);

        circleImageView = (CircleImageView) findViewById(R.id.personal_detail_image);
        nickname = (TextView) findViewById(R.id.personal_detail_nickname);
        realname = (TextView) findViewById(R.id.personal_detail_realname);
        gender = (TextView) findViewById(R.id.personal_detail_gender);
        phone = (TextView) findViewById(R.id.personal_detail_phone);

        back.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        realnameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    private void initData() {
        loginResponse = (LoginResponse) getIntent().getSerializableExtra("loginResponseBean");
        SharedPreferences sharedPreferences2 = getSharedPreferences("user", MODE_PRIVATE);
        userkey = sharedPreferences2.getString("userkey", "");
        // The "user" file holds the key and the avatar URL, while the per-user file holds the
        // editable profile values.
        sharedPreferences = getSharedPreferences(userkey, MODE_PRIVATE);

        if (sharedPreferences != null) {
            String nickName = sharedPreferences.getString("nickName", "");
            String name = sharedPreferences.getString("realName", "");
            String phone = sharedPreferences.getString("phone", "");
            // An empty string means the value was never cached, so the bean's value is kept; for
            // example, a cached nickName "abc" replaces the bean's nickname.
            if (!nickName.equals("")) {
                loginResponse.setNickname(nickName);
            }
            if (!name.equals("")) {
                loginResponse.setName(name);
            }
            if (!phone.equals("")) {
                loginResponse.setPhone(phone);
            }
        }

        // UploadTask writes this URL after each successful upload, so the newest avatar appears on
        // the next launch.
        imgUrl = sharedPreferences2.getString("imgUrl", "");
        if (imgUrl == null || imgUrl.equals("")) {
            circleImageView.setImageResource(R.mipmap.image_default);
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, circleImageView);
        }

        // Only the nickname gets a placeholder when null; name and phone are set as they are.
        if (loginResponse.getNickname() == null) {
            nickname.setText("未设置");
        } else {
            nickname.setText(loginResponse.getNickname());
        }
        realname.setText(loginResponse.getName());
        phone.setText(loginResponse.getPhone());

    }

    /**
     * The current displayed text goes along as "title" so the editor opens pre-filled; the request
     * code 100 is not checked on return, only the result code is.
     */
    private void modifyInfo(String flag,String title){
        Intent intent = new Intent(this, ModifyUserinfo.class);
        intent.putExtra("loginBean", loginResponse);
        intent.putExtra("flag", flag);
        intent.putExtra("title", title);

        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_detail_back:
                finish();
                break;
            case R.id.personal_detail_imagell:
                // The popup is anchored at the bottom centre of personal_container; itemsOnClick
                // handles its two rows.
                menuWindow = new SelectPicPopupWindow(PersonalDetailAty.this, itemsOnClick);
                menuWindow.showAtLocation(findViewById(R.id.personal_container), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.personal_detail_nicknamell:
                modifyInfo("nickname",nickname.getText().toString());
                break;
            case R.id.personal_detail_realnamell:
                modifyInfo("realname",realname.getText().toString());
                break;
            case R.id.personal_detail_genderll:
                modifyInfo("gender",gender.getText().toString());
                break;
            case R.id.personal_detail_phonell:
                modifyInfo("phone",phone.getText().toString());
                break;
        }

    }
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissed before the switch, so any tapped row, known or not, closes the popup.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.view_camero_rl_takephoto:
                    try {
                        // 调用相机拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (hasSdcard()) {
                            // With storage mounted, the camera writes the full photo to head.jpg
                            // in the external storage root; the camera-result branch rebuilds this
                            // same path.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.view_camero_rl_selectphoto:
                    try {
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_PICK);

                        // If no app handles the pick, ActivityNotFoundException is caught and
                        // nothing happens.
                        startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);

                    } catch (ActivityNotFoundException e) {

                    }
                    break;
                default:
                    break;
            }

        }

    };



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the camera branch, resultCode is not checked here; only the returned data decides
        // whether cropping starts.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if(data!=null&&data.toString().length()>15){
                Uri uri = data.getData();
                startPhotoZoom(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) { // 如果拍了照
            // Storage is checked again because it may have been unmounted while the camera was
            // open.
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(PersonalDetailAty.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) { // 从剪切图片返回的数据
            try {

                // The crop result may arrive as a content Uri or, because startPhotoZoom sets
                // return-data, as a "data" bitmap extra; both paths show, save and upload the
                // image.
                Uri mImageCaptureUri = data.getData();
                if (mImageCaptureUri != null) {
                    Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
                    if (image != null) {
                        circleImageView.setImageBitmap(image);
                        // CUT_PHOTO_FILE_NAME starts with "/", so plain concatenation gives the
                        // same cuthead.jpg that UploadTask builds with CUT_PHOTO_FILE_NAME01.
                        String tmpDir = Environment.getExternalStorageDirectory() + CUT_PHOTO_FILE_NAME;
                        writeBitmapToSD(tmpDir, image, true);
                        // The write above finishes synchronously, so the upload reads a complete
                        // file.
                        new UploadTask().execute();
                    }
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap image = extras.getParcelable("data");
                        if (image != null) {
                            circleImageView.setImageBitmap(image);

                            String tmpDir = Environment.getExternalStorageDirectory() + CUT_PHOTO_FILE_NAME;
                            writeBitmapToSD(tmpDir, image, true);
                            new UploadTask().execute();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here, including null data, ends with the read-failure toast.
                e.printStackTrace();
                Toast.makeText(PersonalDetailAty.this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }

        }else if(resultCode==100){
            // ModifyUserinfo has already committed its preference before returning, so the cached
            // values laid over the bean match what was sent.
            loginResponse = (LoginResponse) data.getSerializableExtra("backInfo");

            String nickName = sharedPreferences.getString("nickName", "");
            String name = sharedPreferences.getString("realName", "");
            String phone1 = sharedPreferences.getString("phone", "");
            if (!nickName.equals("")) {
                loginResponse.setNickname(nickName);
            }
            if (!name.equals("")) {
                loginResponse.setName(name);
            }
            if (!phone1.equals("")) {
                loginResponse.setPhone(phone1);
            }
            // Unlike initData, there is no placeholder here for a null nickname.
            nickname.setText(loginResponse.getNickname());
            realname.setText(loginResponse.getName());
            phone.setText(loginResponse.getPhone());
        }

    }

    public void startPhotoZoom(Uri uri) {
        // The crop is square (aspect 4:4) with a 250×250 output, and return-data asks for the
        // bitmap in the "data" extra read by the PHOTO_REQUEST_CUT branch.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG"); // 返回格式
        intent.putExtra("noFaceDetection", true); // 关闭人脸识别

        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when storage is not mounted, the file is missing or decoding fails.
     */
    public static Bitmap getBitmapFromSD(File file) {
        Bitmap bit = null;
        try {
            if (!isCanUseSD() || !file.exists()) {
                return bit;
            }
            bit = getBitmap(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }

    public static Bitmap getBitmap(File file) {
        Bitmap bit = null;
        try {
            // decodeFile returns null rather than throwing when the file cannot be decoded.
            bit = BitmapFactory.decodeFile(file.getPath());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bit;
    }

    public static void writeBitmapToSD(String filePath, Bitmap bmp, boolean override) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Returns without writing if storage is not mounted; the caller still starts the
            // upload.
            if (!isCanUseSD()) {
                return;
            }
            // Parent directories are created only when the file is missing and override is true;
            // otherwise FileOutputStream creates the file itself.
            if (!file.exists() && override) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                    file.createNewFile();
                }
            }
            fos = new FileOutputStream(filePath);
            // Quality 100 is ignored for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when compress throws; errors on
            // close are ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean isCanUseSD() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* 请求识别码 */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * Request codes 1 to 3 route camera, gallery and crop results in onActivityResult;
     * ModifyUserinfo results are told apart by result code 100 instead.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    private static final String PHOTO_FILE_NAME = "head.jpg";
    private static final String CUT_PHOTO_FILE_NAME = "/cuthead.jpg";
    /**
     * Same file as CUT_PHOTO_FILE_NAME, but written without the slash for the File(parent, child)
     * form.
     */
    private static final String CUT_PHOTO_FILE_NAME01 = "cuthead.jpg";
    /**
     * Ignores its params and always uploads cuthead.jpg from the external storage root.
     */
    class UploadTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... params) {

            String response = UploadUtil.uploadFile(new File(Environment.getExternalStorageDirectory(),CUT_PHOTO_FILE_NAME01),Constants.URL_UPLOAD_FILE);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A "state" of "SUCCESS" means the upload worked. The returned "url" is shown at
                // once, stored as imgUrl in the "user" file, set on the bean, and then the whole
                // bean is posted.
                String state = jsonObject.getString("state");
                if (state.equals("SUCCESS")) {
                    Log.i("PersonnaDetailAty","上传成功");
                    ImageLoader.getInstance().displayImage(jsonObject.getString("url"),circleImageView);
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    sharedPreferences.edit().putString("imgUrl",jsonObject.getString("url")).commit();
                    loginResponse.setImgUrl(jsonObject.getString("url"));
                    Log.i("PersonalDetailAty",jsonObject.getString("url"));
                    String params = loginResponse.toString();
                    Log.i("PersonalDetailAty",params);
                    UpdateUserTask updateUserTask = new UpdateUserTask();
                    updateUserTask.execute(Constants.URL_UPDATE_USER, params);
                } else {
                    Toast.makeText(PersonalDetailAty.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing key or non-JSON reply lands here with the same failure toast as a
                // refused upload.
                e.printStackTrace();
                Toast.makeText(PersonalDetailAty.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //上传头像之后，更新用户头像信息
    class UpdateUserTask extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postResponseString(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            // The reply is not acted on; UploadTask has already updated the avatar and its cached
            // URL.
            super.onPostExecute(s);
            if (!s.equals("")) {

            }
        }
    }
}
