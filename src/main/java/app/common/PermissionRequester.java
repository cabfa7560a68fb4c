/*
 * Asks for runtime permissions from an Activity or Fragment in up to two stages. Until the user
 * has once confirmed this class's own rationale dialog for a request code, that dialog comes
 * first, and only then are the permissions handed to EasyPermissions. The caller's
 * PermissionCallback waits in CallbackRegistry under the request code until a system result
 * reaches one of the handle methods. A permanent denial that maps back to a known code then brings
 * up a dialog that leads to the app settings page. Below Android 13 the notification code is
 * reported granted without any prompt.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.lanmenix.qinghailigong.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 权限请求工具类，统一管理应用中的权限检查、请求和结果处理。
 * 支持Activity和Fragment的权限请求，包含原因说明对话框和拒绝后的设置引导。
 */
public class PermissionRequester {

    // ==================== 权限请求码定义 ====================
    private static final int REQUEST_CAMERA = 1001;
    /**
     * The codes are private while the public methods take a raw int, so callers pass these values
     * directly. Any other code gets the default texts and is never recovered by getRequestCode.
     */
    private static final int REQUEST_LOCATION = 1002;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1003;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;
    private static final int REQUEST_PHONE = 1005;
    private static final int REQUEST_CAMERA_STORAGE = 1006;
    private static final int REQUEST_NOTIFICATION = 1007;

    // ==================== 权限数组定义 ====================
    public static final String[] CAMERA_PERMISSIONS = {
            "android.permission.CAMERA"
    };

    /**
     * getRequestCode matches a denied list against these arrays by exact membership, so both
     * location entries must be denied for code 1002 to be found.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    public static final String[] STORAGE_READ_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    public static final String[] STORAGE_WRITE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static final String[] PHONE_PERMISSIONS = {
            "android.permission.CALL_PHONE"
    };

    /**
     * Overlaps CAMERA_PERMISSIONS and STORAGE_READ_PERMISSIONS; the size check in getRequestCode
     * keeps a two-entry denial from matching either single-entry array.
     */
    public static final String[] CAMERA_STORAGE_PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    // Android 13+ 通知权限
    public static final String[] NOTIFICATION_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{"android.permission.POST_NOTIFICATIONS"}
            : new String[0];

    /**
     * 权限请求结果回调接口
     */
    public interface PermissionCallback {
        /** 权限授予成功 */
        void onGranted();

        /** 权限被拒绝 */
        void onDenied();
    }

    /**
     * 处理Activity权限请求结果
     */
    public static void handleActivityPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Returning here runs neither callback method and leaves any registered callback in the
        // registry until the same code is registered again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 在Android 13以下版本直接视为通知权限已授予
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Mirrors the pre-13 shortcut on the request path, so a result for code 1007 counts as
            // granted whatever grantResults holds. Removing the callback afterwards means a second
            // result for the code finds none.
            PermissionCallback callback = CallbackRegistry.getInstance().getCallback(requestCode);
            dispatchResult(callback, true);
            CallbackRegistry.getInstance().removeCallback(requestCode);
            return;
        }
        // EasyPermissions sorts the permissions by grantResults and calls the granted handler with
        // the granted names and the denied handler with the denied names, each only when its list
        // is non-empty. The code passed back is the requestCode given here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            }

            @Override
            public void onPermissionsGranted(int permissionCode, List<String> grantedPermissions) {
                PermissionCallback callback = CallbackRegistry.getInstance().getCallback(permissionCode);
                // Removal after dispatch does not cancel a deferred call: when dispatch is posted
                // to the UI thread, the lambda already holds the callback.
                dispatchResultSafely(activity, callback, true);
                CallbackRegistry.getInstance().removeCallback(permissionCode);
            }

            @Override
            public void onPermissionsDenied(int permissionCode, List<String> deniedPermissions) {
                PermissionCallback callback = CallbackRegistry.getInstance().getCallback(permissionCode);
                dispatchResultSafely(activity, callback, false);
                // The settings dialog is offered only when EasyPermissions reports a permanent
                // denial; see showDeniedDialogForActivity.
                showDeniedDialogForActivity(activity, deniedPermissions);
                CallbackRegistry.getInstance().removeCallback(permissionCode);
            }
        });
    }

    /**
     * 处理Fragment权限请求结果
     */
    public static void handleFragmentPermissionResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // Returning here reports nothing and leaves the callback registered.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        // The activity is captured once, so the handlers below test the same host that was present
        // when the result arrived.
        Activity activity = fragment.getActivity();
        // 在Android 13以下版本直接视为通知权限已授予
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionCallback callback = CallbackRegistry.getInstance().getCallback(requestCode);
            // Goes through dispatchResultSafely, so nothing is reported if the host activity is
            // finishing; the callback is removed either way.
            dispatchResultSafely(activity, callback, true);
            CallbackRegistry.getInstance().removeCallback(requestCode);
            return;
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            }

            @Override
            public void onPermissionsGranted(int permissionCode, List<String> grantedPermissions) {
                PermissionCallback callback = CallbackRegistry.getInstance().getCallback(permissionCode);
                // The fragment or its activity may have gone away while the system prompt was
                // open. In that case the caller hears nothing, but the callback is still removed.
                if (!fragment.isDetached() && !activity.isFinishing()) {
                    dispatchResultSafely(activity, callback, true);
                }
                CallbackRegistry.getInstance().removeCallback(permissionCode);
            }

            @Override
            public void onPermissionsDenied(int permissionCode, List<String> deniedPermissions) {
                PermissionCallback callback = CallbackRegistry.getInstance().getCallback(permissionCode);
                if (!fragment.isDetached() && !activity.isFinishing()) {
                    dispatchResultSafely(activity, callback, false);
                    // The denial dialog is shown only together with a delivered result, never for
                    // a detached fragment.
                    showDeniedDialogForFragment(fragment, deniedPermissions);
                }
                CallbackRegistry.getInstance().removeCallback(permissionCode);
            }
        });
    }

    /**
     * 打开应用设置页面
     */
    public static void openAppSettings(Context context) {
        // A null context is ignored rather than reported.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The URI built from the package scheme and this app's package name selects this app's
            // own details screen.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            // 降级方案：打开应用管理页面
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This start sits outside any try, so if the fallback screen cannot be opened either,
            // the exception reaches the caller.
            context.startActivity(intent);
            e.printStackTrace();
        }
    }

    // ==================== 私有 helper ====================

    /**
     * 检查权限是否被授予
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        // An empty or null list counts as not granted. Below Android 13 NOTIFICATION_PERMISSIONS
        // is empty, which is why the request paths handle the notification code before reaching
        // this check.
        if (context == null || permissions == null || permissions.length == 0) {
            return false;
        }
        try {
            for (String permission : permissions) {
                // PermissionChecker also takes app-op restrictions into account, so any result
                // other than PERMISSION_GRANTED makes the whole set count as missing. One missing
                // entry is enough.
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动Activity权限请求
     */
    private static void startActivityRequest(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // A finishing or destroyed activity cannot host the system prompt, so the caller is told
        // denied at once.
        if (activity == null || activity.isFinishing()) {
            dispatchResult(callback, false);
            return;
        }
        if (activity.isDestroyed()) {
            dispatchResult(callback, false);
            return;
        }
        // 在Android 13以下版本不请求通知权限
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            dispatchResult(callback, true);
            return;
        }
        // 获取权限说明文本
        String explanation = getPermissionExplanation(activity, requestCode);
        try {
            // The explanation becomes the rationale EasyPermissions shows in its own dialog when
            // the system says one is due. It is the same text the first-stage dialog uses.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(
                    activity,
                    requestCode,
                    permissions
            ).setRationale(explanation).build());
            // The callback is registered only after requestPermissions returns without throwing,
            // and it is keyed by code. An earlier callback under the same code is replaced, so of
            // two overlapping requests with one code only the later caller is answered.
            CallbackRegistry.getInstance().putCallback(requestCode, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown request produces no system result, so the caller is answered here instead.
            dispatchResult(callback, false);
        }
    }

    /**
     * 启动Fragment权限请求
     */
    private static void startFragmentRequest(Fragment fragment, int requestCode, String[] permissions, PermissionCallback callback) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            dispatchResult(callback, false);
            return;
        }
        // 在Android 13以下版本不请求通知权限
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            dispatchResult(callback, true);
            return;
        }
        // The fragment's context is checked separately because the rationale text is read through
        // it.
        Context context = fragment.getContext();
        if (context == null) {
            dispatchResult(callback, false);
            return;
        }
        // 获取权限说明文本
        String explanation = getPermissionExplanation(context, requestCode);
        try {
            // The builder takes the fragment itself, so the request is issued through the fragment
            // rather than through its activity.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(
                    fragment,
                    requestCode,
                    permissions
            ).setRationale(explanation).build());
            CallbackRegistry.getInstance().putCallback(requestCode, callback);
        } catch (Exception e) {
            e.printStackTrace();
            dispatchResult(callback, false);
        }
    }

    /**
     * 调度权限请求结果
     */
    private static void dispatchResult(PermissionCallback callback, boolean granted) {
        // A null callback turns every result into a no-op, so callers that need no answer may pass
        // null.
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * 安全调度权限请求结果（确保在主线程执行）
     */
    private static void dispatchResultSafely(Activity activity, PermissionCallback callback, boolean granted) {
        // If the activity is finishing, the result is dropped and neither callback method runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Comparing against the main looper's thread decides whether the callback can run inline;
        // otherwise it is posted with runOnUiThread and runs later.
        if (activity.getMainLooper().getThread() == Thread.currentThread()) {
            dispatchResult(callback, granted);
        } else {
            activity.runOnUiThread(() -> dispatchResultOnUiThread(callback, granted));
        }
    }

    /**
     * 显示权限原因说明对话框
     */
    private static void showRationaleDialog(Activity activity, int requestCode, Runnable onPositive, Runnable onNegative) {
        // Title and message are looked up by request code; unknown codes get the default texts.
        String title = getDialogTitle(activity, requestCode);
        String message = getRationaleMessage(activity, requestCode);

        // The plain builder is kept when creating one with the custom style throws, so the default
        // look is used instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        try {
            builder = new AlertDialog.Builder(activity, R.style.PermissionDialogStyle);
        } catch (Exception e) {
            // 使用默认样式
            e.printStackTrace();
        }

        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // the user must pick a button. Each button runs only its own runnable.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onRationaleConfirmed(onPositive, activity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onRationaleRejected(onNegative, dialog, which))
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        // The dismiss listener does nothing; results are reported only from the button handlers.
        dialog.setOnDismissListener(dismissed -> onRationaleDismissed(dismissed));

        try {
            dialog.show();
            // Styling has to follow show(), since AlertDialog makes its buttons and window
            // available only once it is shown.
            styleDialogButtons(dialog, activity);
        } catch (Exception e) {
            e.printStackTrace();
            // If the dialog cannot be shown, onNegative runs so the caller still receives
            // onDenied.
            if (onNegative != null) {
                onNegative.run();
            }
        }
    }

    /**
     * 显示权限被拒绝对话框
     */
    private static void showDeniedDialog(Context context, int requestCode) {
        // Non-Activity contexts get no dialog, and a finishing or destroyed activity is skipped
        // too. Nothing is reported here, because the result was dispatched before this is called.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (activity.getMainLooper().getThread() == Thread.currentThread()) {
                    showSettingsDialog(activity, requestCode);
                } else {
                    activity.runOnUiThread(() -> showSettingsDialogOnUiThread(activity, requestCode));
                }
            }
        }
    }

    /**
     * 显示权限原因说明对话框，无法显示时执行取消回调
     */
    private static void showRationaleOrRun(Context context, int requestCode, Runnable onPositive, Runnable onNegative) {
        // Ends in one of three ways: it shows the dialog now on the main thread, posts it to the
        // UI thread, or runs onNegative when no live Activity is available.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (activity.getMainLooper().getThread() == Thread.currentThread()) {
                    showRationaleDialog(activity, requestCode, onPositive, onNegative);
                } else {
                    activity.runOnUiThread(() -> showRationaleOnUiThread(activity, requestCode, onPositive, onNegative));
                }
                // The return stops the fall-through to onNegative once a dialog has been shown or
                // scheduled.
                return;
            }
        }
        // 无法显示对话框，直接执行取消回调
        if (onNegative != null) {
            onNegative.run();
        }
    }

    /**
     * 显示引导用户到设置的对话框
     */
    private static void showSettingsDialog(Activity activity, int requestCode) {
        // Uses the denial text rather than the rationale, with the same title lookup as the
        // rationale dialog.
        String title = getDialogTitle(activity, requestCode);
        String message = getDeniedMessage(activity, requestCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        try {
            builder = new AlertDialog.Builder(activity, R.style.PermissionDialogStyle);
        } catch (Exception e) {
            // 使用默认样式
            e.printStackTrace();
        }

        // The positive button opens the app settings. The negative one only closes the dialog, so
        // declining reports nothing further.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_setting, (dialog, which) -> onSettingsConfirmed(activity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onSettingsRejected(dialog, which))
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissed -> onSettingsDismissed(dismissed));

        try {
            dialog.show();
            styleDialogButtons(dialog, activity);
        } catch (Exception e) {
            // A failed show is only logged, since the caller's result was already dispatched
            // before this dialog.
            e.printStackTrace();
        }
    }

    /**
     * 请求Activity权限
     */
    public static void requestActivityPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // The checks run in order: a live activity, the pre-13 notification shortcut, already
        // granted, and then the rationale or a direct system request. Each early exit answers the
        // callback synchronously on the calling thread.
        if (activity == null || activity.isFinishing()) {
            dispatchResult(callback, false);
            return;
        }
        if (activity.isDestroyed()) {
            dispatchResult(callback, false);
            return;
        }
        // 在Android 13以下版本不请求通知权限
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            dispatchResult(callback, true);
            return;
        }
        // 检查权限是否已授予
        if (hasPermissions(activity, permissions)) {
            dispatchResult(callback, true);
            return;
        }
        // 检查是否是首次请求
        lock.lock();
        // Reads the shared flag under the class lock. The map holds true only after a user
        // confirmed the rationale for this code; it lives only in memory, so after a process
        // restart the rationale shows again.
        boolean isFirstRequest = !requestedCodes.getOrDefault(requestCode, false);
        lock.unlock();
        // Example: the first call with 1001 shows the rationale. After Confirm, 1001 maps to true
        // and the next call with 1001 goes straight to startActivityRequest. After Cancel the flag
        // stays unset and the rationale appears again next time.
        if (isFirstRequest) {
            // 首次请求，显示原因说明
            showRationaleOrRun(activity, requestCode,
                    () -> continueActivityRequest(requestCode, activity, permissions, callback),
                    () -> cancelActivityRationale(callback));
        } else {
            // 已经请求过，直接请求系统权限
            startActivityRequest(activity, requestCode, permissions, callback);
        }
    }

    /**
     * 请求Fragment权限
     */
    public static void requestFragmentPermissions(Fragment fragment, int requestCode, String[] permissions, PermissionCallback callback) {
        // Both the fragment's context, for the texts, and its activity, for the lifecycle checks,
        // must be present.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            dispatchResult(callback, false);
            return;
        }
        Context context = fragment.getContext();
        Activity activity = fragment.getActivity();
        if (context == null || activity == null || activity.isFinishing()) {
            dispatchResult(callback, false);
            return;
        }
        if (activity.isDestroyed()) {
            dispatchResult(callback, false);
            return;
        }
        // 在Android 13以下版本不请求通知权限
        if (requestCode == REQUEST_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            dispatchResult(callback, true);
            return;
        }
        // 检查权限是否已授予
        if (hasPermissions(context, permissions)) {
            dispatchResult(callback, true);
            return;
        }
        // 检查是否是首次请求
        lock.lock();
        boolean isFirstRequest = !requestedCodes.getOrDefault(requestCode, false);
        lock.unlock();
        // The rationale dialog is hosted by the fragment's context. If that context is not an
        // Activity, the request ends denied through cancelFragmentRationale.
        if (isFirstRequest) {
            // 首次请求，显示原因说明
            showRationaleOrRun(context, requestCode,
                    () -> continueFragmentRequest(requestCode, fragment, permissions, callback),
                    () -> cancelFragmentRationale(callback));
        } else {
            // 已经请求过，直接请求系统权限
            startFragmentRequest(fragment, requestCode, permissions, callback);
        }
    }

    /**
     * 继续Activity权限请求
     */
    private static void continueActivityRequest(int requestCode, Activity activity, String[] permissions, PermissionCallback callback) {
        // The flag is set before the lifecycle check, so confirming counts as having seen the
        // rationale even if the host is gone when the delayed runnable fires.
        lock.lock();
        requestedCodes.put(requestCode, true);
        lock.unlock();
        // This runs about 100 ms after the button press, so the activity is checked again.
        if (activity.isFinishing() || activity.isDestroyed()) {
            dispatchResult(callback, false);
            return;
        }
        startActivityRequest(activity, requestCode, permissions, callback);
    }

    /**
     * 取消Activity权限原因说明
     */
    private static void cancelActivityRationale(PermissionCallback callback) {
        // A rejected or unshowable rationale reports denied without asking the system.
        dispatchResult(callback, false);
    }

    /**
     * 继续Fragment权限请求
     */
    private static void continueFragmentRequest(int requestCode, Fragment fragment, String[] permissions, PermissionCallback callback) {
        lock.lock();
        requestedCodes.put(requestCode, true);
        lock.unlock();
        // This runs after the 100 ms delay too, so the fragment and its activity are checked again
        // before the system request starts.
        if (fragment.isDetached() || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            dispatchResult(callback, false);
            return;
        }
        startFragmentRequest(fragment, requestCode, permissions, callback);
    }

    /**
     * 取消Fragment权限原因说明
     */
    private static void cancelFragmentRationale(PermissionCallback callback) {
        dispatchResult(callback, false);
    }

    /**
     * 在UI线程中调度权限请求结果
     */
    private static void dispatchResultOnUiThread(PermissionCallback callback, boolean granted) {
        // Used as the runOnUiThread target; it adds no checks of its own.
        dispatchResult(callback, granted);
    }

    /**
     * 在UI线程中显示权限原因说明对话框
     */
    private static void showRationaleOnUiThread(Activity activity, int requestCode, Runnable onPositive, Runnable onNegative) {
        // The activity may have finished between posting and running, so the lifecycle is checked
        // again, and onNegative runs instead of the dialog.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            showRationaleDialog(activity, requestCode, onPositive, onNegative);
        } else {
            if (onNegative != null) {
                onNegative.run();
            }
        }
    }

    /**
     * 权限原因说明对话框确认回调
     */
    private static void onRationaleConfirmed(Runnable onPositive, Activity activity, DialogInterface dialog, int which) {
        // onPositive is posted to the decor view 100 ms after dismissal, so the next step, which
        // may start the system prompt, runs after the dialog has closed. Because of the delay, the
        // continue methods check the host again.
        dialog.dismiss(); // 先关闭对话框
        if (onPositive != null) {
            // 延迟100毫秒后执行回调
            activity.getWindow().getDecorView().postDelayed(onPositive, 100);
        }
    }

    /**
     * 权限原因说明对话框拒绝回调
     */
    private static void onRationaleRejected(Runnable onNegative, DialogInterface dialog, int which) {
        // onNegative runs synchronously, right after dismissal.
        dialog.dismiss();
        if (onNegative != null) {
            onNegative.run();
        }
    }

    /**
     * 权限原因说明对话框关闭回调
     */
    private static void onRationaleDismissed(DialogInterface dialog) {
    }

    /**
     * 在UI线程中显示设置引导对话框
     */
    private static void showSettingsDialogOnUiThread(Activity activity, int requestCode) {
        // Skips silently if the activity went away before the posted runnable ran.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            showSettingsDialog(activity, requestCode);
        }
    }

    /**
     * 设置引导对话框确认回调：关闭对话框后延迟打开应用设置页面
     */
    private static void onSettingsConfirmed(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss(); // 先关闭对话框
        // Opening settings is posted 100 ms later on the decor view, once the dialog has been
        // dismissed.
        activity.getWindow().getDecorView().postDelayed(() -> openAppSettingsForActivity(activity), 100);
    }

    /**
     * 设置引导对话框拒绝回调
     */
    private static void onSettingsRejected(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 设置引导对话框关闭回调
     */
    private static void onSettingsDismissed(DialogInterface dialog) {
    }

    /**
     * 打开应用设置页面（Activity版本）
     */
    private static void openAppSettingsForActivity(Activity activity) {
        openAppSettings(activity);
    }

    /**
     * 获取权限被拒绝的提示信息
     */
    private static String getDeniedMessage(Context context, int requestCode) {
        // Each lookup is wrapped, so a failed resource lookup falls back to a built-in text
        // instead of throwing.
        try {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    return context.getString(R.string.permission_camera_denied);
                case REQUEST_LOCATION:
                    return context.getString(R.string.permission_location_denied);
                case REQUEST_READ_EXTERNAL_STORAGE:
                // Read and write storage share one denial message and one title.
                case REQUEST_WRITE_EXTERNAL_STORAGE:
                    return context.getString(R.string.permission_storage_denied);
                case REQUEST_PHONE:
                    return context.getString(R.string.permission_phone_denied);
                case REQUEST_CAMERA_STORAGE:
                    return context.getString(R.string.permission_camera_storage_denied);
                case REQUEST_NOTIFICATION:
                    return context.getString(R.string.permission_notification_denied);
                default:
                    return context.getString(R.string.permission_denied);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "权限已被拒绝，请前往设置中开启";
        }
    }

    /**
     * 获取权限原因说明文本
     */
    private static String getRationaleMessage(Context context, int requestCode) {
        // Unlike the denial texts, read and write storage have separate rationale messages.
        try {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    return context.getString(R.string.perms_camera);
                case REQUEST_LOCATION:
                    return context.getString(R.string.perms_location);
                case REQUEST_READ_EXTERNAL_STORAGE:
                    return context.getString(R.string.perms_images);
                case REQUEST_WRITE_EXTERNAL_STORAGE:
                    return context.getString(R.string.perms_write);
                case REQUEST_PHONE:
                    return context.getString(R.string.perms_phone);
                case REQUEST_CAMERA_STORAGE:
                    return context.getString(R.string.perms_image_with_camera);
                case REQUEST_NOTIFICATION:
                    return context.getString(R.string.perms_notification);
                default:
                    return context.getString(R.string.permission_explain_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "为了正常使用功能，请授予相关权限";
        }
    }
    /**
     * 获取权限说明文本（供系统权限请求使用）
     */
    private static String getPermissionExplanation(Context context, int requestCode) {
        // Same text as the first-stage dialog, so the user sees one explanation in both places.
        return getRationaleMessage(context, requestCode);
    }

    /**
     * 获取对话框标题
     */
    private static String getDialogTitle(Context context, int requestCode) {
        // Unknown codes get the generic title, and any lookup failure returns a built-in title.
        try {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    return context.getString(R.string.permission_camera_title);
                case REQUEST_LOCATION:
                    return context.getString(R.string.permission_location_title);
                case REQUEST_READ_EXTERNAL_STORAGE:
                case REQUEST_WRITE_EXTERNAL_STORAGE:
                    return context.getString(R.string.permission_storage_title);
                case REQUEST_PHONE:
                    return context.getString(R.string.permission_phone_title);
                case REQUEST_CAMERA_STORAGE:
                    return context.getString(R.string.permission_camera_storage_title);
                case REQUEST_NOTIFICATION:
                    return context.getString(R.string.permission_notification_title);
                default:
                    return context.getString(R.string.permission_title);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "权限申请";
        }
    }

    /**
     * 设置对话框按钮的文字颜色与内边距，并将对话框宽度设为屏幕的85%。
     */
    private static void styleDialogButtons(AlertDialog dialog, Context context) {
        if (dialog == null || context == null) {
            return;
        }
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        try {
            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // The padding values are raw pixels, not dp.
                positiveButton.setPadding(24, 8, 24, 8);
            }
            if (negativeButton != null) {
                negativeButton.setTextColor(ContextCompat.getColor(context, R.color.font_grey));
                negativeButton.setPadding(24, 8, 24, 8);
            }
            // 设置对话框宽度为屏幕的85%
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is 85% of the screen width in pixels, truncated; for example, 1080 px
                // gives 918 px.
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据被拒绝的权限推断权限请求码
     *
     * @param deniedPermissions 被拒绝的权限列表
     * @return 权限请求码，无法识别时返回-1
     */
    private static int getRequestCode(List<String> deniedPermissions) {
        // Returns the code whose permission array equals the denied list as a set, using
        // containsAll plus an equal size. A list of CAMERA and READ_EXTERNAL_STORAGE fails the
        // camera and storage-read checks on size and matches 1006. A list holding only
        // ACCESS_FINE_LOCATION matches nothing and yields -1.
        if (deniedPermissions == null) {
            return -1;
        }
        if (deniedPermissions.containsAll(Arrays.asList(CAMERA_PERMISSIONS)) &&
                deniedPermissions.size() == CAMERA_PERMISSIONS.length) {
            return REQUEST_CAMERA;
        }
        if (deniedPermissions.containsAll(Arrays.asList(LOCATION_PERMISSIONS)) &&
                deniedPermissions.size() == LOCATION_PERMISSIONS.length) {
            return REQUEST_LOCATION;
        }
        if (deniedPermissions.containsAll(Arrays.asList(STORAGE_READ_PERMISSIONS)) &&
                deniedPermissions.size() == STORAGE_READ_PERMISSIONS.length) {
            return REQUEST_READ_EXTERNAL_STORAGE;
        }
        if (deniedPermissions.containsAll(Arrays.asList(STORAGE_WRITE_PERMISSIONS)) &&
                deniedPermissions.size() == STORAGE_WRITE_PERMISSIONS.length) {
            return REQUEST_WRITE_EXTERNAL_STORAGE;
        }
        if (deniedPermissions.containsAll(Arrays.asList(PHONE_PERMISSIONS)) &&
                deniedPermissions.size() == PHONE_PERMISSIONS.length) {
            return REQUEST_PHONE;
        }
        if (deniedPermissions.containsAll(Arrays.asList(CAMERA_STORAGE_PERMISSIONS)) &&
                deniedPermissions.size() == CAMERA_STORAGE_PERMISSIONS.length) {
            return REQUEST_CAMERA_STORAGE;
        }
        // 仅在Android 13+处理通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && deniedPermissions.containsAll(Arrays.asList(NOTIFICATION_PERMISSIONS)) &&
                deniedPermissions.size() == NOTIFICATION_PERMISSIONS.length) {
            // Below Android 13 the array is empty, and an empty denied list would pass both
            // containsAll and the size test; the SDK check above rules that out.
            return REQUEST_NOTIFICATION;
        }
        // -1 tells the callers to skip the settings dialog.
        return -1;
    }

    /**
     * 权限回调注册表（管理requestCode与callback的映射）
     */
    private static class CallbackRegistry {
        /**
         * Created lazily under the class lock in getInstance and never replaced, so every request
         * and handle call shares one map.
         */
        private static CallbackRegistry instance;
        /**
         * Holds one callback per request code; putting a second callback under a code replaces the
         * first.
         */
        private final Map<Integer, PermissionCallback> callbacks = new HashMap<>();
        /**
         * Guards this map separately from the outer class's lock, which covers only
         * requestedCodes.
         */
        private final Lock lock = new ReentrantLock();

        public static synchronized CallbackRegistry getInstance() {
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            return instance;
        }

        /**
         * Returns null when nothing is registered for the code, and dispatchResult treats null as
         * a no-op.
         */
        public PermissionCallback getCallback(int requestCode) {
            lock.lock();
            try {
                return callbacks.get(requestCode);
            } finally {
                lock.unlock();
            }
        }

        public void putCallback(int requestCode, PermissionCallback callback) {
            lock.lock();
            try {
                callbacks.put(requestCode, callback);
            } finally {
                lock.unlock();
            }
        }

        public void removeCallback(int requestCode) {
            lock.lock();
            try {
                callbacks.remove(requestCode);
            } finally {
                lock.unlock();
            }
        }
    }

    // 记录每个 requestCode 是否已显示过原因说明并确认
    private static final Map<Integer, Boolean> requestedCodes = new HashMap<>();
    /**
     * Guards requestedCodes, which is read on the request path and written in the continue methods
     * after a delayed post.
     */
    private static final Lock lock = new ReentrantLock();

    private static void showDeniedDialogForActivity(Activity activity, List<String> deniedPermissions) {
        // Runs after the result has been dispatched, so it only adds the settings prompt and never
        // changes what the caller received.
        if (deniedPermissions == null || activity == null || activity.isFinishing()) return;
        try {
            // The denial dialog is shown only when somePermissionPermanentlyDenied returns true and the denied list maps
            // to a known code.
            if (EasyPermissions.somePermissionPermanentlyDenied(activity, deniedPermissions)) {
                int requestCode = getRequestCode(deniedPermissions);
                if (requestCode != -1) {
                    showDeniedDialog(activity, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showDeniedDialogForFragment(Fragment fragment, List<String> deniedPermissions) {
        // fragment.getContext() is checked here because showDeniedDialog needs an Activity context
        // to show anything.
        if (deniedPermissions == null || fragment == null || fragment.isDetached() || fragment.getContext() == null) return;
        try {
            // Same rule as the Activity version, for the fragment.
            if (EasyPermissions.somePermissionPermanentlyDenied(fragment, deniedPermissions)) {
                int requestCode = getRequestCode(deniedPermissions);
                if (requestCode != -1) {
                    showDeniedDialog(fragment.getContext(), requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
