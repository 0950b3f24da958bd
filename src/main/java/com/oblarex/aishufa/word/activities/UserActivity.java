/*
 * Shows the signed-in user's profile and handles changing the avatar, changing the password,
 * choosing a teacher and logging out. The avatar is taken from the camera or picked from the
 * gallery after a runtime permission check. It is then passed to a system crop activity and
 * uploaded. Two cache files carry the image: temp_file1 receives the camera photo and temp_file2
 * receives the cropped result that is displayed and uploaded. Profile fields are re-read from the
 * app's cached user on every onResume, so changes made on other screens appear on return.
 */
package com.oblarex.aishufa.word.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.dialog.PhotoDialog;
import com.oblarex.aishufa.request.ReqUserAvatar;
import com.oblarex.aishufa.request.ReqUserLogin;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.utils.Uri2Path;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    private ImageView avatar;
    private TextView name, phone, teacher;
    /**
     * Photo source dialog; it is non-null only while showing, which onClick uses to stop a second
     * one from opening.
     */
    private PhotoDialog dialog;

    private static final int REQUEST_PIC_CAMERA = 101;
    private static final int REQUEST_PIC_GALLERY = 102;
    private static final int REQUEST_PIC_CROP = 103;

    /**
     * temp_file1 holds the camera output and temp_file2 the crop output; each pick or crop
     * overwrites the same path.
     */
    private File temp_file1, temp_file2;
    private Uri temp_uri1, temp_uri2;

    /**
     * options1 is for server avatar URLs. options2 skips memory and disk caches because temp_file2
     * keeps the same path across crops, so a cached copy could show the previous image.
     */
    private RequestOptions options1;
    private RequestOptions options2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        EventBus.getDefault().register(this);
        options1 = new RequestOptions().circleCrop()
                .placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar);
        options2 = new RequestOptions().circleCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar);

        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        teacher = findViewById(R.id.teacher);

        TextView version = findViewById(R.id.version_name);
        version.setText(getString(R.string.user_version, App.getInstance().getVersionName()));

        temp_file1 = new File(getExternalCacheDir(), "photo_temp1.png");
        temp_file2 = new File(getExternalCacheDir(), "photo_temp2.png");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            temp_uri1 = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", temp_file1);
            temp_uri2 = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", temp_file2);
        } else {
            temp_uri1 = Uri.fromFile(temp_file1);
            temp_uri2 = Uri.fromFile(temp_file2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only in onCreate, picks up a teacher set in TeacherActivity or an
        // avatar saved by this screen.
        initUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST1:
                // An empty grantResults array means the request was interrupted and is treated
                // like a denial. The dialog then stays open so the user can try again.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    App.getInstance().showToast(R.string.user_permission1_message);
                } else {
                    // After a grant, continues the camera action the user tapped before the prompt
                    // and closes the dialog.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, temp_uri1), REQUEST_PIC_CAMERA);
                    dialogCancel(dialog);
                    dialog = null;
                }
                break;
            case PERMISSION_REQUEST2:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    App.getInstance().showToast(R.string.user_permission2_message);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PIC_GALLERY);
                    dialogCancel(dialog);
                    dialog = null;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, cameras or crops do nothing, leaving the current avatar as it is.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_PIC_CAMERA:
                // The camera photo in temp_uri1 is sent to the crop activity with a 1:1 ratio and
                // an output size equal to the avatar view's current size in pixels. The crop
                // result is written to temp_uri2 and not returned in the Intent.
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.putExtra("aspectX", 1);
                intent1.putExtra("aspectY", 1);
                intent1.putExtra("scale", true);
                intent1.putExtra("crop", "true");
                intent1.putExtra("return-data", false);
                intent1.putExtra("outputX", avatar.getWidth());
                intent1.putExtra("outputY", avatar.getHeight());
                intent1.putExtra("noFaceDetection", true);
                intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent1.setDataAndType(temp_uri1, "image/*");
                // The intent flag lets the crop app read the input. Write access to temp_uri2 is
                // granted separately to every package that can handle the crop intent, because
                // EXTRA_OUTPUT does not carry a grant on its own.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent1,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, temp_uri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri2);
                startActivityForResult(intent1, REQUEST_PIC_CROP);
                break;
            case REQUEST_PIC_GALLERY:
                // The gallery's content URI is turned into a file path by Uri2Path. A missing URI
                // or an empty path shows a toast and stops before cropping.
                if (data.getData() == null) {
                    App.getInstance().showToast(R.string.user_image_file_error);
                } else {
                    String url = Uri2Path.getPath(this, data.getData());
                    if (TextUtils.isEmpty(url)) {
                        App.getInstance().showToast(R.string.user_image_file_error);
                        return;
                    }
                    Intent intent2 = new Intent("com.android.camera.action.CROP");
                    intent2.putExtra("aspectX", 1);
                    intent2.putExtra("aspectY", 1);
                    intent2.putExtra("scale", true);
                    intent2.putExtra("crop", "true");
                    intent2.putExtra("return-data", false);
                    intent2.putExtra("outputX", avatar.getWidth());
                    intent2.putExtra("outputY", avatar.getHeight());
                    intent2.putExtra("noFaceDetection", true);
                    intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // The chosen file is wrapped in a FileProvider URI on newer API levels, or
                        // a plain file URI otherwise, to match how the camera path builds its
                        // URIs.
                        intent2.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(url)), "image/*");
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent2,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, temp_uri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        intent2.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                    }
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri2);
                    startActivityForResult(intent2, REQUEST_PIC_CROP);
                }
                break;
            case REQUEST_PIC_CROP:
                // The cropped file is shown at once, before the upload finishes, using the
                // no-cache options.
                Glide.with(this).load(temp_file2).apply(options2).into(avatar);
                new ReqUserAvatar(new ReqUserAvatar.Params(App.getInstance().getUser_2().user_id, temp_file2), new BaseResponse<ReqUserAvatar.Data>() {
                    @Override
                    public void onResponse(BaseRequest request, ReqUserAvatar.Data data) {
                        if ("success".equals(data.return_code)) {
                            // On success the server's photo URL is stored on the cached user and
                            // saved.
                            App.getInstance().getUser_2().photo_url = data.photo_img;
                            App.getInstance().setUser(App.getInstance().getUser_2());
                        } else {
                            App.getInstance().showToast(data.return_msg);
                        }
                        // Runs on success and on a rejected upload. If the upload is rejected,
                        // photo_url is unchanged, so the avatar goes back to the old server image.
                        // A network error skips this and leaves the local crop on screen.
                        Glide.with(UserActivity.this).load(App.getInstance().getUser_2().photo_url).apply(UserActivity.this.options1).into(UserActivity.this.avatar);
                    }

                    @Override
                    public void onResponseError(BaseRequest request) {
                        App.getInstance().showToast(R.string.request_error);
                    }
                }, new LoadingDialog(this)).request();
        }
    }

    //*************************************************
    //  点击事件
    //*************************************************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_avatar:
                // Ignores repeat taps while a photo dialog is already open.
                if (dialog != null)
                    return;

                dialog = new PhotoDialog(this);
                dialogShow(dialog);
                break;
            case R.id.content_password:
                startActivity(new Intent(this, PasswordActivity.class));
                break;
            case R.id.find_teacher:
                startActivity(new Intent(this, TeacherActivity.class));
                overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
                break;
            case R.id.logout:
                // Logging out clears the token and saves the user before calling activityClear and
                // opening LoginActivity, so the saved state no longer holds a token.
                App.getInstance().getUser_2().token = null;
                App.getInstance().setUser(App.getInstance().getUser_2());
                App.getInstance().activityClear();
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.gallery:
                // If permission is missing, checkPermission2 asks for it and returns false; the
                // picker is then opened from onRequestPermissionsResult.
                if (checkPermission2()) {
                    dialogCancel(dialog);
                    dialog = null;
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PIC_GALLERY);
                }
                break;
            case R.id.camera:
                if (checkPermission1()) {
                    dialogCancel(dialog);
                    dialog = null;
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, temp_uri1), REQUEST_PIC_CAMERA);
                }
                break;
            case R.id.cancel:
                dialogCancel(dialog);
                dialog = null;
                break;
        }
    }

    private void initUser() {
        ReqUserLogin.UserBean user = App.getInstance().getUser_2();
        // Uses the cached options1, so an unchanged URL can load from cache; null or failed loads
        // show the default avatar drawable.
        Glide.with(avatar).load(user.photo_url).apply(options1).into(avatar);
        name.setText(user.user_name);
        phone.setText(user.user_phone);
        teacher.setText(user.teacher_name);
    }

    /**
     * This shares the value 101 with REQUEST_PIC_CAMERA, but permission results and activity
     * results come through separate callbacks.
     */
    private static final int PERMISSION_REQUEST1 = 101;

    /**
     * Returns true only when the camera permission is already granted. Otherwise it starts the
     * system prompt and returns false, and the request code brings the answer back to
     * onRequestPermissionsResult.
     */
    private boolean checkPermission1() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST1);
            return false;
        }
    }

    private static final int PERMISSION_REQUEST2 = 102;

    /**
     * Same pattern as checkPermission1 for reading external storage, which the gallery path needs
     * before it resolves a file path.
     */
    private boolean checkPermission2() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST2);
            return false;
        }
    }
}
