/*
 * Requests runtime permissions in two steps. requestMultiPermissions collects the dangerous
 * permissions the manifest requests, drops those already granted and asks for the rest in one
 * system dialog. The activity must then forward its onRequestPermissionsResult to
 * requestPermissionsResult, which folds all results into one boolean for the PermissionGrant.
 */
package com.caltedex.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 申请 manifest 里声明的危险权限, 结果交给 PermissionGrant
 */
public class PermissionUtils {

	private static final String TAG = "PermissionUtils";

	/**
	 * Request code passed to requestPermissions; the activity's result callback receives it back
	 * to tell this request apart.
	 */
	public static final int CODE_MULTI_PERMISSION = 100;

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode, boolean isGranted);
	}

	/**
	 * 一次申请所有还没授予的危险权限 (请求码 100)
	 *
	 * @return true 已发起申请, 结果在 requestPermissionsResult 里; false 全部已授予, 没有申请
	 */
	public static boolean requestMultiPermissions(Activity activity, PermissionGrant grant) {
		List<String> noGranted = new ArrayList<String>();
		for (String permission : getDangerousPermissions(activity)) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				noGranted.add(permission);
			}
		}
		LogUtil.i(TAG, "requestMultiPermissions noGranted: " + noGranted);
		if (noGranted.isEmpty()) {
			return false;
		}
		ActivityCompat.requestPermissions(activity, noGranted.toArray(new String[noGranted.size()]), CODE_MULTI_PERMISSION);
		return true;
	}

	/**
	 * 权限申请结果: 全部授予时 isGranted 为 true; 结果为空表示申请被取消, 算作未授予
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		// Starting from length > 0 makes an empty result array count as not granted; any single
		// denial then clears the flag, so [granted, denied] gives false.
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}
		LogUtil.i(TAG, "requestPermissionsResult requestCode: " + requestCode + " allGranted: " + allGranted);
		if (grant != null) {
			grant.onPermissionGranted(requestCode, allGranted);
		}
	}

	// manifest 里声明的危险权限
	private static List<String> getDangerousPermissions(Activity activity) {
		List<String> list = new ArrayList<String>();
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null) {
				return list;
			}
			for (String permission : info.requestedPermissions) {
				try {
					PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
					// Only the base protection bits are compared, so flags added on top of the
					// dangerous level do not hide it.
					if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
						list.add(permission);
					}
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.e(TAG, "unknown permission " + permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return list;
	}
}
