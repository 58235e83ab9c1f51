/*
 * Static helpers that start screens and system intents. They cover plain activities, product
 * detail, the camera, the gallery and video pickers, external URLs, the two agreement pages in
 * WebViewActivity and the notice list. The three media helpers share one pattern. They act only
 * for a FragmentActivity and check a runtime permission. Then they either start the picker for a
 * result code from IntentResult, or show an Alert that opens the app's system settings page.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.enums.IntentResult;
import com.zennevel.mall.mall.activity.ProductDetailActivity;
import com.zennevel.mall.setting.activity.NoticeMessageActivity;
import com.zennevel.mall.setting.activity.WebViewActivity;

import java.io.File;

public class Navigator {
    public static final String service_agreement_url = "http://203.0.113.10/admin/open/service.html";
    public static final String privacy_agreement_url = "http://203.0.113.10/admin/open/privacy_policy.html";

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openProductDetail(Context context, JSONObject product) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // Only the product's integer "id" is passed on, so ProductDetailActivity receives the id
        // and not the whole object.
        intent.putExtra("id", product.getInt("id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openCamera(Context context, String fileName){
        // Any other kind of context does nothing, because startActivityForResult and the fragment
        // manager for the Alert both need a FragmentActivity.
        if (context instanceof FragmentActivity){
            FragmentActivity activity = (FragmentActivity) context;
            boolean permit = PermissionUtil.hasPermission(context, Manifest.permission.CAMERA);
            if (permit){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo target sits in the app's image cache folder and is exposed through a
                // content Uri from UriUtil. The caller keeps fileName to find the picture when the
                // Camera result arrives.
                File file = new File(StorageDirs.getImageDir(context), fileName);
                Uri uri = UriUtil.getUriForFile(context, file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, IntentResult.Camera.code());
            } else {
                // The Alert never requests the permission itself. On confirm it only opens the
                // app's details page in system settings, where the user can grant it.
                Alert alert = new Alert();
                alert.setMessage("尚未获得使用相机的权限，是否前往设置打开权限？");
                alert.setOnConfirmListener(new Alert.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(),null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
                alert.show(activity.getSupportFragmentManager());
            }
        }
    }

    public static void openGallery(Context context){
        if (context instanceof FragmentActivity){
            FragmentActivity activity = (FragmentActivity) context;
            // The gallery and the video picker both depend on READ_EXTERNAL_STORAGE.
            boolean permit = PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permit){
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, IntentResult.Image.code());
            } else {
                Alert alert = new Alert();
                alert.setMessage("尚未获得读取本地资源的权限，是否前往设置打开权限？");
                alert.setOnConfirmListener(new Alert.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(),null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
                alert.show(activity.getSupportFragmentManager());
            }
        }
    }

    public static void openVideoPicker(Context context){
        if (context instanceof FragmentActivity){
            FragmentActivity activity = (FragmentActivity) context;
            boolean permit = PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permit){
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for a video the app can open as a
                // stream. The result comes back under the Video code.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, IntentResult.Video.code());
            } else {
                Alert alert = new Alert();
                alert.setMessage("尚未获得读取本地资源的权限，是否前往设置打开权限？");
                alert.setOnConfirmListener(new Alert.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(),null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
                alert.show(activity.getSupportFragmentManager());
            }
        }

    }

    public static void openUrl(Context context, String url){
        // A blank URL is ignored. Otherwise it is handed to any app that can view it, and NEW_TASK
        // allows a non-Activity context.
        if (CollectionUtil.isNotBlank(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openPrivacyPolicy(Context context){
        // Unlike startActivity above, the agreement and notice screens add no NEW_TASK flag, so
        // they expect an Activity context.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", privacy_agreement_url);
        context.startActivity(intent);
    }

    public static void openServiceAgreement(Context context){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", service_agreement_url);
        context.startActivity(intent);
    }

    public static void openNoticeMessage(Context context) {
        // A user who is not logged in is sent to the login screen instead.
        if (LoginGuard.isLoggedIn(context)){
            Intent intent = new Intent(context, NoticeMessageActivity.class);
            context.startActivity(intent);
        } else {
            LoginGuard.requireLogin(context);
        }
    }
}
