/*
 * Runs the home screen: it shows the signed-in user's profile figures, sends taps to other screens
 * and lets the user replace their avatar. onResume reloads the session from the "user" preferences
 * (userkey, imgUrl and the stored loginResponse JSON) and fills the views; an empty userkey means
 * signed out and blocks most taps. An avatar change goes through the camera or gallery, then a
 * crop activity, writes the cropped bitmap to external storage, uploads it in UploadTask and, on
 * success, stores the returned URL and sends the updated profile through UpdateUserTask. A
 * receiver registered in onCreateView and unregistered in onDestroyView refreshes the new-order
 * badge from the "message" preferences.
 */
package com.zenrania.qyservice.activity.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrania.qyservice.R;
import com.zenrania.qyservice.activity.login.LoginAty;
import com.zenrania.qyservice.activity.order.UngetAty;
import com.zenrania.qyservice.activity.personal.PeopleActivity;
import com.zenrania.qyservice.activity.personal.PersonalDetailAty;
import com.zenrania.qyservice.bean.LoginResponse;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.util.SharepreferenceHelper;
import com.zenrania.qyservice.util.UploadUtil;
import com.zenrania.qyservice.view.CircleImageView;
import com.zenrania.qyservice.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Photo source popup, built anew on each avatar tap; itemsOnClick dismisses it before acting
	 * on the chosen row.
	 */
	private SelectPicPopupWindow menuWindow;

	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 1;

	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;

	/* 用来申明拍照返回的图片名称 */
	private static final String PHOTO_FILE_NAME = "head.jpg";

	/* 用来申明裁剪好的图片名称 */
	private static final String CUT_PHOTO_FILE_NAME = "/cuthead.jpg";
	/**
	 * Same file as CUT_PHOTO_FILE_NAME but without the slash, for the File(parent, child) form
	 * used in UploadTask; the two must name the same file or the upload reads something other than
	 * what onActivityResult wrote.
	 */
	private static final String CUT_PHOTO_FILE_NAME01 = "cuthead.jpg";
	/**
	 * Empty string means signed out; loaded in onResume, re-read by the exit button and blanked by
	 * clearInfo, and every guarded tap checks it.
	 */
	private String userkey;
	private TextView totalAccount, serverTime, score, goodRate;
	private View view;
	private CircleImageView circleImageView;
	private LinearLayout peopleLayout, hosLayout, orderLayout, serverLayout,
			creditLayout;
	private SharedPreferences messagespf;
	/**
	 * Unseen-order count mirrored from the "ordercount" key of the "message" preferences.
	 */
	private int newOrder;
	private TextView orderNotice;
	private Button exitBt;
	/**
	 * Parsed from the stored loginResponse JSON in onResume; handed to the detail screens and,
	 * after an avatar upload, updated with the new URL and sent to the server.
	 */
	private LoginResponse loginResponseBean;
	private String imgUrl;
	private RefreshOrderNoticeReceiver receiver;
	private File tempFile;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home, container, false);
		// The receiver is registered on the host activity here and unregistered in onDestroyView,
		// so each view creation is paired with exactly one unregister.
		receiver = new RefreshOrderNoticeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshOrderNotice");
		getActivity().registerReceiver(receiver, filter);
		initView(view);
		return view;
	}

	private void initView(View view) {
		circleImageView = (CircleImageView) view.findViewById(R.id.home_image);
		totalAccount = (TextView) view.findViewById(R.id.home_price_value);
		serverTime = (TextView) view.findViewById(R.id.home_times);
		score = (TextView) view.findViewById(R.id.home_score);
		goodRate = (TextView) view.findViewById(R.id.home_goodrate);
		peopleLayout = (LinearLayout) view.findViewById(R.id.home_people);
		hosLayout = (LinearLayout) view.findViewById(R.id.home_hos);
		orderLayout = (LinearLayout) view.findViewById(R.id.home_order);
		serverLayout = (LinearLayout) view.findViewById(R.id.home_serverorder);
		creditLayout = (LinearLayout) view.findViewById(R.id.home_credit);
		orderNotice = (TextView) view.findViewById(R.id.home_order_count);
		exitBt = (Button) view.findViewById(R.id.home_exit);

		peopleLayout.setOnClickListener(this);
		hosLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		serverLayout.setOnClickListener(this);
		creditLayout.setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		exitBt.setOnClickListener(this);
		// The account label is clickable because it also serves as the "log in or register" prompt
		// when signed out.
		totalAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Most cases show the "please log in first" snackbar while userkey is empty; the credit
		// entry opens without that check.
		switch (v.getId()) {
		case R.id.home_image:
			if (userkey.equals("")) {
				Snackbar.make(hosLayout, "请先登录", Snackbar.LENGTH_SHORT).show();
			} else {
				menuWindow = new SelectPicPopupWindow(getActivity(),
						itemsOnClick);
				menuWindow.showAtLocation(getActivity().findViewById(
						R.id.home_sc), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.home_price_value:
			// The label text serves as the signed-out flag, since onResume and clearInfo both set
			// exactly this text when no user is stored.
			if (totalAccount.getText().toString().equals("登录或注册")) {
				startActivity(new Intent(getActivity(), LoginAty.class));
			} else {
				Intent intent = new Intent(getActivity(), PeopleActivity.class);
				intent.putExtra("userkey", userkey);
				intent.putExtra("name", totalAccount.getText().toString());
				intent.putExtra("loginResponse", loginResponseBean);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.home_people:
			if (userkey.equals("")) {
				Snackbar.make(hosLayout, "请先登录", Snackbar.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(),
						PersonalDetailAty.class);
				intent.putExtra("loginResponseBean", loginResponseBean);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.home_hos:
			if (userkey.equals("")) {
				Snackbar.make(hosLayout, "请先登录", Snackbar.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(getActivity(), HosListAty.class));
			}
			break;
		case R.id.home_order:
			if (userkey.equals("")) {
				Snackbar.make(hosLayout, "请先登录", Snackbar.LENGTH_SHORT).show();
			} else {
				// The persisted counter is zeroed as well as the field, so onResume does not show
				// the badge again when the user returns from the order list.
				newOrder = 0;
				messagespf.edit().putInt("ordercount", 0).commit();
				orderNotice.setVisibility(View.INVISIBLE);
				startActivity(new Intent(getActivity(), UngetAty.class));
			}
			break;
		case R.id.home_serverorder:
			if (userkey.equals("")) {
				Snackbar.make(hosLayout, "请先登录", Snackbar.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(getActivity(), UnserverAty.class));
			}
			break;
		case R.id.home_credit:
			startActivity(new Intent(getActivity(), CreditAty.class));
			break;
		case R.id.home_exit:
			// Re-reads the stored key instead of trusting the field, so the button acts on the
			// session actually saved in preferences.
			userkey = getActivity().getSharedPreferences("user",
					getActivity().MODE_PRIVATE).getString("userkey", "");
			if (userkey == null || userkey.equals("")) {
				startActivity(new Intent(getActivity(), LoginAty.class));
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("退出登录");
				builder.setMessage("您确定退出登录吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearInfo();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		default:
			break;
		}

	}

	/**
	 * Signs out locally by clearing the "user" preferences through the helper, blanking userkey so
	 * the guarded taps prompt for login, and resetting the figures, labels and avatar to their
	 * signed-out look.
	 */
	private void clearInfo() {
		SharepreferenceHelper helper = new SharepreferenceHelper();
		helper.releasePreference(getActivity(), "user");
		userkey = "";

		serverTime.setText("0");
		score.setText("0");
		goodRate.setText("0");
		exitBt.setText("登录");
		totalAccount.setText("登录或注册");
		circleImageView.setImageResource(R.mipmap.image_default);

	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences spf = getActivity().getSharedPreferences("user",
				getActivity().MODE_PRIVATE);
		imgUrl = spf.getString("imgUrl", "");
		userkey = spf.getString("userkey", "");
		SharedPreferences spUserKey = getActivity().getSharedPreferences(
				userkey, getActivity().MODE_PRIVATE);
		String responseString = spf.getString("loginResponse", "");
		String nickName = spUserKey.getString("nickName", "");
		// Parsed even when signed out, but dereferenced only in the signed-in branch below.
		loginResponseBean = JsonUtils.getResponseObject(responseString,
				LoginResponse.class);
		if (userkey.equals("")) {
			totalAccount.setText("登录或注册");
			totalAccount.setTextSize(18);
			totalAccount.setOnClickListener(this);
			exitBt.setText("登录");
		} else {
			exitBt.setText("退出登录");
			if (imgUrl != null && !imgUrl.equals("")) {
				ImageLoader.getInstance().displayImage(imgUrl, circleImageView);
			} else {
				circleImageView.setImageResource(R.mipmap.image_default);
			}

			// Display name order: nickname, replaced by the per-user stored nickName when that is
			// non-empty, then name, then username; e.g. nickname "Lily" with stored nickName "Li"
			// shows "Li", and with stored "" shows "Lily".
			if (loginResponseBean.getNickname() != null
					&& !loginResponseBean.getNickname().equals("")) {
				if (!nickName.equals("")) {
					totalAccount.setText(nickName);
				} else {
					totalAccount.setText(loginResponseBean.getNickname());
				}

			} else if (loginResponseBean.getName() != null
					&& !loginResponseBean.getName().equals("")) {
				totalAccount.setText(loginResponseBean.getName());
			} else {
				totalAccount.setText(loginResponseBean.getUsername());
			}

			serverTime.setText(loginResponseBean.getServiceCount());
			score.setText(loginResponseBean.getPoint());
			goodRate.setText(loginResponseBean.getServerRate());
		}
		messagespf = getActivity().getSharedPreferences("message",
				getActivity().MODE_PRIVATE);
		newOrder = messagespf.getInt("ordercount", 0);

		// The badge is shown only for a nonzero count while signed in.
		if (newOrder != 0 && !userkey.equals("")) {
			orderNotice.setVisibility(View.VISIBLE);
			orderNotice.setText("" + newOrder);
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissed before the camera or gallery activity is started.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.view_camero_rl_takephoto:
				try {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// With storage mounted the camera writes the full image to head.jpg in the
					// storage root, the same path the PHOTO_REQUEST_CAMERA branch of
					// onActivityResult reads back; otherwise that branch only shows the "no
					// storage card" toast.
					if (hasSdcard()) {
						openCameraIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME)));
					}
					startActivityForResult(openCameraIntent,
							PHOTO_REQUEST_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.view_camero_rl_selectphoto:
				try {
					// Picks any image; the returned Intent's data URI is passed on to
					// startPhotoZoom.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				} catch (ActivityNotFoundException anf) {
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				if (data.toString().length() > 15) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);

				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {

			// The crop result is taken from a content URI in the Intent when there is one, and
			// otherwise from the "data" bitmap extra requested by return-data; either way it is
			// shown, saved to cuthead.jpg and then uploaded.
			try {
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					Bitmap image = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(),
							mImageCaptureUri);
					if (image != null) {
						circleImageView.setImageBitmap(image);
						// writeBitmapToSD finishes synchronously, so the file exists before
						// UploadTask opens it on its background thread.
						writeBitmapToSD(Environment
								.getExternalStorageDirectory()
								+ CUT_PHOTO_FILE_NAME, image, true);
						UploadTask task = new UploadTask();
						task.execute();
					}

				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");
						if (image != null) {
							circleImageView.setImageBitmap(image);
							writeBitmapToSD(Environment
									.getExternalStorageDirectory()
									+ CUT_PHOTO_FILE_NAME, image, true);
							UploadTask task = new UploadTask();
							task.execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square crop scaled to 250x250; its result comes back
		// under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		// This is why the crop result may carry the bitmap in extras under "data" instead of a
		// URI.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * True only for MEDIA_MOUNTED; storage mounted read-only counts as unavailable.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when storage is not mounted, the file is absent, or decoding fails.
	 */
	public static Bitmap getBitmapFromSD(File file) {
		Bitmap bitmap = null;
		try {
			if (isCanUseSD()) {
				if (file.exists()) {
					bitmap = getBitmap(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap getBitmap(File file) {
		Bitmap resizeBmp = null;
		try {
			// BitmapFactory.decodeFile returns null for a file it cannot decode.
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	/**
	 * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless;
	 * nothing is written when storage is not mounted, and all errors are printed and swallowed.
	 */
	public static void writeBitmapToSD(String fileName, Bitmap bitmap,
			boolean isCreateAgain) {
		FileOutputStream out = null;
		try {
			File file = new File(fileName);
			if (isCanUseSD()) {
				if (!file.exists()) {
					if (isCreateAgain) {
						File parentDir = file.getParentFile();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
							file.createNewFile();
						}
					}
				}
				// FileOutputStream creates the file itself if absent, provided its parent
				// directory exists.
				out = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					// Closed in finally so the stream is released even when compress throws.
					out.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 判断是否可以正常使用sd卡
	 * 
	 * @return true可以使用 false不可以使用
	 */
	public static boolean isCanUseSD() {
		// Like hasSdcard, but any exception while reading the state yields false.
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uploads cuthead.jpg to URL_UPLOAD_FILE off the main thread and ignores its params;
	 * onPostExecute runs on the UI thread and expects a JSON reply with "state" and, for
	 * "SUCCESS", "url".
	 */
	class UploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			File file = new File(Environment.getExternalStorageDirectory(),
					CUT_PHOTO_FILE_NAME01);
			String json = UploadUtil
					.uploadFile(
							file,
							Constants.URL_UPLOAD_FILE);
			return json;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				// A null or non-JSON reply throws here and ends in the "upload failed" toast from
				// the catch block.
				JSONObject object = new JSONObject(s);
				String resp = object.getString("state");
				if (resp.equals("SUCCESS")) {
					Log.i("HomeFragmentServer", "上传成功");
					ImageLoader.getInstance().displayImage(
							object.getString("url"), circleImageView);
					SharedPreferences spPreferences = circleImageView.getContext()
							.getSharedPreferences("user",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = spPreferences.edit();
					// Saving the URL under imgUrl lets the next onResume load the new avatar.
					ed.putString("imgUrl", object.getString("url"));
					ed.commit();

					// The updated bean's toString() text is sent with URL_UPDATE_USER so the
					// server-side profile carries the new avatar URL.
					loginResponseBean.setImgUrl(object.getString("url"));
					Log.i("HomeFragment", object.getString("url"));
					String json = loginResponseBean.toString();
					Log.i("HomeFragment",json);
					UpdateUserTask updateUserTask = new UpdateUserTask();
							updateUserTask
									.execute(Constants.URL_UPDATE_USER,
											json);
				} else {
					Toast.makeText(circleImageView.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(circleImageView.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * params[0] is the URL and params[1] the payload given by UploadTask; the reply is only
	 * logged, and only when non-empty.
	 */
	class UpdateUserTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = HttpUtils.postResponseString(params[0], params[1]);
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (!s.equals("")) {
				Log.i("HomeFragement", s);
			}
		}
	}

	/**
	 * On "refreshOrderNotice" broadcasts it re-reads the stored order count while a user is signed
	 * in and shows the badge for any nonzero value.
	 */
	class RefreshOrderNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshOrderNotice")) {
				if (!userkey.equals("")) {
					messagespf = getActivity().getSharedPreferences("message",
							getActivity().MODE_PRIVATE);
					newOrder = messagespf.getInt("ordercount", 0);
					if (newOrder != 0) {
						orderNotice.setVisibility(View.VISIBLE);
						orderNotice.setText("" + newOrder);
					}
				}

			}
		}
	}

}
