/*
 * Shows and edits the signed-in user's account profile, reading every displayed field from the
 * ComSharePce store and writing changes back to it once the server accepts them. initView binds
 * the views and fills them, initOnclick routes every row's taps through one shared listener, and
 * onResume refreshes name, email and mobile after the edit screens return. Changing the head image
 * runs through startActivityForResult: the picker or camera writes into tempfile, the camera path
 * goes through a separate crop step into that same file, and onActivityResult uploads the file and
 * stores and shows the returned address. Sex is picked from a two-item dialog and posted to the
 * server before the stored value and label change.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.RoundedImageView;

import com.google.gson.JsonElement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 我的账户
 * **/
public class MineAccountActivity extends BaseActivity {
    private ImageButton navigation_back;//返回
    private TextView navigation_title;
    private RelativeLayout account_rl_name, account_rl_email, account_rl_mobile, account_rl_modifypass, account_rl_head, account_rl_sex;
    private RoundedImageView account_userheader;
    private TextView account_name, account_sex, account_email, account_mobile, account_registerdate;
    private ImageLoader imageLoader;
    private Button mineaccount_btn_exit;
    private ComSharePce comSharePce;
    private Dialog dialog, dialogSex;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: LOAD for the gallery
     * pick, TAKE for the raw camera shot, CAPTURE for the crop step that follows it.
     */
    private int RESULT_LOAD_IMAGE = 1000, RESULT_TAKE_IMAGE = 2000, RESULT_CAPTURE_IMAGE = 3000;
    /**
     * Set before each picker or camera launch and read back in onActivityResult and cropImageUri;
     * the result Intent's data is never read for the image, so this file is the only handle to the
     * picture. It is kept in the instance state, as the screen may be recreated while the picker,
     * camera or crop screen is open.
     */
    private File tempfile;

    /**
     * Shared by every clickable view registered in initOnclick, so a new clickable row must be
     * both compared here and registered there.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                finish();
            } else if (v == mineaccount_btn_exit) {
                logoutAlert();
            } else if (v == account_rl_head) {
                showPopMenu();
            } else if (v == account_rl_sex) {
                showPopMenuSex();
            } else if (v == account_rl_name) {
                startActivity(new Intent(MineAccountActivity.this, ModifyInfoActivity.class).putExtra("tag", "NAME"));
            } else if (v == account_rl_email) {
                startActivity(new Intent(MineAccountActivity.this, ModifyInfoActivity.class).putExtra("tag", "EMAIL"));
            } else if (v == account_rl_mobile) {
                // The same length rule as onResume: only a stored mobile longer than 7 characters
                // counts as bound, so a shorter or empty value gives a toast instead of the change
                // screen.
                if (comSharePce.getUserMobile().length() > 7) {
                    startActivity(new Intent(MineAccountActivity.this, ModifyMobileActivity.class));
                } else {
                    showToast("未绑定");
                }
            } else if (v == account_rl_modifypass) {
                // The reset screen is told it is in MODIFY mode and gets the stored mobile with
                // it.
                Intent intent = new Intent(MineAccountActivity.this, ResetPassActivity.class);
                intent.putExtra("flag", "MODIFY");
                intent.putExtra("mobile", comSharePce.getUserMobile());
                startActivity(intent);
            }
        }
    };

    /**
     * Logout only clears the login flag through a fresh ComSharePce and closes this screen; cancel
     * just dismisses the alert. Any exception while building the alert is printed, not rethrown.
     */
    private void logoutAlert() {
        try {

            new AlertDialog.Builder(this).setMessage("确认注销？").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    new ComSharePce(MineAccountActivity.this).setLoginStatus(false);
                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A built dialog that is not showing is shown again. On the first call, or while the old
     * dialog is still showing, a new dialog is inflated and replaces the field.
     */
    protected void showPopMenu() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_popmenu_view, null);
            TextView popmenu1 = (TextView) view.findViewById(R.id.popmenu1);
            TextView popmenu2 = (TextView) view.findViewById(R.id.popmenu2);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sets the dialog's layout width from Common.getWidth before it is shown, with the
            // window centred.
            lp.width = Common.getWidth(this);
            window.setGravity(Gravity.CENTER);
            dialog.show();

            popmenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The first item opens the camera and the second opens the gallery, each after
                    // the menu is dismissed.
                    ImagePick(true);
                }
            });

            popmenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ImagePick(false);
                }
            });
        }
    }

    /**
     * Each call makes a new tempfile under DCIM/Camera on external storage, named IMG plus a
     * timestamp to the second. It deletes any file already at that path, so a stale image cannot
     * be read back as the result.
     */
    private void ImagePick(boolean isCamera) {
        File DatalDir = Environment.getExternalStorageDirectory();
        File myDir = new File(DatalDir, "/DCIM/Camera");
        // The directory is created first so the camera or picker can write the output file there.
        myDir.mkdirs();
        String mDirectoryname = DatalDir.toString() + "/DCIM/Camera";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss", Locale.SIMPLIFIED_CHINESE);
        tempfile = new File(mDirectoryname, "IMG" + sdf.format(new Date()) + ".jpg");
        if (tempfile.isFile()) {
            tempfile.delete();
        }
        Uri Imagefile = Uri.fromFile(tempfile);

        if (isCamera) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Imagefile);
            startActivityForResult(cameraIntent, RESULT_TAKE_IMAGE);
        } else {
            // The gallery pick asks for a 1:1 crop written as JPEG into tempfile, which is why
            // onActivityResult uploads it directly with no separate crop step.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Imagefile);
            i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            i.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * Reuses or rebuilds its dialog the same way as showPopMenu, but relabels the two items with
     * the two sex choices.
     */
    protected void showPopMenuSex() {
        if (dialogSex != null && !dialogSex.isShowing()) {
            dialogSex.show();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_popmenu_view, null);
            TextView popmenu1 = (TextView) view.findViewById(R.id.popmenu1);
            TextView popmenu2 = (TextView) view.findViewById(R.id.popmenu2);
            popmenu1.setText("男");
            popmenu2.setText("女");

            dialogSex = new Dialog(this);
            dialogSex.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSex.setContentView(view);
            Window window = dialogSex.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Common.getWidth(this);
            window.setGravity(Gravity.CENTER);
            dialogSex.show();

            popmenu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSex.dismiss();
                    // The first item sends "1" and the second sends "0"; the label code maps "0"
                    // to 女 and any other value to 男.
                    modifySex("1");
                }
            });

            popmenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSex.dismiss();
                    modifySex("0");
                }
            });
        }
    }

    /**
     * 修改性别
     *
     * @param sex
     */
    private void modifySex(final String sex) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("sex", sex);
        hashMap.put("userId", comSharePce.getUserID());
        postData("https://interface.test.example/rest/client/member/userWebservice/modifySex", hashMap, new BaseJsonBean() {
            @Override
            public void getData(JsonElement d) {
                // The stored sex and its label change only after the server accepts the request,
                // so a failed post leaves both as they were.
                comSharePce.setUserSex(sex);
                account_sex.setText("0".equals(comSharePce.getUserSex()) ? "女" : "男");
            }

            @Override
            public void getonFailure() {
                showToast("修改失败");
            }

            @Override
            public void getonFailure(String msg) {
                showToast(msg);
            }
        }, true, null);
    }

    /**
     * Starts the camera into a fresh tempfile, the same steps as ImagePick(true); the result comes
     * back under RESULT_TAKE_IMAGE and goes on to the crop step.
     */
    public void ImageCapture() {
        File DatalDir = Environment.getExternalStorageDirectory();
        File myDir = new File(DatalDir, "/DCIM/Camera");
        myDir.mkdirs();
        String mDirectoryname = DatalDir.toString() + "/DCIM/Camera";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss", Locale.SIMPLIFIED_CHINESE);
        tempfile = new File(mDirectoryname, "IMG" + sdf.format(new Date()) + ".jpg");
        if (tempfile.isFile()) {
            tempfile.delete();
        }
        Uri Imagefile = Uri.fromFile(tempfile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Imagefile);
        startActivityForResult(cameraIntent, RESULT_TAKE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the header unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {
                // The gallery result is uploaded only when the result Intent is non-null; the
                // image itself is read from tempfile.
                if (data != null) {
                    uploadHead(tempfile);
                }
            } else if (requestCode == RESULT_TAKE_IMAGE) {
                // A raw camera shot is cropped before upload; only the crop's result
                // (RESULT_CAPTURE_IMAGE) triggers the upload.
                cropImageUri();
            } else if (requestCode == RESULT_CAPTURE_IMAGE) {
                uploadHead(tempfile);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tempfile may still be null if no picker was opened; the same null is then read back on
        // restore.
        outState.putSerializable("tempfile", tempfile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempfile = (File) savedInstanceState.getSerializable("tempfile");
    }

    /**
     * Crops tempfile in place, since the input data and the "output" extra point to the same file,
     * giving a 1:1 JPEG. With return-data false the cropped image is not carried in the result
     * Intent, so the upload reads it from the file.
     */
    private void cropImageUri() {
        Uri Imagefile = Uri.fromFile(tempfile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Imagefile, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", Imagefile);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
    }

    /**
     * 上传头像
     */
    private void uploadHead(File file) {
        // The file object goes into the map together with its name and the user id; postData
        // receives all three.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("file", file);
        hashMap.put("fileName", file.getName());
        hashMap.put("userId", comSharePce.getUserID());

        postData("https://interface.test.example/rest/client/member/userWebservice/uploadHeadImage", hashMap, new BaseJsonBean() {
            @Override
            public void getData(JsonElement d) {
                // The success payload is read as a single string and handed to showHeadImage as
                // the new header address.
                showHeadImage(d.getAsString());
            }

            @Override
            public void getonFailure() {
                showToast("上传失败");
            }

            @Override
            public void getonFailure(String msg) {
                showToast(msg);
            }
        }, true, null);
    }

    /**
     * 显示头像
     */
    private void showHeadImage(String url) {
        // The new address is saved first and then read back from the store for display, so the
        // screen always shows what was stored.
        comSharePce.setUserHeader(url);//更新SharedPreferences里头像
        imageLoader.displayImage(comSharePce.getUserHeader(), account_userheader);
    }


    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_mineaccount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Masks the middle of the number by replacing characters 3 to 6; for example "12345678901"
        // is shown as "123****8901". The length check keeps index 7 in range.
        if (comSharePce.getUserMobile().length() > 7) {
            account_mobile.setText(new StringBuffer(comSharePce.getUserMobile()).replace(3, 7, "****"));
        } else {
            account_mobile.setText("未绑定");
        }

        // Name and email are reread here because ModifyInfoActivity changes them in the store
        // while this screen is paused.
        account_name.setText(comSharePce.getUserName());
        account_email.setText(comSharePce.getUserEmail());

    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("个人中心");
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        mineaccount_btn_exit = (Button) findViewById(R.id.mineaccount_btn_exit);
        imageLoader = ImageLoader.getInstance(this);
        // Configures the shared loader with the default header drawable as placeholder and a 60dp
        // square target size.
        imageLoader.configureImageLoader(R.mipmap.default_header, Common.dip2px(this, 60), Common.dip2px(this, 60));

        // The store has to exist before the lines below read the stored profile into the views.
        comSharePce = new ComSharePce(this);
        account_name = (TextView) findViewById(R.id.account_name);
        account_name.setText(comSharePce.getUserName());
        account_sex = (TextView) findViewById(R.id.account_sex);
        // The same "0" to 女 mapping as modifySex, so a missing or unknown stored value shows 男.
        account_sex.setText("0".equals(comSharePce.getUserSex()) ? "女" : "男");
        account_mobile = (TextView) findViewById(R.id.account_mobile);
        account_email = (TextView) findViewById(R.id.account_email);
        account_email.setText(comSharePce.getUserEmail());
        account_userheader = (RoundedImageView) findViewById(R.id.account_userhead);
        imageLoader.displayImage(comSharePce.getUserHeader(), account_userheader);
        account_registerdate = (TextView) findViewById(R.id.account_registertime);
        account_registerdate.setText(comSharePce.getString("registerdate"));

        account_rl_head = (RelativeLayout) findViewById(R.id.account_rl_head);
        account_rl_name = (RelativeLayout) findViewById(R.id.account_rl_name);
        account_rl_sex = (RelativeLayout) findViewById(R.id.account_rl_sex);
        account_rl_mobile = (RelativeLayout) findViewById(R.id.account_rl_mobile);
        account_rl_email = (RelativeLayout) findViewById(R.id.account_rl_email);
        account_rl_modifypass = (RelativeLayout) findViewById(R.id.account_rl_modifypass);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        mineaccount_btn_exit.setOnClickListener(listener);
        account_rl_head.setOnClickListener(listener);
        account_rl_name.setOnClickListener(listener);
        account_rl_sex.setOnClickListener(listener);
        account_rl_mobile.setOnClickListener(listener);
        account_rl_email.setOnClickListener(listener);
        account_rl_modifypass.setOnClickListener(listener);
    }
}
