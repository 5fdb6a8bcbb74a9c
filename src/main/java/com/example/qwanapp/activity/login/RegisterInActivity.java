/*
 * Collects the optional profile details (avatar, nickname, sex and birth date) that finish a
 * registration, sends them through RegisterModel, and closes the screen once the server answers.
 * init() builds two wheel pickers: one for sex, and one for the date, fed by three parallel nested
 * lists indexed by year, month and day. The avatar comes from the camera or the gallery after a
 * runtime permission check, then goes through the system crop activity, which writes to newPath;
 * the cropped file becomes cameraFile, the file sent with registration. When registration
 * succeeds, the user profile is fetched through EaseModel, the chat nickname is updated and the
 * screen closes.
 */
package com.example.qwanapp.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.model.RegisterModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the response listener for both models, and as the receiver of
 * permission results, so every flow in the screen comes back to a method of this class.
 */
public class RegisterInActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView top_view_title, reg_sex, reg_date;
    private ImageView top_view_back;
    private Button finish;
    private RoundImageView reg_img;  //头像
    private EditText reg_nickname;
    private String from;
    private EaseModel easeModel;
    private RegisterModel registerModel;
    private TextView top_view_true;
    OptionsPickerView sexOptions;  // 性别
    /**
     * The sex picker returns a position, and that position is read back from this list, so index 0
     * is the first sex option and index 1 the second.
     */
    ArrayList<String> sex_list = new ArrayList<>();
    OptionsPickerView pvOptions;  // 日期
    /**
     * Index n of this list is the year 1900 + n; options2Item_list.get(n) holds that year's months
     * and options3Item_list.get(n).get(m) holds that month's days, so the three lists must stay
     * aligned by index.
     */
    ArrayList<String> options1Item_list = new ArrayList<>();
    ArrayList<ArrayList<String>> options2Item_list = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> options3Item_list = new ArrayList<>();
    /**
     * Scratch lists that the loops in init() replace with a new list on each pass, so the entries
     * added to the outer lists are never shared between years or months.
     */
    ArrayList<String> options2Item;
    ArrayList<String> options3Item;
    ArrayList<ArrayList<String>> options3Item_listq;
    /**
     * Last picked birth date as shown on screen, for example "1990年02月15日".
     */
    String ddString;
    /**
     * Set by cropImage() before the crop starts and read when the crop result returns, so it
     * always names the most recent crop target.
     */
    String newPath;
    AlertDialog upDialog;
    /**
     * The avatar file passed to registerFinish(); it stays null until a photo is captured on an
     * older device or a crop result comes back.
     */
    protected File cameraFile = null;
    protected static final int REQUEST_CODE_CAMERA = 2;  // 照相
    protected static final int REQUEST_CODE_LOCAL = 3;  // 本地图片
    private final static int TAKE_PICTURE = 520;    // 拍照
    /**
     * Destination of the camera capture; it is null when the picture directory could not be
     * created, and onActivityResult then skips cropping.
     */
    public Uri imageUri = null;
    /**
     * Each permission request code tells onRequestPermissionsResult which flow to resume: the
     * camera for REQUEST_CODE1, the gallery for REQUEST_CODE2.
     */
    private static final int REQUEST_CODE1 = 100;   //请求码 获取拍照权限
    private static final int REQUEST_CODE2 = 200;   //请求码 获取存储权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_registerin);
        init();
    }

    /**
     * Wires the views, then fills both pickers before any click can open them, and registers this
     * activity with both models so their replies reach OnMessageResponse.
     */
    private void init() {
        from = getIntent().getStringExtra("from");
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("注册");
        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("跳过");

        reg_img = (RoundImageView) findViewById(R.id.reg_img);
        reg_img.setOnClickListener(this);
        reg_nickname = (EditText) findViewById(R.id.reg_nickname);
        // Caps the nickname at 20 characters while typing, so registerFinish never receives a
        // longer one.
        reg_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});  // 限制输入的长度
        reg_sex = (TextView) findViewById(R.id.reg_sex);
        reg_sex.setOnClickListener(this);
        reg_date = (TextView) findViewById(R.id.reg_date);
        reg_date.setOnClickListener(this);
        finish = (Button) findViewById(R.id.finish);
        finish.setOnClickListener(this);

        // 性别
        sex_list.add("男");
        sex_list.add("女");

        //选项选择器
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                reg_sex.setText(sex_list.get(options1));
            }
        })
                .setTitleText("选择性别")
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setCancelColor(getResources().getColor(R.color.color_gray_6))//标题左边“取消”字样的颜色
                .setSubmitColor(Color.RED)
                .setCyclic(false, false, false)//循环与否
                .build();

        // setNPicker makes the columns independent, and with null second and third lists only the
        // sex column is shown.
        sexOptions.setNPicker(sex_list, null, null);
        sexOptions.setSelectOptions(0);//设置默认选中项

        Calendar rightNow = Calendar.getInstance();
        Integer year = rightNow.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1 to 12 numbering used by the
        // month lists.
        Integer month = rightNow.get(Calendar.MONTH) + 1;
        Integer day = rightNow.get(Calendar.DAY_OF_MONTH);
        // 年份
        for (int i = 1900; i <= year; i++) {
            options1Item_list.add(i + "");
        }
        // 月份
        for (int i = 1900; i <= year; i++) {
            options2Item = new ArrayList<String>();

            if (i == year) {
                // For the current year the months up to and including the current month are
                // listed, so even in January the list is not empty. The day loop further down uses
                // the same j <= month bound, so both levels stay the same length.
                for (int j = 1; j <= month; j++) {
                    // Months are padded to two digits, so 5 becomes "05" while 10 stays "10"; the
                    // date string therefore always has a fixed width.
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else {
                        options2Item.add(j + "");
                    }
                }
            } else {
                for (int j = 1; j <= 12; j++) {
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else {
                        options2Item.add(j + "");
                    }
                }
            }
            options2Item_list.add(options2Item);
        }

        // 日
        for (int i = 1900; i <= year; i++) {
            options3Item_listq = new ArrayList<ArrayList<String>>();
            if (i == year) {   // 现在的同一年
                for (int j = 1; j <= month; j++) {
                    options3Item = new ArrayList<>();

                    // Months with 31 days; the next branch covers the 30-day months, and February
                    // gets 28 or 29 days from the leap-year check.
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 2) {
                        // Inside the current-year branch year equals i, so this is the same
                        // leap-year test the earlier years use.
                        if (VerifyUtil.isRunnian(year)) { //润年
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        } else {
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        }
                    }
                    // The current month offers days up to today only.
                    if (j == month) {
                        // Keeps only the first day entries; for example, on the 15th of a 31-day
                        // month, indices 15 to 30 are removed and "01" to "15" remain.
                        options3Item.subList(day, options3Item.size()).clear();
                    }
                    options3Item_listq.add(options3Item);
                }
            } else {   // 以前的年份 展示所有月份
                for (int j = 1; j <= 12; j++) {
                    options3Item = new ArrayList<>();
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 2) {
                        if (VerifyUtil.isRunnian(i)) { //润年
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        } else {
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        }
                    }
                    options3Item_listq.add(options3Item);
                }
            }
            options3Item_list.add(options3Item_listq);
        }

        //选项选择器
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                ddString = options1Item_list.get(options1) + "年" + options2Item_list.get(options1).get(option2) + "月" + options3Item_list.get(options1).get(option2).get(options3) + "日";
                reg_date.setText(ddString);
            }
        })
                .setTitleText("选择出生日期")
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setLabels("年", "月", "日")
                .setCancelColor(getResources().getColor(R.color.color_gray_6))//标题左边“取消”字样的颜色
                .setSubmitColor(Color.RED)
                .build();

        // setPicker with nested lists links the columns, so the month and day wheels show the
        // entries of the selected year and month.
        pvOptions.setPicker(options1Item_list, options2Item_list, options3Item_list);
        // Opens on the current year, its first month and that month's first day.
        pvOptions.setSelectOptions(options1Item_list.size() - 1, 0, 0);

        registerModel = new RegisterModel(this);
        registerModel.addResponseListener(this);

        easeModel = new EaseModel(this);
        easeModel.addResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (registerModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.FINISHREG)) {
            CloseKeyBoard();
            // After registration succeeds, the user record is fetched; its reply comes back here
            // with the GETUSER url and supplies easeModel.nickName.
            easeModel.getUser("");
        }

        if (easeModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.GETUSER)) {
            // The chat nickname is updated on a separate thread; the activity finishes right away
            // without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    // 环信修改官方昵称
                    EMClient.getInstance().updateCurrentUserNick(easeModel.nickName);
                }
            }.start();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except opening the date picker hides the soft keyboard first, so the picker
        // or dialog is not covered by it.
        switch (v.getId()) {
            case R.id.top_view_back:
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.reg_img:   // 头像修改
                CloseKeyBoard();
                uploadingDialog();
                break;
            case R.id.reg_sex:   // 性别
                CloseKeyBoard();
                sexOptions.show();
                break;
            case R.id.reg_date: // 生日
                pvOptions.show();
                break;
            case R.id.finish:  //注册
                CloseKeyBoard();
                String nickname = reg_nickname.getText().toString();
                String sex = reg_sex.getText().toString();
                String birthday;
                // With no date picked, the birthday is sent as an empty string; otherwise the
                // shown text is passed through VerifyUtil.filterChinese first.
                if (TextUtils.isEmpty(reg_date.getText().toString())) {
                    birthday = "";
                } else {
                    birthday = VerifyUtil.filterChinese(reg_date.getText().toString());
                }


                // All fields may be empty: the nickname and sex can be blank, and cameraFile is
                // null when no avatar was chosen.
                registerModel.registerFinish(cameraFile, nickname, sex, birthday);
                break;
            case R.id.top_view_true:   //跳过
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }
    }

    /**
     * 拍照获取图片
     */
    protected void selectPicFromCamera() {
        // Capture needs mounted external storage, because the output file is placed in the public
        // Pictures folder; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the camera app receives a content URI, so it is granted read
                // access to that URI.
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to this URI; it is kept in imageUri so that
            // onActivityResult can crop the same image.
            imageUri = getOutputMediaFileUri();
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(RegisterInActivity.this, "内存卡不存在!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a timestamped JPEG path under Pictures/Night and returns a URI for it, or null if the
     * directory cannot be created.
     */
    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Night");
        // Names have one-second resolution, so two captures within the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri mediaFileUri = null;

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaFileUri = FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider", file);
        } else {
            cameraFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            mediaFileUri = Uri.fromFile(cameraFile);
        }
        return mediaFileUri;
    }


    /**
     * 本地图库中获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Before KitKat the gallery is opened with GET_CONTENT for any image type; later versions
        // pick straight from the media store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                if (imageUri != null) {
                    cropImage(imageUri);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) {
                // The gallery returns the chosen image as the intent data, so a null intent or
                // null data means nothing was picked.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        cropImage(selectedImage);
                    }
                }
            } else if (requestCode == 0x262) {   //从裁图中回来的
                // The crop wrote its output to newPath, and this file becomes the avatar sent by
                // registerFinish().
                cameraFile = new File(newPath);
                // The avatar view is loaded from the cropped file and shown as a circle, with a
                // placeholder while it loads.
                Glide.with(this)
                        .load("file://" + cameraFile.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .transform(new GlideCircleTransform(this))
                        .into(reg_img);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen the same way the back and skip buttons do. Every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
        // Returning true for back marks the key as handled here; other keys get the result of the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭软键盘
     */
    public void CloseKeyBoard() {
        // Focus is cleared first and the keyboard is then hidden through the nickname field's
        // window token, which works while the field is attached to the window.
        reg_nickname.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reg_nickname.getWindowToken(), 0);
    }


    /**
     * 裁剪图片
     *
     * @param uri 图片的路径
     */

    public void cropImage(Uri uri) {
        // Prepares a fresh timestamped output path, then asks the system crop activity to crop the
        // given image into it; the result returns to onActivityResult.
        String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Night");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs is only logged here, and the crop still starts with the same target
            // path.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            }
        }

        newPath = mediaStorageDir.getPath() + File.separator
                + "IMG_" + CJtimeStamp + ".jpg";

        // Uses the camera app's crop action with its extras: crop enabled, the aspect ratio, the
        // output file, the format and face detection off.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // Equal aspect values make the crop frame square, for example a 7 by 7 ratio gives 1:1.
        intent.putExtra("aspectX", 7);// 裁剪框比例
        intent.putExtra("aspectY", 7);
        // The crop writes to newPath, which is read back when the crop result returns.
        intent.putExtra("output", Uri.fromFile(new File(newPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 0x262);
    }

    /**
     * Shows a bottom sheet-style dialog offering gallery, camera or cancel; each option dismisses
     * it before acting.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is adjusted, and its content is replaced by the
        // custom layout afterward.
        upDialog.show();
        Window window = upDialog.getWindow();
        // Clearing this flag lets the dialog window interact with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   // 宽度充满
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   // 高度自适应
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);      // 底部
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);
        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);    // 相册
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);    // 拍照
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);            // 取消

        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                // The gallery route checks the storage permission only; the camera route below
                // checks both the camera and storage permissions.
                initPermissions(false);   // 存储权限
            }
        });

        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true);   // 拍照权限
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        upDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the camera or the gallery right away when the needed permissions are already granted;
     * otherwise it requests them and resumes in onRequestPermissionsResult.
     */
    private void initPermissions(boolean iscamera) {
        if (iscamera) {
            //判断是否已获得拍照权限
            // The capture is written under the public Pictures folder, so taking a photo needs the
            // storage permission as well as the camera.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //判断 是否需要向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // When the system reports that a rationale should be shown, which happens
                    // after an earlier denial, only a toast pointing to settings appears and no
                    // request is made; only the camera permission is checked for this.
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    //请求权限方法,弹出是否允许使用相机
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE1);
                }
            } else {
                selectPicFromCamera();
            }
        } else {
            // The gallery flow follows the same pattern with the storage permission alone.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的存储授权。", Toast.LENGTH_SHORT).show();
                } else {
                    // The answer arrives in onRequestPermissionsResult with REQUEST_CODE2.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal();     //如果有权限，直接开启相应的功能
            }
        }
    }

    /**
     * 权限申请结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /*
         * 用户同意授权则开启相应的功能，拒绝则提示未获得授权
         */
        if (requestCode == REQUEST_CODE1) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the camera and storage results.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Results follow the order of the requested array, so index 0 is the camera and
                // index 1 is storage; both must be granted.
                selectPicFromCamera();
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }

        // The gallery request asked for one permission, so only the first result is checked, after
        // the length check.
        if (requestCode == REQUEST_CODE2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromLocal();
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
