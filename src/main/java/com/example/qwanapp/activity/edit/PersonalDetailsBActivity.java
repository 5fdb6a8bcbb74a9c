/*
 * Lets the user edit their profile: it loads the cached user record from MineModel, fills the
 * screen's fields and labels, and saves the result through PersonalDetailsModel. Each editable
 * field keeps two values: a working copy that edits change, and a second copy, named with a
 * trailing "2", kept from load time so a back press can tell whether anything was edited. Most
 * fields are edited in a child activity started for a result, and onActivityResult copies the
 * returned value back into the working field and its label. The avatar goes through a choice
 * dialog, a permission check, the camera or gallery, then a system crop whose output file is sent
 * with the save. The save button runs the checks in order and posts only when all of them pass; a
 * successful edit-user response then refreshes the user data and closes the screen.
 */
package com.example.qwanapp.activity.edit;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.mine.AboutMineActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.model.PersonalDetailsModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on this screen, receives network responses from both models, and receives
 * runtime permission results; edits stay in fields until the save button posts them.
 */
public class PersonalDetailsBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;
    private RoundImageView psesonal_headimg;
    private TextView psesonal_img_number;
    private LinearLayout psesonal_layout_imgs;
    private ContainsEmojiEditText psesonal_nickname;
    private TextView psesonal_age;
    private LinearLayout psesonal_layout_age;
    private TextView psesonal_sex;
    private LinearLayout psesonal_layout_sex;
    private ContainsEmojiEditText psesonal_job;
    private TextView psesonal_hometown;
    private LinearLayout psesonal_layout_hometown;
    private TextView psesonal_feature;
    private LinearLayout psesonal_layout_feature;
    private LinearLayout psesonal_layout_paperimgs;
    private TextView psesonal_paperimg_number;
    private TextView psesonal_language;
    private LinearLayout psesonal_layout_language;
    private TextView psesonal_abme;
    private LinearLayout psesonal_layout_abme;
    private TextView psesonal_region;
    private LinearLayout psesonal_layout_region;
    private ShareDialog dialog;
    private PersonalDetailsModel model;
    //头像
    private String icon;
    /**
     * Set once in init from the cached user and not changed afterwards; the back checks compare
     * the working values against these.
     */
    private String icon2;
    //昵称
    private String nickname;
    private String nickname2;
    //生日
    private String birthday;
    private String birthday2;
    //性别
    private String sex;
    private String sex2;
    //生活照数量
    private String photoCount;
    //职业
    private String occupation;
    private String occupation2;
    /**
     * Read from the launching intent and passed unchanged as the last argument of postDataServer;
     * unlike cityCode, it is not checked before saving.
     */
    private String areaId = "";
    /**
     * When this equals "LocaleActivity", the title and button text switch to the completion
     * wording and the life-photo screen is opened with see=true.
     */
    private String from = "";
    //身份证信息
    private String typeCount;
    /**
     * Handed to IdenPhotoActivity and replaced with the lists it returns under request code 200.
     */
    private ArrayList<String> guideCardList = new ArrayList<>();
    private ArrayList<String> drivingCardList = new ArrayList<>();
    private ArrayList<String> otherCardList = new ArrayList<>();
    //语言种类
    private String language = "";
    private String language2 = "";
    //关于我
    private String description = "";
    private String description2 = "";
    private MineModel mineModel;
    /**
     * userTags, systemTags and tags are all sent to PersonalLabelActivity and replaced by its
     * result; only tags feeds the label and the comma-joined id list sent on save.
     */
    private ArrayList<USERTAGS> userTags = new ArrayList<>();
    private ArrayList<USERTAGS> systemTags = new ArrayList<>();
    private ArrayList<USERTAGS> tags = new ArrayList<>();
    private ArrayList<USERTAGS> tags2 = new ArrayList<>();
    /**
     * The language string split on commas; it is used only to build the shortened label.
     */
    private List<String> languageResult = new ArrayList<>();
    //故乡
    private String curCity = "";
    private String curCity2 = "";
    /**
     * Hometown code from the cache or from HometownActivity; save refuses to post while it is
     * empty, whereas curCity is what the label shows.
     */
    private String cityCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        // Has to run after setContentView, because init looks up views that exist only once the
        // layout is inflated.
        init();
    }

    private void init() {
        // The cache is read before any field copies mineModel.user, so every working and original
        // value starts from the same data.
        mineModel = new MineModel(this);
        mineModel.addResponseListener(this);
        mineModel.readMineLocalDataCache();
        // When the local cache has no language, the user data cache is read as well before the
        // values are copied.
        if (TextUtils.isEmpty(mineModel.user.language)) {
            mineModel.readMineUserDataCache();
        }
        from = getIntent().getStringExtra("from");
        areaId = getIntent().getStringExtra("areaId");

        //赋初值
        icon2 = mineModel.user.icon;
        nickname2 = mineModel.user.nickname;
        birthday2 = mineModel.user.birthday;
        sex2 = mineModel.user.sex;
        occupation2 = mineModel.user.occupation;
        tags2 = mineModel.user.tags;
        language2 = mineModel.user.language;
        curCity2 = mineModel.user.hometown;
        description2 = mineModel.user.description;

        // Working copies; clicks and child-activity results change these, and they are what save
        // sends.
        icon = mineModel.user.icon;
        photoCount = mineModel.user.photoCount;
        nickname = mineModel.user.nickname;
        birthday = mineModel.user.birthday;
        sex = mineModel.user.sex;
        occupation = mineModel.user.occupation;
        userTags = mineModel.user.userTags;
        systemTags = mineModel.user.systemTags;
        tags = mineModel.user.tags;
        language = mineModel.user.language;
        curCity = mineModel.user.hometown;
        cityCode = mineModel.user.areaId;
        // For example "A,B,C" becomes [A, B, C]; Arrays.asList returns a fixed-size list backed by
        // the split array.
        if (!TextUtils.isEmpty(language)) {
            languageResult = Arrays.asList(language.split("\\,"));
        }
        description = mineModel.user.description;
        typeCount = mineModel.typeCount;
        guideCardList = mineModel.guideCardList;
        drivingCardList = mineModel.drivingCardList;
        otherCardList = mineModel.otherCardList;
        dialog = new ShareDialog(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);

        psesonal_headimg = (RoundImageView) findViewById(R.id.psesonal_headimg);
        // Draws the cached avatar as a circle; the placeholder drawable shows while loading.
        Glide.with(this).load(icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_image).into(psesonal_headimg);

        psesonal_layout_imgs = (LinearLayout) findViewById(R.id.psesonal_layout_imgs);
        psesonal_img_number = (TextView) findViewById(R.id.psesonal_img_number);
        // Shown as a count out of 100; for example a photoCount of "7" reads "7/100", and an empty
        // value reads "0/100".
        if (!TextUtils.isEmpty(photoCount)) {
            psesonal_img_number.setText(photoCount + "/100");
        } else {
            psesonal_img_number.setText("0/100");
        }
        psesonal_nickname = (ContainsEmojiEditText) findViewById(R.id.psesonal_nickname);
        if (!TextUtils.isEmpty(nickname)) {
            psesonal_nickname.setText(nickname);
        }
        psesonal_layout_age = (LinearLayout) findViewById(R.id.psesonal_layout_age);
        psesonal_age = (TextView) findViewById(R.id.psesonal_age);
        if (TextUtils.isEmpty(birthday)) {
            psesonal_age.setText("请选择");
        } else {
            // birthday must be yyyyMMdd digits, at least eight characters: "19900512" gives
            // getAge("1990", "05") and getAstro("05", "12"), shown as the age followed by the
            // sign.
            int userAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
            String userAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
            psesonal_age.setText(userAge + "岁 " + userAstro);
        }
        psesonal_layout_sex = (LinearLayout) findViewById(R.id.psesonal_layout_sex);
        psesonal_sex = (TextView) findViewById(R.id.psesonal_sex);
        if (TextUtils.isEmpty(sex)) {
            psesonal_sex.setText("请选择");
        } else {
            // Only "F" and "M" are mapped; any other non-empty code leaves the label with whatever
            // text the layout gives it.
            if ("F".equals(sex)) {
                psesonal_sex.setText("女");
            } else if ("M".equals(sex)) {
                psesonal_sex.setText("男");
            }
        }
        psesonal_job = (ContainsEmojiEditText) findViewById(R.id.psesonal_job);
        if (!TextUtils.isEmpty(occupation)) {
            psesonal_job.setText(occupation);
        }
        psesonal_layout_hometown = (LinearLayout) findViewById(R.id.psesonal_layout_hometown);
        psesonal_hometown = (TextView) findViewById(R.id.psesonal_hometown);
        if (TextUtils.isEmpty(curCity)) {
            psesonal_hometown.setText("请选择");
        } else {
            psesonal_hometown.setText(curCity);
        }
        psesonal_layout_feature = (LinearLayout) findViewById(R.id.psesonal_layout_feature);
        psesonal_feature = (TextView) findViewById(R.id.psesonal_feature);
        // Shows at most two tag names, plus "..." when a third exists: [a, b, c, d] gives
        // "a,b...", [a] gives "a", and null or empty shows the placeholder.
        if (tags != null && tags.size() > 0) {
            String userTag = "";
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0) {
                    userTag = userTag + tags.get(i).userTagName;
                } else if (i == 1) {
                    userTag = userTag + "," + tags.get(i).userTagName;
                } else if (i == 2) {
                    userTag = userTag + "...";
                }
            }
            psesonal_feature.setText(userTag);
        } else {
            psesonal_feature.setText("请选择");
        }
        psesonal_headimg.setOnClickListener(this);
        psesonal_layout_imgs.setOnClickListener(this);
        psesonal_layout_age.setOnClickListener(this);
        psesonal_layout_sex.setOnClickListener(this);
        psesonal_layout_hometown.setOnClickListener(this);
        psesonal_layout_feature.setOnClickListener(this);

        psesonal_layout_paperimgs = (LinearLayout) findViewById(R.id.psesonal_layout_paperimgs);
        psesonal_layout_language = (LinearLayout) findViewById(R.id.psesonal_layout_language);
        psesonal_layout_abme = (LinearLayout) findViewById(R.id.psesonal_layout_abme);
        psesonal_layout_region = (LinearLayout) findViewById(R.id.psesonal_layout_region);
        psesonal_paperimg_number = (TextView) findViewById(R.id.psesonal_paperimg_number);
        // Count of ID document types out of 3; an empty value shows "0/3".
        if (!TextUtils.isEmpty(typeCount)) {
            psesonal_paperimg_number.setText(typeCount + "/3");
        } else {
            psesonal_paperimg_number.setText("0/3");
        }
        psesonal_language = (TextView) findViewById(R.id.psesonal_language);
        // Same two-item shortening as the tags: "A,B,C" shows as "A,B...".
        if (!TextUtils.isEmpty(language)) {
            String userLanguage = "";
            for (int i = 0; i < languageResult.size(); i++) {
                if (i == 0) {
                    userLanguage = userLanguage + languageResult.get(i);
                } else if (i == 1) {
                    userLanguage = userLanguage + "," + languageResult.get(i);
                } else if (i == 2) {
                    userLanguage = userLanguage + "...";
                }
            }
            psesonal_language.setText(userLanguage);
        } else {
            psesonal_language.setText("请选择");
        }
        psesonal_abme = (TextView) findViewById(R.id.psesonal_abme);
        if (TextUtils.isEmpty(description)) {
            psesonal_abme.setText("点击填写");
        } else {
            psesonal_abme.setText(description);
        }
        psesonal_region = (TextView) findViewById(R.id.psesonal_region);


        psesonal_layout_paperimgs.setOnClickListener(this);
        psesonal_layout_language.setOnClickListener(this);
        psesonal_layout_abme.setOnClickListener(this);
        psesonal_layout_region.setOnClickListener(this);

        // Save requests go through this model; because this activity is registered as its
        // listener, the replies reach OnMessageResponse.
        model = new PersonalDetailsModel(this);
        model.addResponseListener(this);
        psesonal_layout_paperimgs.setVisibility(View.VISIBLE);
        psesonal_layout_language.setVisibility(View.VISIBLE);
        psesonal_layout_abme.setVisibility(View.VISIBLE);
        // The ID, language and about-me rows are shown, and the region row is hidden.
        psesonal_layout_region.setVisibility(View.GONE);
        if ("LocaleActivity".equals(from)) {
            top_view_true.setText("提交");
            top_view_title.setText("完善资料");
        } else {
            top_view_true.setText("保存");
            top_view_title.setText("个人信息");
        }

        // List order sets the picker indexes: index 0 is male, stored as "M", and index 1 is
        // female, stored as "F".
        sex_list.add("男");
        sex_list.add("女");
        sexOptions = new OptionsPickerBuilder(PersonalDetailsBActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Picking a value only updates the label and the sex field; nothing is sent until
                // save.
                psesonal_sex.setText(sex_list.get(options1));
                if ("男".equals(sex_list.get(options1))) {
                    sex = "M";
                } else if ("女".equals(sex_list.get(options1))) {
                    sex = "F";
                }
            }
        }).setTitleText("选择性别").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).setSubmitColor(Color.RED).setCyclic(false, false, false).build();
        sexOptions.setNPicker(sex_list, null, null);
        // "F" preselects index 1; any other value, empty included, preselects index 0.
        if ("F".equals(sex)) {
            sexOptions.setSelectOptions(1);
        } else {
            sexOptions.setSelectOptions(0);
        }
    }

    /**
     * Both models report to this method. The success code and the EDITUSER suffix together limit
     * the action to a successful profile save, so other responses are ignored here.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // 保存个人资料
        if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.EDITUSER)) {
            // Requests the user record through mineModel and then closes the screen at once.
            mineModel.getUserData("localId");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String cNickname;
        String cBirthday;
        String cOccupation;
        String cTags;
        switch (v.getId()) {
            case R.id.top_view_back:
                CloseKeyBoard();
                // The two text fields are read into the working values first, so typed changes
                // count in the comparison. If all eight values match their originals the screen
                // closes; otherwise ShareDialog asks for confirmation.
                nickname = psesonal_nickname.getText().toString().trim();
                occupation = psesonal_job.getText().toString().trim();
                if (icon.equals(icon2) && nickname.equals(nickname2) && birthday.equals(birthday2) && sex.equals(sex2) && occupation.equals(occupation2) && curCity.equals(curCity2) && description.equals(description2) && language.equals(language2)) {
                    finish();
                } else {
                    dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
                }
                break;
            case R.id.psesonal_headimg:
                CloseKeyBoard();
                uploadingDialog();
                break;
            case R.id.psesonal_layout_imgs:
                CloseKeyBoard();
                // The life-photo screen returns photoCount under request code 500.
                intent = new Intent(this, LifePhotoActivity.class);
                if ("LocaleActivity".equals(from)) {
                    intent.putExtra("see", true);
                } else {
                    intent.putExtra("see", false);
                }
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_paperimgs:
                CloseKeyBoard();
                intent = new Intent(this, IdenPhotoActivity.class);
                // The current card lists go out here, and the replacements come back under request
                // code 200.
                intent.putExtra("guideCardList", guideCardList);
                intent.putExtra("drivingCardList", drivingCardList);
                intent.putExtra("otherCardList", otherCardList);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_age:
                CloseKeyBoard();
                intent = new Intent(this, PersonalAgeActivity.class);
                // The birthday goes out under "da", and PersonalAgeActivity returns the new one
                // under the same key with request code 100.
                intent.putExtra("da", birthday);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_sex:
                CloseKeyBoard();
                // Sex is the one field edited in place through the picker built in init, with no
                // child activity.
                sexOptions.show();
                break;
            case R.id.psesonal_layout_hometown:
                CloseKeyBoard();
                intent = new Intent(this, HometownActivity.class);
                startActivityForResult(intent, 666);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_feature:
                CloseKeyBoard();
                intent = new Intent(this, PersonalLabelActivity.class);
                // All three tag lists are sent so the label screen can show both tag sets along
                // with the current selection; the result arrives under request code 800.
                intent.putExtra("systemTags", systemTags);
                intent.putExtra("userTags", userTags);
                intent.putExtra("tags", tags);
                startActivityForResult(intent, 800);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_language:
                CloseKeyBoard();
                intent = new Intent(this, LanguageActivity.class);
                // The result comes back under request code 400 as a comma-separated string.
                intent.putExtra("language", language);
                startActivityForResult(intent, 400);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_abme:
                CloseKeyBoard();
                intent = new Intent(this, AboutMineActivity.class);
                // The result comes back under request code 300.
                intent.putExtra("description", description);
                startActivityForResult(intent, 300);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.top_view_true:
                // Nickname and occupation come straight from the edit fields; every other value
                // comes from fields already updated by the picker or by child results.
                cNickname = psesonal_nickname.getText().toString().trim();
                cBirthday = birthday;
                cOccupation = psesonal_job.getText().toString().trim();
                cTags = "";
                // Joins the tag ids with commas and no trailing comma: ids 3 and 7 give "3,7". No
                // tags leaves the string empty, which the check below rejects.
                if (tags != null && tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        if (i == 0) {
                            cTags = cTags + tags.get(i).userTagId;
                        } else {
                            cTags = cTags + "," + tags.get(i).userTagId;
                        }
                    }
                }

                // Checks run in this order, and the first one that fails shows a centred toast and
                // stops; the post happens only if all nine pass.
                if (TextUtils.isEmpty(cNickname)) {
                    ToastView toast = new ToastView(this, "昵称不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(cBirthday)) {
                    ToastView toast = new ToastView(this, "请填写星座年龄");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(photoCount) || Integer.valueOf(photoCount) < 5) {
                    ToastView toast = new ToastView(this, "请上传至少5张生活照");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(sex)) {
                    ToastView toast = new ToastView(this, "请选择性别");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(cOccupation)) {
                    ToastView toast = new ToastView(this, "请填写您的职业");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(cityCode)) {
                    ToastView toast = new ToastView(this, "请选择故乡");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(cTags)) {
                    ToastView toast = new ToastView(this, "请选择个人特色");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(language)) {
                    ToastView toast = new ToastView(this, "请选择语言种类");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(description)) {
                    ToastView toast = new ToastView(this, "请填写关于您的个人介绍");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // cameraFile holds the cropped avatar after request 608. Below Android N it
                    // can instead hold the camera's output file if the crop did not finish, and it
                    // is null when no new avatar was chosen.
                    model.postDataServer(cameraFile, cNickname, cBirthday, sex, cOccupation, cityCode, cTags, language, description, areaId);
                }

                break;


            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key repeats the top-bar back check, so both ways out ask before edits
        // are discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            nickname = psesonal_nickname.getText().toString().trim();
            occupation = psesonal_job.getText().toString().trim();
            if (icon.equals(icon2) && nickname.equals(nickname2) && birthday.equals(birthday2) && sex.equals(sex2) && occupation.equals(occupation2) && curCity.equals(curCity2) && description.equals(description2) && language.equals(language2)) {
                finish();
            } else {
                dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
            }
        }
        // Only back is marked as handled by this activity; other keys go on to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two result channels: result code 2 comes from this app's editor screens, and RESULT_OK
        // from the camera, gallery and crop activities.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            if (requestCode == 100) {
                // The returned value must also be yyyyMMdd with at least eight characters, or the
                // substrings below throw.
                birthday = data.getStringExtra("da");
                int gtAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
                String gtAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
                psesonal_age.setText(gtAge + "岁 " + gtAstro);
            }
            if (requestCode == 200) {
                // Only the label uses the returned count; the typeCount field keeps the value
                // loaded in init.
                int typeCounts = data.getIntExtra("typeCount", 0);
                psesonal_paperimg_number.setText(typeCounts + "/3");

                guideCardList = data.getStringArrayListExtra("guideCardList");
                drivingCardList = data.getStringArrayListExtra("drivingCardList");
                otherCardList = data.getStringArrayListExtra("otherCardList");
            }
            if (requestCode == 300) {
                // The field takes the returned text even when it is empty, but the label is only
                // rewritten for non-empty text, so an empty result leaves the old text on screen.
                description = data.getStringExtra("description");
                if (!TextUtils.isEmpty(description)) {
                    psesonal_abme.setText(description);
                }
            }
            if (requestCode == 400) {
                // The string is split again and the label rebuilt with the same two-item
                // shortening; an empty result shows the placeholder.
                language = data.getStringExtra("language");
                if (!TextUtils.isEmpty(language)) {
                    languageResult = Arrays.asList(language.split("\\,"));
                    String userLanguage = "";
                    for (int i = 0; i < languageResult.size(); i++) {
                        if (i == 0) {
                            userLanguage = userLanguage + languageResult.get(i);
                        } else if (i == 1) {
                            userLanguage = userLanguage + "," + languageResult.get(i);
                        } else if (i == 2) {
                            userLanguage = userLanguage + "...";
                        }
                    }
                    psesonal_language.setText(userLanguage);
                } else {
                    psesonal_language.setText("请选择");
                }
            }
            if (requestCode == 500) {
                // The new count becomes the value the at-least-5 check uses on save; an empty
                // result leaves the label as it was.
                photoCount = data.getStringExtra("photoCount");
                if (!TextUtils.isEmpty(photoCount)) {
                    psesonal_img_number.setText(photoCount + "/100");
                }
            }
            if (requestCode == 800) {
                // These unchecked casts assume the label screen put ArrayList<USERTAGS> extras;
                // the lists replace the ones sent out.
                userTags = (ArrayList<USERTAGS>) data.getSerializableExtra("userTags");
                systemTags = (ArrayList<USERTAGS>) data.getSerializableExtra("systemTags");
                tags = (ArrayList<USERTAGS>) data.getSerializableExtra("tags");
                if (tags != null && tags.size() > 0) {
                    String userTag = "";
                    for (int i = 0; i < tags.size(); i++) {
                        if (i == 0) {
                            userTag = userTag + tags.get(i).userTagName;
                        } else if (i == 1) {
                            userTag = userTag + "," + tags.get(i).userTagName;
                        } else if (i == 2) {
                            userTag = userTag + "...";
                        }
                    }
                    psesonal_feature.setText(userTag);
                } else {
                    psesonal_feature.setText("请选择");
                }
            }
            if (requestCode == 666) {
                // cityCode is what save checks and sends, and curCity is what the label shows and
                // the back check compares.
                cityCode = data.getStringExtra("cityCode");
                curCity = data.getStringExtra("curCity");
                if (TextUtils.isEmpty(curCity)) {
                    psesonal_hometown.setText("请选择");
                } else {
                    psesonal_hometown.setText(curCity);
                }
            }
        }

        if (resultCode == RESULT_OK) {
            // The camera wrote into imageUri, which selectPicFromCamera prepared. icon is set to
            // its file path so the back check sees a change, and the image then goes on to
            // cropping.
            if (requestCode == TAKE_PICTURE) {
                if (imageUri != null) {
                    icon = VerifyUtil.getRealFilePath(this, imageUri);
                    cropImage(imageUri);
                }

            } else if (requestCode == REQUEST_CODE_LOCAL) {
                // The gallery returns the chosen image's Uri in data; without it, nothing changes.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        icon = VerifyUtil.getRealFilePath(this, selectedImage);
                        cropImage(selectedImage);
                    }
                }
            } else if (requestCode == 608) {
                cameraFile = new File(newPath);
                Glide.with(this).load("file://" + cameraFile.getPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).transform(new GlideCircleTransform(this)).into(psesonal_headimg);
            }
        }
    }

    //调用系统裁剪图片的方法
    public void cropImage(Uri uri) {
        // Builds a timestamped output path like IMG_yyyyMMdd_HHmmss.jpg under the "Night" folder
        // in the public Pictures directory, then starts the system crop. Equal aspectX and aspectY
        // values ask for a square crop, and the result arrives under request code 608. A failed
        // mkdirs is only logged.
        String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            }
        }
        newPath = mediaStorageDir.getPath() + File.separator + "IMG_" + CJtimeStamp + ".jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From Android N the source may be a FileProvider content Uri, so the crop activity needs
        // read and write grants for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 7);
        // The crop output goes to a plain file Uri at newPath; the 608 branch reads the file from
        // newPath rather than from the returned data.
        intent.putExtra("output", Uri.fromFile(new File(newPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 608);
    }


    /**
     * TAKE_PICTURE tags the camera result. REQUEST_CODE1 and REQUEST_CODE2 are runtime-permission
     * request codes, a separate channel from activity results, so they are not mixed up with the
     * birthday (100) and card (200) requests.
     */
    private static final int TAKE_PICTURE = 520;
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    /**
     * Held in a field so the anonymous click handlers below can dismiss it.
     */
    AlertDialog upDialog;

    /**
     * show() comes before the window is changed; the window is then stretched to full width,
     * anchored to the bottom, dimmed behind, and given the custom layout as its content.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        Window window = upDialog.getWindow(); // 得到对话框
        // Clearing this flag lets the dialog window interact with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f; // 设置透明度
        lp.dimAmount = 0.8f; // 设置黑暗度
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);
        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
        // Album passes false and camera passes true to initPermissions; both dismiss the dialog
        // first.
        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(false); // 从相册中选取照片
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true); // 拍照
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        // Touches outside do not close the dialog, so only a choice or cancel dismisses it, apart
        // from the back key.
        upDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The camera path needs CAMERA, and the album path needs WRITE_EXTERNAL_STORAGE. If the system
     * says a rationale should be shown, only a toast pointing to the settings appears and no
     * request is made; otherwise the request continues in onRequestPermissionsResult. A permission
     * already granted goes straight to the picker.
     */
    private void initPermissions(boolean isCamera) {
        if (isCamera) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
                }
            } else {
                selectPicFromCamera();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal();
            }
        }
    }

    /**
     * Refuses with a toast unless external storage is mounted. Otherwise it asks
     * getOutputMediaFileUri for a target, and the camera writes there before returning under
     * TAKE_PICTURE.
     */
    protected void selectPicFromCamera() {
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
            return;
        } else {
            Intent openCameraIntent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the camera app use the content Uri that getOutputMediaFileUri returns from
                // Android N on.
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // create a file to save the image
            imageUri = getOutputMediaFileUri();
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    /**
     * Set by selectPicFromCamera and read when the camera result arrives, so it links the request
     * to its result.
     */
    public Uri imageUri = null;

    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri uri = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider",
                    new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
        } else {
            cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            uri = Uri.fromFile(cameraFile);
        }
        return uri;
    }

    // REQUEST_CODE_LOCAL用于判断到底是哪个activity返回的
    protected static final int REQUEST_CODE_LOCAL = 3;

    protected void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromCamera();
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromLocal();
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Any view's window token identifies the whole window, so the keyboard hides whichever field
     * has focus; clearFocus only drops focus from the occupation field.
     */
    public void CloseKeyBoard() {
        psesonal_job.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(psesonal_job.getWindowToken(), 0);
    }


    /**
     * Filled in init before the picker is built; its order sets the index-to-code mapping used in
     * the selection listener.
     */
    ArrayList<String> sex_list = new ArrayList<>();
    OptionsPickerView sexOptions;
    /**
     * Avatar file sent with the save; set only below Android N in getOutputMediaFileUri, or after
     * a finished crop.
     */
    protected File cameraFile = null;
    /**
     * Written by cropImage and read when the 608 crop result arrives, so a crop started here must
     * finish before that branch runs.
     */
    private String newPath = "";
}
