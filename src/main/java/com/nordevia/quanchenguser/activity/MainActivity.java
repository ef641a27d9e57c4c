/*
 * Hosts the app's four bottom tabs and, at launch, checks the server for a newer version before
 * showing them. onCreate starts the version check, and each path out of it ends in setview: no
 * network, no update, a declined optional update, a failed download, or a refused storage
 * permission. setview then picks the first tab, either from a notification or after loading the
 * home store list. Each tab's fragment is created on its first visit, kept in a field, and only
 * hidden or shown after that. The location listener saves each fix to shared preferences and
 * reloads the store list from it.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.AppUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PermissionManage;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyApplication;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.SystemBarTintManager;
import com.nordevia.quanchenguser.customview.TabItem;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;
import com.nordevia.quanchenguser.fragment.BusinessFragment;
import com.nordevia.quanchenguser.fragment.FriendFragment;
import com.nordevia.quanchenguser.fragment.HomeFragment;
import com.nordevia.quanchenguser.fragment.MyselfFragment;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;
import com.nordevia.quanchenguser.model.HomeStoreModel;
import com.nordevia.quanchenguser.model.VersionModel;
import com.nordevia.quanchenguser.service.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment fields, tab views and version model are shared by the lifecycle callbacks, the
 * network callbacks and the dialog listeners, which all run on this one activity instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private TabItem tabitem1;
	private TabItem tabitem2;
	private TabItem tabitem3;
	private TabItem tabitem4;
	/**
	 * Filled by CheckVersion's response and read again in onRequestPermissionsResult once the
	 * storage permission for the update is answered.
	 */
	private VersionModel versionModel;// 更新版本model
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private HomeFragment fragment1;
	private BusinessFragment fragment2;
	private FriendFragment fragment3;
	private MyselfFragment fragment4;
	/**
	 * Request codes for the update's storage permission and the launch-time location request;
	 * onRequestPermissionsResult keeps results with these codes out of the Home fragment.
	 */
	private static final int UPDATAPREMISSION = 1;

	private final int SDK_PERMISSION_REQUEST = 127;
	private String permissionInfo;

	/**
	 * Seeded from StaticDataUtils; when it is still null, setview fetches it from the server, and
	 * a code-1 reply from RequestStoreData replaces it.
	 */
	private List<HomeStoreModel> homeStoreModelList;
	private CityModel cityModel;
	private List<CityModel> cityList;
	private DistrictModel districtModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tinting is applied only on KitKat and later, where the translucent status
		// flag exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.nordevia);
		}
		setContentView(R.layout.activity_main);
		initviews();
		CheckVersion();
		MyApplication.AddActivity(this);
		getPersimmions();
		((MyApplication) getApplication()).locationService.registerListener(mListener);
		((MyApplication) getApplication()).locationService.start();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		btnchange(v);
	}

	private void initviews() {
		// Writes isFirst as false on every launch of this screen.
		MyRequestQueue.token.edit().putBoolean("isFirst" ,false).apply();
		homeStoreModelList = StaticDataUtils.getHomeStoreModelList();
		cityList = StaticDataUtils.getCityModelList();
		cityModel = StaticDataUtils.getCityModel();
		districtModel = StaticDataUtils.getDistrictModel();

		tabitem1 = (TabItem) findViewById(R.id.tabitem1);
		tabitem2 = (TabItem) findViewById(R.id.tabitem2);
		tabitem3 = (TabItem) findViewById(R.id.tabitem3);
		tabitem4 = (TabItem) findViewById(R.id.tabitem4);
		fragmentManager = getFragmentManager();
		tabitem1.setOnClickListener(this);
		tabitem2.setOnClickListener(this);
		tabitem3.setOnClickListener(this);
		tabitem4.setOnClickListener(this);
	}

	private void setview() {
		// An intent that carries the "mengmeng" bundle opens the third tab directly and skips the
		// store request.
		Bundle bundle = getIntent().getBundleExtra("mengmeng");
		if (bundle != null) {
			// 如果是通知跳转则选中第三个标签
			FromNotificat();
		} else {
			// Offline, the home tab is selected at once, and the store request below can still run
			// when the list is null.
			if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
				btnchange(tabitem1);
			}
			if(homeStoreModelList == null){
				// With no saved district, an empty district id is sent.
				String districtid = "";
				if(districtModel != null){
					districtid = districtModel.getArea_id();
				}
				// These fallback coordinates apply until onReceiveLocation has saved a fix. The
				// key "lontitude" must stay spelled the same as the one written in onReceiveLocation.
				RequestStoreData(districtid,
						MyRequestQueue.token.getString("lontitude", "118.321325"),
						MyRequestQueue.token.getString("latitude", "29.714476"), "0");
			}else{
				btnchange(tabitem1);
			}

		}
	}

	/**
	 * Maps 1 to 4 onto the tabs in order; any other number changes nothing.
	 */
	public void SelectIndex(int num) {
		switch (num) {
		case 1:
			btnchange(tabitem1);
			break;
		case 2:
			btnchange(tabitem2);
			break;
		case 3:
			btnchange(tabitem3);
			break;
		case 4:
			btnchange(tabitem4);
			break;
		default:
			break;
		}
	}

	private void btnchange(View v) {
		// Each switch builds a new transaction that first hides every fragment created so far, so
		// only the chosen tab stays visible.
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (v.getId()) {
		case R.id.tabitem1:
			tabitem1.setSelected(true);
			tabitem2.setSelected(false);
			tabitem3.setSelected(false);
			tabitem4.setSelected(false);
			// The first visit adds the fragment to R.id.tabcontent; later visits show the kept
			// instance, so the tab keeps its state.
			if (fragment1 == null) {
				fragment1 = new HomeFragment(this);
				transaction.add(R.id.tabcontent, fragment1);
			} else {
				transaction.show(fragment1);
			}
			// commitAllowingStateLoss lets a commit made from a network callback after the state
			// is saved go through instead of throwing.
			transaction.commitAllowingStateLoss();
			break;
		case R.id.tabitem2:
			tabitem1.setSelected(false);
			tabitem2.setSelected(true);
			tabitem3.setSelected(false);
			tabitem4.setSelected(false);
			if (fragment2 == null) {
				fragment2 = new BusinessFragment(this);
				transaction.add(R.id.tabcontent, fragment2);
			} else {
				transaction.show(fragment2);
			}
			transaction.commitAllowingStateLoss();
			break;
		case R.id.tabitem3:
			tabitem1.setSelected(false);
			tabitem2.setSelected(false);
			tabitem3.setSelected(true);
			tabitem4.setSelected(false);
			if (fragment3 == null) {
				// Created with false here, whereas FromNotificat passes true when it is the first
				// to create this tab.
				fragment3 = new FriendFragment(this, false);
				transaction.add(R.id.tabcontent, fragment3);
			} else {
				transaction.show(fragment3);
			}
			transaction.commitAllowingStateLoss();
			break;
		case R.id.tabitem4:
			tabitem1.setSelected(false);
			tabitem2.setSelected(false);
			tabitem3.setSelected(false);
			tabitem4.setSelected(true);
			if (fragment4 == null) {
				fragment4 = new MyselfFragment(this);
				transaction.add(R.id.tabcontent, fragment4);
			} else {
				transaction.show(fragment4);
			}
			transaction.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	private void FromNotificat() {
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		tabitem1.setSelected(false);
		tabitem2.setSelected(false);
		tabitem3.setSelected(true);
		tabitem4.setSelected(false);
		// When the third tab already exists it is only shown, so the true flag applies only if the
		// notification path creates it.
		if (fragment3 == null) {
			fragment3 = new FriendFragment(this, true);
			transaction.add(R.id.tabcontent, fragment3);
		} else {
			transaction.show(fragment3);
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only broadcasts the login-update action; getIntent in setview still returns the intent
		// that started the activity.
		sendBroadcast(new Intent("com.nordevia.quanchenguser.updatlogin"));
	}

	private void CheckVersion() {
		// Offline, the version check is skipped and the tabs are shown at once.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
			setview();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("client", "1");
			map.put("version_code", AppUtil.getVersionCode(this) + "");
			// The update endpoint is called with client "1" and the installed version code as a
			// string.
			NetUtils.RequestNetBeforeLogin("app_update/get_version", map,
					new NetUtils.OnResponseListener() {
						@Override
						public void onResponse(JSONObject jsonobj)
								throws Exception {
							int code = jsonobj.getInt("code");
							jsonobj.getString("output");
							if (jsonobj.getBoolean("success")) {
								if (code == 1) {
									JSONObject jsonObject = jsonobj
											.getJSONObject("data");
									JSONResolveUtils<VersionModel> jsonUtils = new JSONResolveUtils<VersionModel>();
									versionModel = jsonUtils.getData(
											new VersionModel(), jsonObject);
									String download = versionModel
											.getDownload();
									// Any force_update value other than "0" counts as forced, for
									// example "1"; a forced update labels the dismiss button "取消",
									// which closes the activity.
									if (!versionModel.getForce_update()
											.equals("0")) {
										// 强制更新，自动关闭程序
										updateRemind("取消", download);
									} else {
										// 选择更新，或者稍后再说
										updateRemind("稍后更新", download);
									}
								} else {
									// A successful reply whose code is not 1 means no update, so
									// the tabs are shown.
									setview();
								}
							} else {
								setview();
							}
						}
					}, new NetUtils.OnErrorListener() {

						@Override
						public void onErrorResponse(Exception error) {
							setview();
						}
					});
		}
	}

	/**
	 * The positive label doubles as the mode flag: "取消" finishes the activity, and any other label
	 * continues to the tabs. "立即更新" asks for storage permission with UPDATAPREMISSION. If the
	 * permission is already held, the callback downloads at once; otherwise the answer comes back
	 * through onRequestPermissionsResult.
	 */
	private void updateRemind(final String updataString, final String downloadUrl) {
		CustomCheckDialog.Builder builder = new CustomCheckDialog.Builder(this);
		builder.setMessage("有新的版本！");
		builder.setPositiveButton(updataString,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if ("取消".equals(updataString)) {
							finish();
						} else {
							setview();
						}
					}
				});
		builder.setNegativeButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PermissionManage
								.getOnePersimmion(MainActivity.this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										new PermissionManage.OnHasPermission() {
											@Override
											public void alreadyPermission(
													int requestCode) {
												if ("取消"
														.equals(updataString)) {
													updataShow(downloadUrl);
												} else {
													updataShow(downloadUrl);
												}
											}
										}, UPDATAPREMISSION);
					}

				});
		builder.create(false).show();
	}

	private void updataApp(String url) {
		// Hands the download to UpdateService and shows the tabs without waiting for it to finish.
		System.out.println("开始后台更新。。。");
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("url", url);
		startService(intent);
		setview();
	}

	private void updataShow(String url) {
		// The horizontal bar runs from 0 to 100 and cannot be dismissed by an outside touch; it
		// only becomes visible once download reports progress.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("下载更新中");
		progressDialog.setIcon(R.mipmap.logo);
		progressDialog.setMessage("一瞧全城正在更新......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条样式为水平

		progressDialog.setMax(100);

		progressDialog.setProgress(0);

		progressDialog.setCanceledOnTouchOutside(false);

		download(progressDialog, url);
	}

	protected void download(final ProgressDialog progressDialog, String url) {
		// 使用第三方框架，完成下载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// SD卡媒体挂载
			// The package is always saved under the same fixed name at the root of external
			// storage.
			String target = Environment.getExternalStorageDirectory()
					+ "/nordevia.apk";
			HttpUtils utils = new HttpUtils();
			utils.download(url, target, new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// The percentage is computed in long before the int cast, so large files do
					// not overflow; 512000 of 2048000 bytes gives 25.
					progressDialog.setProgress((int) (current * 100 / total));
					// Calling show on every progress event is what first makes the dialog appear.
					progressDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					System.out.println("下载成功");
					progressDialog.dismiss();
					// The file is deleted and never installed unless it is an archive of this same
					// package signed like the running app. A missing or unparsable file ends here
					// too, with the same failure toast, and the tabs are shown.
					if (!isSignedLikeThisApp(MainActivity.this, responseInfo.result)) {
						if (responseInfo.result != null) {
							responseInfo.result.delete();
						}
						ToastUtil.toastNeeded("下载失败!");
						setview();
						return;
					}
					// 自动安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// NEW_TASK starts the package installer in its own task; this activity then
					// finishes so the install can replace the app.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(responseInfo.result),
							"application/vnd.android.package-archive");
					startActivity(intent);
					finish();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed download falls back to the tabs, whether or not the update was
					// forced.
					progressDialog.dismiss();
					ToastUtil.toastNeeded("下载失败!");
					setview();
				}

			});

		} else {
			// Without mounted external storage there is nowhere to save the file, so only a toast
			// is shown.
			progressDialog.dismiss();
			ToastUtil.toastNeeded("没有找到sdcard!");
		}
	}

	/** Also UpdateService's check of what it downloaded. */
	public static boolean isSignedLikeThisApp(Context context, File apk) {
		// Returns true only when the file parses as a package archive, has this app's package
		// name, and carries the same non-empty signature array as the installed app, compared
		// element by element in order.
		if (apk == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			Signature[] expected = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			Signature[] actual = archive.signatures;
			return expected != null && actual != null && expected.length > 0
					&& Arrays.equals(expected, actual);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only fragments that have been created are hidden; tabs never visited are still null and are
	 * skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fragment1 != null) {
			transaction.hide(fragment1);
		}
		if (fragment2 != null) {
			transaction.hide(fragment2);
		}
		if (fragment3 != null) {
			transaction.hide(fragment3);
		}
		if (fragment4 != null) {
			transaction.hide(fragment4);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the shared location service from calling back into this destroyed
		// activity.
		super.onDestroy();
		((MyApplication) getApplication()).locationService.unregisterListener(mListener);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<>();
			/***
			 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
			 */
			// 定位精确位置
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
				if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			}

			if (permissions.size() > 0) {
				requestPermissions(
						permissions.toArray(new String[permissions.size()]),
						SDK_PERMISSION_REQUEST);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(ArrayList<String> permissionsList,
			String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}

		} else {
			return true;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(final int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The Home tab asks for the location permissions through this activity ("locate").
		if (fragment1 != null && requestCode != SDK_PERMISSION_REQUEST && requestCode != UPDATAPREMISSION) {
			fragment1.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// PersimmionResult decides agreed or refused from grantResults; only UPDATAPREMISSION is
		// acted on, and other request codes fall through both switches.
		PermissionManage.PersimmionResult(grantResults,
				new PermissionManage.OnPermissionResult() {
					@Override
					public void PermissionAgreed() {
						switch (requestCode) {
						case UPDATAPREMISSION:
							// Whether the update is forced or optional, a granted permission
							// starts the download.
							if (!versionModel.getForce_update().equals("0")) {
								updataShow(versionModel.getDownload());
							} else {
								updataShow(versionModel.getDownload());
							}
							break;
						}
					}

					@Override
					public void PermissionRefused() {
						switch (requestCode) {
						case UPDATAPREMISSION:
							// Refusing storage for a forced update closes the activity, while an
							// optional update continues to the tabs.
							if (!versionModel.getForce_update().equals("0")) {
								finish();
							} else {
								setview();
							}
							break;
						}
					}
				});
	}

	// network
	private void RequestStoreData(String district, String map_x, String map_y,
			String order_by) {
		// map_x carries longitude and map_y latitude. A successful code-1 reply replaces
		// homeStoreModelList; code 0, other codes or success false keep the old list.
		Map<String, String> map = new HashMap<>();
		map.put("district", district);
		map.put("map_x", map_x);
		map.put("map_y", map_y);
		map.put("order_by", order_by);
		NetUtils.RequestNetBeforeLogin("store/home_list", map,
				new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject jsonObject)
							throws Exception {
						int code = jsonObject.getInt("code");
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							switch (code) {
							case 0:
								break;
							case 1:
								JSONObject jsonobject = jsonObject
										.getJSONObject("data");
								JSONArray jsonArray = jsonobject
										.getJSONArray("store");
								JSONResolveUtils jsonResolveUtils = new JSONResolveUtils<>();
								homeStoreModelList = jsonResolveUtils
										.getDataList(new HomeStoreModel(),
												jsonArray);
								break;
							default:
								break;
							}
						}
						// The home tab is selected after every reply and after errors, so a failed
						// request still shows the tabs.
						btnchange(tabitem1);
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception error) {
						btnchange(tabitem1);
					}
				});
	}

	/**
	 * Starts at 0, so the first press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private long exitTime = 0;
	Toast toast;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home presses are consumed here and go to the double-press exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出
	 */
	public void exit() {
		// Pressing at t and again at t+1500 ms is within 2000 ms and closes every tracked
		// activity; a second press at t+2500 ms shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
			toast.show();
			exitTime = System.currentTimeMillis();
		} else {
			toast.cancel();
			MyApplication.finishAllActivity();
		}
	}

	/**
	 * Fixes that are null or marked as a server error are ignored. A usable fix saves its city,
	 * district and coordinates, then reloads the store list with district "0". Each such fix
	 * therefore triggers a new request and a switch back to the home tab.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			MyRequestQueue.token.edit().putString("city" ,location.getCity()).commit();
			MyRequestQueue.token.edit().putString("district" ,location.getDistrict()).commit();
			// Coordinates are stored as decimal strings, so setview and RequestStoreData can send
			// them unchanged.
			MyRequestQueue.token.edit().putString("latitude" , location.getLatitude() + "").commit();
			MyRequestQueue.token.edit().putString("lontitude" , location.getLongitude() + "").commit();
			RequestStoreData("0",
					MyRequestQueue.token.getString("lontitude", "118.321325"),
					MyRequestQueue.token.getString("latitude", "29.714476"), "0");
		}
	};

}
