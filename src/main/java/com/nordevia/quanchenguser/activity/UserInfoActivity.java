/*
 * Lets the signed-in user view and edit a profile: nickname, sex, birthday and avatar. onCreate
 * binds views, prepares a temp image folder on external storage and fetches the current profile
 * through NetUtils, whose reply fills the fields via updata. An avatar change runs popup choice, a
 * runtime permission check, camera or gallery, and a system crop into temp_logo.png. A worker
 * thread then compresses the image and posts to mHandler, which uploads it. Saving sends the
 * nickname, the sexid code and the birthday text; server codes 301 or 112 on any request send the
 * user to LoginActivity, and temp images are deleted when the screen closes.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.FileUtils;
import com.nordevia.quanchenguser.Utils.ImageUtil;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.popupwindow.PicturePopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Request codes 1 to 3 tag startActivityForResult calls and are matched in onActivityResult;
	 * PHOTO_REQUEST_CUT is also the message what that mHandler reacts to.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/**
	 * Permission request codes passed to requestPermissions and matched in
	 * onRequestPermissionsResult; they also tell getPersimmions which action to run once the
	 * permissions are held.
	 */
	private final int CAMERA_REQUEST = 127;
	private final int WRITE_EXTERNAL_STORAGE_REQUEST = 128;
	private TextView titlename;
	private CircleImageView circleImageView;
	private ImageView goback;
	private TextView userinfo_editlogo;
	private EditText userinfo_name;
	private TextView userinfo_sex;
	private TextView userinfo_birthday;
	private Button userinfo_save;
	/**
	 * The camera writes its full photo to take_uri; logo_uri is where the crop activity writes the
	 * 500x500 result, whichever source was used.
	 */
	private Uri take_uri, logo_uri;
	private File fpath;
	/**
	 * The worker thread writes logopath and mHandler reads it after the message arrives, so
	 * sending the message orders the write before the read.
	 */
	private String logourl, logopath;// 上传头像
	private Bitmap bm;
	private PicturePopupWindow picturePopupWindow;
	/**
	 * Holds the server sex code: "1" is shown as 男, "0" as 女, and it stays empty until loaded or
	 * toggled; submit sends this code, not the label.
	 */
	private String sexid = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Views must be bound first because initData and initListener dereference them.
		findView();
		initData();
		initListener();
		requestData();
	}

	@Override
	public void finish() {
		// Called here and in onDestroy, so the temp images are removed whether the screen closes
		// by finish or is torn down by the system.
		DeleteFiles();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		DeleteFiles();
		super.onDestroy();
	}

	private void findView() {
		goback = (ImageView) findViewById(R.id.goback);
		titlename = (TextView) findViewById(R.id.titlename);
		circleImageView = (CircleImageView) findViewById(R.id.userinfo_logo);
		userinfo_editlogo = (TextView) findViewById(R.id.userinfo_editlogo);
		userinfo_name = (EditText) findViewById(R.id.userinfo_name);
		userinfo_sex = (TextView) findViewById(R.id.userinfo_sex);
		userinfo_birthday = (TextView) findViewById(R.id.userinfo_birthday);
		userinfo_save = (Button) findViewById(R.id.userinfo_save);
	}

	private void initData() {
		titlename.setText("修改资料");
		// This folder under external storage is shared by the camera output, the crop output and
		// the compressed upload file.
		fpath = getDir("1qiao/imageloader/Cache/user");
		take_uri = Uri.fromFile(new File(fpath + "/temp.png"));
		logo_uri = Uri.fromFile(new File(fpath + "/temp_logo.png"));
	}

	private void initListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.goback:
					finish();
					break;
				case R.id.userinfo_logo:
				case R.id.userinfo_editlogo:
					picturePopupWindow = new PicturePopupWindow(
							UserInfoActivity.this, itemsOnClick);
					picturePopupWindow.showAtLocation(
							(View) findViewById(R.id.lastlinear),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				case R.id.userinfo_sex:
					// A tap cycles the code: "1" becomes "0" (女), "0" becomes "1" (男), and an
					// unset or unknown value starts at "0".
					if ("1".equals(sexid)) {
						sexid = "0";
						userinfo_sex.setText("女");
					} else if ("0".equals(sexid)) {
						sexid = "1";
						userinfo_sex.setText("男");
					} else {
						sexid = "0";
						userinfo_sex.setText("女");
					}
					break;
				case R.id.userinfo_birthday:
					// Passes the shown text so the picker opens on the current birthday; an empty
					// or malformed text makes it open on today.
					showDatePickerDialog(userinfo_birthday.getText().toString());
					break;
				case R.id.userinfo_save:
					submit();
					break;
				}
			}
		};

		goback.setOnClickListener(onClickListener);
		userinfo_editlogo.setOnClickListener(onClickListener);
		circleImageView.setOnClickListener(onClickListener);
		userinfo_save.setOnClickListener(onClickListener);
		userinfo_sex.setOnClickListener(onClickListener);
		userinfo_birthday.setOnClickListener(onClickListener);
	}

	private void requestData() {
		GetUserInfo();
	}

	private void submit() {
		// validate
		String name = userinfo_name.getText().toString().trim();
		// Checks run on the trimmed text, so input that is only whitespace counts as empty. The
		// sex check fails only when the label is blank, which happens when the loaded code was
		// neither "1" nor "0" and the user never tapped it.
		if ("".equals(name)) {
			Toast.makeText(UserInfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String sex = userinfo_sex.getText().toString().trim();
		if ("".equals(sex)) {
			Toast.makeText(UserInfoActivity.this, "请选择性别", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String birthday = userinfo_birthday.getText().toString().trim();
		if ("".equals(birthday)) {
			Toast.makeText(UserInfoActivity.this, "请选择出生年月",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Sends sexid rather than the label text, and the birthday as displayed, for example
		// 1990-5-3.
		SaveUserInfo(name, sexid, birthday);
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so returning from login does not land on a stale profile.
		finish();
	}

	// 获取的用户数据
	private void updata(JSONObject obj) throws JSONException {
		// The avatar path from the response is joined to a fixed image host and a fixed suffix.
		// getString throws JSONException if a key is missing, which aborts the rest of the
		// fill-in.
		String url = "http://for-img.cdn.example/"
				+ obj.getString("avatar") + "@1e_1c_0o_0l_200h_200w_90q.src";
		if (url != null) {
			LoadingImage.LoadSingleImage(url, circleImageView);
		}

		String name = obj.getString("nickname");
		userinfo_name.setText(name);
		sexid = obj.getString("sex");
		String sex = "";
		// Any code other than "1" or "0" leaves the label blank while sexid keeps the raw value.
		if ("1".equals(sexid)) {
			sex = "男";
		} else if ("0".equals(sexid)) {
			sex = "女";
		}
		userinfo_sex.setText(sex);

		String ticktime = obj.getString("date_birth");
		// A birthday of "0" from the server means unset and is shown as an empty field, so submit
		// will demand a date.
		if ("0".equals(ticktime)) {
			userinfo_birthday.setText("");
		} else {
			userinfo_birthday.setText(ticktime);
		}
	}

	// 获取当前用户信息
	private void GetUserInfo() {
		// 查看网络是否可用
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(UserInfoActivity.this,
					getResources().getString(R.string.networktital),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 开始申请网络
		NetUtils.RequestNetWorking("user_info/get_datum", null,
				new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject jsonobj) throws Exception {
						int code = jsonobj.getInt("code");
						if (jsonobj.getBoolean("success")) {
							// Only a success with code 1 fills the form; a success with any other
							// code leaves the fields untouched.
							if (code == 1) {
								updata(jsonobj.getJSONObject("data"));
							}
						} else {
							// 301 and 112 are the codes this screen treats as needing a new login;
							// other failures are ignored silently.
							if (code == 301 || code == 112) {
								gotoLogin();
							}
						}
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						Toast.makeText(UserInfoActivity.this,
								getResources().getString(R.string.networktital),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed before routing, so the camera or gallery opens over the plain
			// screen.
			picturePopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				getPersimmions(CAMERA_REQUEST);
				break;
			case R.id.btn_pick_photo:
				getPersimmions(WRITE_EXTERNAL_STORAGE_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	private void take_camera() {
		// 调用系统的照相功能
		Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
		// With EXTRA_OUTPUT set, the camera saves to take_uri and returns a null Intent, which
		// onActivityResult relies on.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, take_uri);
		startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
	}

	// 从相册中选择
	private void take_picture() {
		Intent getAlbum = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Android6.0申请权限
	 * 
	 * @param requestCode
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void getPersimmions(int requestCode) {

		// 不低于 23 ，需要动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 返回未获得的权限 进行申请
			ArrayList<String> permissions = new ArrayList<String>();
			// The camera needs CAMERA plus WRITE_EXTERNAL_STORAGE; the gallery needs only the
			// latter. Any missing ones are requested under the same code, and the callback then
			// starts the action; if none are missing, the action starts at once.
			if (requestCode == CAMERA_REQUEST) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					permissions.add(Manifest.permission.CAMERA);
				}
			}

			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (permissions.size() > 0) {

				switch (requestCode) {
				case CAMERA_REQUEST:
					requestPermissions(
							permissions.toArray(new String[permissions.size()]),
							CAMERA_REQUEST);
					break;

				case WRITE_EXTERNAL_STORAGE_REQUEST:

					requestPermissions(
							permissions.toArray(new String[permissions.size()]),
							WRITE_EXTERNAL_STORAGE_REQUEST);
					break;
				}
			} else {// 拥有权限

				switch (requestCode) {
				case CAMERA_REQUEST:
					take_camera();
					break;

				case WRITE_EXTERNAL_STORAGE_REQUEST:
					take_picture();
					break;
				}
			}
		} else {// 低于 23 无需动态申请，直接执行
			// Before API 23 permissions are granted at install time, so the action runs directly.
			switch (requestCode) {
			case CAMERA_REQUEST:
				take_camera();
				break;

			case WRITE_EXTERNAL_STORAGE_REQUEST:
				take_picture();
				break;
			}
		}
	}

	/**
	 * Adds the permission to the list only when it is not granted and no rationale is to be shown,
	 * returning false in that case and true otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(ArrayList<String> permissionsList,
			String permission) {
		boolean granted = true;
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

			if (!shouldShowRequestPermissionRationale(permission)) {
				granted = false;
				permissionsList.add(permission);
				// 已经禁止提示了
			}
		}
		return granted;
	}

	// 权限申请结果回调
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case CAMERA_REQUEST: // 调用系统相机申请拍照权限回调
			boolean take_camera = true;
			// The camera goes ahead only when every result in the array is granted.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					take_camera = false;
					break;
				}
			}
			if (take_camera) {
				take_camera();
			} else {
				Toast.makeText(UserInfoActivity.this,
						"调用摄像头或SD卡读取权限未授权，授权后才能正常使用！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Only the first result is checked because the gallery path requests at most one
		// permission.
		case WRITE_EXTERNAL_STORAGE_REQUEST: // 读取SD卡权限回调
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				take_picture();
			} else {
				Toast.makeText(UserInfoActivity.this,
						"SD卡读取权限未授权，授权后才能正常使用！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sdStatus = Environment.getExternalStorageState();
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			// The camera result requires mounted external storage because take_uri lives there.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(UserInfoActivity.this, "SD卡不可用",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A null Intent with RESULT_OK is what the camera returns after writing to
			// EXTRA_OUTPUT; a cancelled shot gives a non-OK code and nothing happens.
			if (data == null && resultCode == Activity.RESULT_OK) {
				startPhotoZoom(take_uri, logo_uri, PHOTO_REQUEST_CUT);
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// 当选择从本地获取图片时
			if (data != null) {
				// 检查sd卡可不可用
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(UserInfoActivity.this, "SD卡不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The picked image's Uri is cropped straight into logo_uri, so both sources end in
				// the same file.
				startPhotoZoom(data.getData(), logo_uri, PHOTO_REQUEST_CUT);
			}
			break;
		case PHOTO_REQUEST_CUT:
			// The crop writes to logo_uri and returns an Intent when it finishes; a cancelled crop
			// gives null data and no upload.
			if (data != null) {
				handlePictureToView(logo_uri, PHOTO_REQUEST_CUT, false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 创建文件
	private File CreatFile(File dirs, String filename) {
		File file = new File(dirs, filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	// 删除文件
	private void DeleteFiles() {
		// These are bare file names; FileUtils.deleteFile decides where they are looked up.
		FileUtils.deleteFile("temp_logo.png");
		FileUtils.deleteFile("temp_licence.png");
		FileUtils.deleteFile("logo_img.png");
		FileUtils.deleteFile("license_img.png");
		FileUtils.deleteFile("temp.png");
	}

	// 创建文件夹
	private File getDir(String dirpath) {
		// The relative path is appended to the external storage root; mkdirs creates any missing
		// parent folders.
		File dir = new File(Environment.getExternalStorageDirectory() + "/"
				+ dirpath + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri 原文件
	 * @param return_uri 输出文件
	 * @param requestCode 请求码
	 */
	public void startPhotoZoom(Uri uri, Uri return_uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a 1:1 crop scaled to 500x500 pixels and written to return_uri; return-data
		// false keeps the bitmap out of the result Intent, so the file is the only output.
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("output", return_uri);
		startActivityForResult(intent, requestCode);
	}

	// 在子线程中压缩剪裁后的图片并上传
	private void handlePictureToView(Uri uri, int requestCode, Boolean flag) {
		// Runs off the main thread so compression and decoding do not block the UI; results reach
		// the UI only through mHandler.
		new Thread(new handlePicThread(uri, requestCode, flag)).start();
	}

	/*************************** 上传头像 ***************************/
	private class handlePicThread implements Runnable {
		private Uri uri;
		private int requestCode;
		private Boolean flag;

		public handlePicThread(Uri uri, int requestCode, Boolean flag) {
			this.requestCode = requestCode;
			this.uri = uri;
			this.flag = flag;
		}

		@Override
		public void run() {
			// 压缩图片
			logopath = fpath + "/logo_img.png";
			// Reads the crop output by its file path and writes a compressed copy, bounded by the
			// 1000 and 1000 limits, to logo_img.png.
			ImageUtil.ratioAndcompressTofile(uri.getPath(), logopath,
					1000, 1000, false);
			// 上传头像的URL
			String uid = MyRequestQueue.token.getString("uid", "0");
			// uid falls back to "0" when it is not stored; the name joins the uid, /logo_user_,
			// the current milliseconds and .png, so each upload gets its own name.
			logourl = uid + "/logo_user_" + System.currentTimeMillis()
					+ ".png";
			// bm is kept for display and is shown only after the upload succeeds.
			bm = ImageUtil.getBitmap(logopath);
			Message msg = mHandler.obtainMessage();
			msg.what = PHOTO_REQUEST_CUT;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String logo_img;
			switch (msg.what) {
			case PHOTO_REQUEST_CUT:
				// The compressed file is turned into a string by ImageUtil.file2HexString and sent
				// as the avatar field.
				logo_img = ImageUtil.file2HexString(logopath);
				// Disabling the edit label blocks a second pick while the upload is in flight;
				// UpdataPhoto re-enables it on every outcome.
				userinfo_editlogo.setEnabled(false);
				UpdataPhoto(logo_img);
				break;
			default:
				break;
			}
			return false;
		}
	});

	// 保存用户信息
	private void SaveUserInfo(final String nickname, final String sex,
			final String date_birth) {
		// 查看网络是否可用
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(UserInfoActivity.this,
					getResources().getString(R.string.networktital),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 开始申请网络
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickname", nickname);
		map.put("sex", sex);
		map.put("date_birth", date_birth);

		NetUtils.RequestNetWorking("user_info/edit_datum", map,
				new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject jsonobj) throws Exception {
						int code = jsonobj.getInt("code");
						if (jsonobj.getBoolean("success")) {
							// Code 2 means saved: other screens are told through a broadcast and
							// this screen closes, while code 0 shows the server's output text.
							if (code == 2) {
								Intent intent = new Intent(
										"com.nordevia.quanchenguser.updatlogin");
								sendBroadcast(intent);
								finish();
							} else if (code == 0) {
								Toast.makeText(UserInfoActivity.this,
										jsonobj.getString("output"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (code == 301 || code == 112) {
								gotoLogin();
							}
						}
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						Toast.makeText(UserInfoActivity.this,
								getResources().getString(R.string.networktital),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 上传用户头像
	private void UpdataPhoto(String avatar) {
		// The label is re-enabled here as well, because mHandler disabled it before calling.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this,
					getResources().getString(R.string.networktital),
					Toast.LENGTH_SHORT).show();
			userinfo_editlogo.setEnabled(true);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar", avatar);

		NetUtils.RequestNetWorking("user_info/edit_avatar", map,
				new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject jsonobj) throws Exception {
						int code = jsonobj.getInt("code");
						if (jsonobj.getBoolean("success")) {
							// The new avatar is shown from the locally decoded bitmap only after
							// the server accepts it.
							circleImageView.setImageBitmap(bm);
							Intent intent = new Intent(
									"com.nordevia.quanchenguser.updatlogin");
							sendBroadcast(intent);
						} else {
							if (code == 301 || code == 112) {
								gotoLogin();
							}
						}
						userinfo_editlogo.setEnabled(true);
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						userinfo_editlogo.setEnabled(true);
						Toast.makeText(UserInfoActivity.this,
								getResources().getString(R.string.networktital),
								Toast.LENGTH_SHORT).show();
						// On a network error the temp images are also deleted.
						DeleteFiles();
					}
				});
	}

	public void showDatePickerDialog(String date) {
		// Shown through the platform FragmentManager under the tag datePicker.
		DatePickerFragment datePicker = new DatePickerFragment(date);
		datePicker.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Lint is silenced because this fragment takes its starting date through a constructor
	 * instead of arguments. The system recreates it with the empty constructor; the dialog then
	 * restores the date it showed.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		private String datestring;

		public DatePickerFragment() {
		}

		public DatePickerFragment(String date) {
			this.datestring = date;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// 解析已有日期，失败时使用当前日期
			DatePickerDialog dialog;
			try {
				// Expects year, month and day separated by hyphens: "1990-5-3" gives year 1990,
				// month 4 and day 3, because DatePickerDialog months start at 0. An empty text, a
				// null string after recreation or a non-numeric part throws, and the picker falls
				// back to today's date.
				String[] strs = datestring.split("-");
				int year = Integer.parseInt(strs[0]);
				int month = Integer.parseInt(strs[1]) - 1;
				int day = Integer.parseInt(strs[2]);

				dialog = new DatePickerDialog(getActivity(), this, year, month,
						day);
			} catch (Exception e) {
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				dialog = new DatePickerDialog(getActivity(), this, year, month,
						day);
			}
			return dialog;
		}

		/**
		 * Adds 1 back to the zero-based month and writes the parts without padding, so year 1990,
		 * month 4, day 3 becomes 1990-5-3, the same form onCreateDialog parses.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			((UserInfoActivity) getActivity()).userinfo_birthday.setText(year + "-" + (month + 1) + "-" + day);
		}
	}

}
