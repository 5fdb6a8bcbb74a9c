/*
 * Lets the user edit their own profile, starting from the user data cached by MineModel, and sends
 * the edited values to the server through PersonalDetailsModel. init copies each cached field
 * twice: once into a working value that the screen changes, and once into a snapshot (the names
 * ending in 2). Leaving by the top back button or the Back key compares the two and either closes
 * at once or shows a confirm dialog. Birthday, hometown, tags and life photos are edited in child
 * activities whose results come back with result code 2. The avatar goes through a fixed order:
 * permission check, then camera or gallery, then the system crop screen, then cameraFile, which
 * save uploads.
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
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the response listener of both models, so OnMessageResponse
 * receives the replies of each of them.
 */
public class PersonalDetailsActivity extends BaseActivity implements OnClickListener, BusinessResponse, OnRequestPermissionsResultCallback {
	private TextView top_view_title, top_view_true, psesonal_age, psesonal_sex, psesonal_img_number, psesonal_hometown, psesonal_feature;
	private ImageView top_view_back;
	private RoundImageView psesonal_headimg;
	private ContainsEmojiEditText psesonal_nickname,  psesonal_job;
	private LinearLayout psesonal_layout_imgs,psesonal_layout_age,psesonal_layout_feature,psesonal_layout_hometown,psesonal_layout_sex;
	
	/**
	 * Working values that the screen changes. nickname and occupation are only copied back from
	 * their text fields when the user leaves; save reads the fields directly instead.
	 */
	private String icon,nickname,birthday,sex,occupation,language,description,photoCount;
	/**
	 * Snapshot of the cached values, taken once in init. The leave checks compare the working
	 * values against it to decide whether to finish or to ask first.
	 */
	private String icon2,nickname2,birthday2,sex2,occupation2;
	private PersonalDetailsModel model;
	private MineModel mineModel;
	private ShareDialog dialog;
	private ArrayList<USERTAGS> userTags = new ArrayList<USERTAGS>();
	private ArrayList<USERTAGS> systemTags = new ArrayList<USERTAGS>();
	private ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>();
	private ArrayList<USERTAGS> tags2 = new ArrayList<USERTAGS>();
	private String curCity = "";
	private String curCity2 = "";
	/**
	 * Area id sent on save. Only the hometown screen's result changes it, while curCity holds the
	 * name that is shown.
	 */
	private String cityCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        init();
    }

    private void init()
    {
        mineModel = new MineModel(this);
        mineModel.addResponseListener(this);
        // The cache has to be loaded before any of the user fields below are copied, because every
        // starting value on this screen comes from it.
        mineModel.readMineUserDataCache();
        icon = mineModel.user.icon;
        icon2 = mineModel.user.icon;
        photoCount = mineModel.user.photoCount;
        nickname = mineModel.user.nickname;
        nickname2 = mineModel.user.nickname;
        birthday = mineModel.user.birthday;
        birthday2 = mineModel.user.birthday;
        sex = mineModel.user.sex;
        sex2 = mineModel.user.sex;
        occupation = mineModel.user.occupation;
        occupation2 = mineModel.user.occupation;
        curCity = mineModel.user.hometown;
        curCity2 = mineModel.user.hometown;
        cityCode = mineModel.user.areaId;
        userTags = mineModel.user.userTags;
        systemTags = mineModel.user.systemTags;
        tags = mineModel.user.tags;
        tags2 = mineModel.user.tags;
        language = mineModel.user.language;
        description = mineModel.user.description;
        
        dialog = new ShareDialog(this);
    	
    	top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("个人信息");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        
        psesonal_headimg = (RoundImageView) findViewById(R.id.psesonal_headimg);
		// Loads the cached avatar URL and crops it to a circle. The placeholder shows while
		// loading and when icon is empty.
		Glide.with(this).load(icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_image).into(psesonal_headimg);
		psesonal_layout_imgs = (LinearLayout) findViewById(R.id.psesonal_layout_imgs);
		psesonal_img_number = (TextView) findViewById(R.id.psesonal_img_number);
		// The count is shown out of 100. For example, "12" gives "12/100", and a null or empty
		// count gives "0/100".
		if (!TextUtils.isEmpty(photoCount)) {
			psesonal_img_number.setText(photoCount+"/100");
		}else{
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
		}else{
			// The birthday is read as a fixed-width digit string. For "19900512", getAge receives
			// "1990" and "05", and getAstro receives "05" and "12". A string shorter than 8
			// characters would throw here.
			int userAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
			String userAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
			psesonal_age.setText(userAge+"岁 "+userAstro);
		}
		
		psesonal_layout_sex = (LinearLayout) findViewById(R.id.psesonal_layout_sex);
		psesonal_sex = (TextView) findViewById(R.id.psesonal_sex);
		if (TextUtils.isEmpty(sex)) {
			psesonal_sex.setText("请选择");
		}else{
			// Only "F" and "M" are mapped. Any other non-empty value leaves the text the layout
			// already has.
			if ("F".equals(sex)) {
				psesonal_sex.setText("女");
				
			}else if ("M".equals(sex)) {
				psesonal_sex.setText("男");
				
			}
		}
		
		psesonal_job = (ContainsEmojiEditText) findViewById(R.id.psesonal_job);
		if (!TextUtils.isEmpty(occupation)) {
			psesonal_job.setText(occupation);
		}
		
		psesonal_layout_hometown = (LinearLayout) findViewById(R.id.psesonal_layout_hometown);
		psesonal_hometown = (TextView) findViewById(R.id.psesonal_hometown);

		psesonal_hometown = (TextView) findViewById(R.id.psesonal_hometown);
		if (TextUtils.isEmpty(curCity)) {
			psesonal_hometown.setText("请选择");
		}else{
			psesonal_hometown.setText(curCity);
		}
		
		psesonal_layout_feature = (LinearLayout) findViewById(R.id.psesonal_layout_feature);
		psesonal_feature = (TextView) findViewById(R.id.psesonal_feature);
		// The summary shows at most two names. For tags [A, B, C, D] the loop builds "A,B..." and
		// never looks at index 3, and a single tag A gives just "A".
		if (tags != null && tags.size()>0) {
			String userTag = "";
			for (int i = 0; i < tags.size(); i++) {
				if (i == 0) {
					userTag += tags.get(i).userTagName;
				}else if (i == 1) {
					userTag += ","+tags.get(i).userTagName;
				}else if (i == 2) {
					userTag += "...";
				}
			}
			psesonal_feature.setText(userTag);
		}else{
			psesonal_feature.setText("请选择");
		}
		
		psesonal_headimg.setOnClickListener(this);
		psesonal_layout_imgs.setOnClickListener(this);
		psesonal_layout_age.setOnClickListener(this);
		psesonal_layout_sex.setOnClickListener(this);
		psesonal_layout_hometown.setOnClickListener(this);
		psesonal_layout_feature.setOnClickListener(this);
		
		// This second model only posts the edits. Its reply is what lets OnMessageResponse close
		// the screen.
		model = new PersonalDetailsModel(this);
		model.addResponseListener(this);
		top_view_true.setText("保存");
		
		sex_list.add("男");
        sex_list.add("女");
        // The picker's index maps back to the server code. Index 0 ("男") sets sex to "M" and index
        // 1 ("女") sets "F", so the leave check sees the change.
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
            	psesonal_sex.setText(sex_list.get(options1));
            	if ("男".equals(sex_list.get(options1))) {
					sex = "M";
				}else if ("女".equals(sex_list.get(options1))) {
					sex = "F";
				}
            }
        }).setTitleText("选择性别").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).setSubmitColor(Color.RED).setCyclic(false, false, false).build();
        //装载数据进选项取
        sexOptions.setNPicker(sex_list, null, null);
        // The picker opens on the saved value. An empty or unknown sex falls back to index 0.
        if ("F".equals(sex)) {
			sexOptions.setSelectOptions(1);
		}else {
			sexOptions.setSelectOptions(0);
		}
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    	// The screen closes only when the reply succeeds and comes from the edit-user URL. Failed
    	// saves and replies from other URLs leave it open with nothing shown.
    	if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)&&url.endsWith(ProtocolConst.EDITUSER)) {
    		finish();
		}
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_view_back:{
        	CloseKeyBoard();
        	// The two free-text fields are copied back here so that the comparison below covers
        	// what the user typed.
        	nickname = psesonal_nickname.getText().toString().trim();
        	occupation = psesonal_job.getText().toString().trim();
        	// Closes at once only if icon is non-empty and unchanged and nickname, birthday, sex,
        	// occupation and hometown name all match the snapshot. An empty icon therefore always
        	// leads to the dialog. Tags and photo count are not compared.
        	if (!TextUtils.isEmpty(icon)&&icon.equals(icon2)&&TextUtils.equals(nickname, nickname2)&&TextUtils.equals(birthday, birthday2)&&TextUtils.equals(sex, sex2)&&TextUtils.equals(occupation, occupation2)&&TextUtils.equals(curCity, curCity2)) {
        		finish();
			}else {
				// The dialog's buttons are handled inside ShareDialog. This method only opens it.
				dialog.publicDialog("提示","退出将不保存修改信息，请问是否退出?","确定","取消");
			}
		}
            break;
        
        case R.id.psesonal_headimg: {
        	CloseKeyBoard();
        	uploadingDialog();
		}
            break;
            
        case R.id.psesonal_layout_imgs: {
        	CloseKeyBoard();
        	Intent intent1 = new Intent(this, LifePhotoActivity.class);
        	// "see" set to false opens the photo screen for editing. Its result comes back under
        	// request code 500 with a new photoCount.
        	intent1.putExtra("see", false);
        	startActivityForResult(intent1, 500);
    		overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
            break;
            
        case R.id.psesonal_layout_age: {
        	CloseKeyBoard();
        	Intent intent = new Intent(this, PersonalAgeActivity.class);
    		// The current birthday goes out under the same "da" key that onActivityResult reads
    		// the new one from.
    		intent.putExtra("da", birthday);
    		startActivityForResult(intent, REQUEST_CODE1);
    		overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
            break;
           
        case R.id.psesonal_layout_sex: {
        	CloseKeyBoard();
        	sexOptions.show();
		}
            break;
            
        case R.id.psesonal_layout_hometown: {
        	CloseKeyBoard();
        	Intent intent = new Intent(this, HometownActivity.class);
    		startActivityForResult(intent, 666);
    		overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
            break;
            
        case R.id.psesonal_layout_feature: {
        	CloseKeyBoard();
        	Intent intent = new Intent(this, PersonalLabelActivity.class);
        	// All three tag lists are passed out. Request code 800 later replaces all three with
        	// the lists the label screen returns.
        	intent.putExtra("systemTags", systemTags);
        	intent.putExtra("userTags", userTags);
        	intent.putExtra("tags", tags);
    		startActivityForResult(intent, 800);
    		overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
            break;
            
        case R.id.top_view_true: {
        	// Save reads the two text fields directly and uses the working values for everything
        	// else, so it does not depend on a leave check having run first.
        	String cNickname = psesonal_nickname.getText().toString().trim();
			String cBirthday = birthday;
			String cOccupation = psesonal_job.getText().toString().trim();
			String cTags = "";
			// The ids are joined with commas, with none in front of the first. Ids 3, 7, 9 give
			// "3,7,9", and an empty or null list sends "".
			if (tags != null && tags.size()>0) {
				for (int i = 0; i < tags.size(); i++) {
					if (i == 0) {
						cTags += tags.get(i).userTagId;
					}else{
						cTags += ","+tags.get(i).userTagId;
					}
				}
			}
			// An empty nickname, including one that was only spaces before trim, shows a centred
			// toast. The break leaves the switch without posting.
			if(TextUtils.isEmpty(cNickname)) {
				ToastView toast = new ToastView(this, "昵称不能为空");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// cameraFile stays null until the capture or crop steps below have set an image file.
			model.postDataServer(cameraFile,cNickname,cBirthday,sex,cOccupation,cityCode,cTags);
		}
            break;
        default:
            break;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			CloseKeyBoard();
			nickname = psesonal_nickname.getText().toString().trim();
			occupation = psesonal_job.getText().toString().trim();
			if (!TextUtils.isEmpty(icon)&&icon.equals(icon2)&&TextUtils.equals(nickname, nickname2)&&TextUtils.equals(birthday, birthday2)&&TextUtils.equals(sex, sex2)&&TextUtils.equals(occupation, occupation2)&&TextUtils.equals(curCity, curCity2)) {
        		finish();
			}else {
				dialog.publicDialog("提示","退出将不保存修改信息，请问是否退出?","确定","取消");
			}
		}
		// Back is consumed, so it never falls through to the default finish. The activity closes
		// only through the checks above; other keys go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is the value the child edit screens return. For each of them, data is used
        // without a null check.
        if(resultCode == 2)  {
        	if (requestCode == REQUEST_CODE1) { // PersonalAgeActivity
        		birthday = data.getStringExtra("da");
				// This parses the new birthday the same way init does, so it also needs at least 8
				// characters.
				int gtAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
				String gtAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
				psesonal_age.setText(gtAge+"岁 "+gtAstro);
			}
        	
        	if (requestCode == 500) { // LifePhotoActivity  
        		photoCount = data.getStringExtra("photoCount");
        		if (!TextUtils.isEmpty(photoCount)) {
        			psesonal_img_number.setText(photoCount+"/100");
				}
			}
        	
        	if (requestCode == 800) {  // PersonalLabelActivity
        		userTags = (ArrayList<USERTAGS>) data.getSerializableExtra("userTags");
        		systemTags = (ArrayList<USERTAGS>) data.getSerializableExtra("systemTags");
        		tags = (ArrayList<USERTAGS>) data.getSerializableExtra("tags");
        		// Rebuilds the summary with the same two-names-then-"..." rule used in init.
        		if (tags != null && tags.size()>0) {
        			String userTag = "";
        			for (int i = 0; i < tags.size(); i++) {
        				if (i == 0) {
        					userTag += tags.get(i).userTagName;
        				}else if (i == 1) {
        					userTag += ","+tags.get(i).userTagName;
        				}else if (i == 2) {
        					userTag += "...";
        				}
        			}
        			psesonal_feature.setText(userTag);
        		}else{
        			psesonal_feature.setText("请选择");
        		}
			}
        	
        	if (requestCode == 666) {  // HometownActivity
        		// cityCode is what save sends and curCity is what gets displayed and compared on
        		// leave. Both come from the hometown screen.
        		cityCode = data.getStringExtra("cityCode");
        		curCity = data.getStringExtra("curCity");
        		if (TextUtils.isEmpty(curCity)) {
        			psesonal_hometown.setText("请选择");
				}else{
					psesonal_hometown.setText(curCity);
				}
			}
        }
        // The camera, gallery and crop screens report success with RESULT_OK, unlike the app's own
        // child screens.
        if(resultCode== android.app.Activity.RESULT_OK){
	        if(requestCode==TAKE_PICTURE){// 拍照
	        	if (imageUri != null) {
	        		// Setting icon to the local path makes it differ from the snapshot, so leaving
	        		// afterwards asks for confirmation. The crop step then works on the same URI.
	        		icon = VerifyUtil.getRealFilePath(this, imageUri);
		        	System.out.println("---------icon:"+icon);
		        	cropImage(imageUri);
				}
			}else if(requestCode==REQUEST_CODE_LOCAL){//相册
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// A gallery pick with no data or no URI is ignored, and the avatar stays
						// as it was.
						icon = VerifyUtil.getRealFilePath(this, selectedImage);
						cropImage(selectedImage);
					}
				}
			}else if (requestCode == 608) { // 剪裁结果
				// newPath was set by cropImage before the crop screen was launched. The file
				// written there becomes the upload and the new preview.
				cameraFile = new File(newPath);
				Glide.with(this).load("file://"+cameraFile.getPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).transform(new GlideCircleTransform(this)).into(psesonal_headimg);
			}
        }
    }
    
    private static final int TAKE_PICTURE = 520;
 	protected static final int REQUEST_CODE_LOCAL = 3;// 用这个标识请求gallery的activity

    protected File cameraFile = null;
    String newPath = "";
    public void cropImage(Uri uri) {
    	// The output name has one-second resolution, so two crops within the same second write to
    	// the same file.
    	String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      	File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
      	if (! mediaStorageDir.exists()){
          if (! mediaStorageDir.mkdirs()){
              Log.d("MyCameraApp", "failed to create directory");
          }
      	}
      	newPath = mediaStorageDir.getPath() + File.separator + "IMG_"+ CJtimeStamp + ".jpg";
       // 调用系统中自带的图片剪裁
      	Intent intent = new Intent("com.android.camera.action.CROP");
      	intent.setDataAndType(uri, "image/*");
      	// The flags let the crop app read the source URI and write its output, which matters when
      	// the source is a FileProvider URI from the camera path.
      	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      	}
      	intent.putExtra("crop", "true");
      	// An equal aspect ratio requests a square crop, which matches the circular avatar display.
      	intent.putExtra("aspectX", 7);
      	intent.putExtra("aspectY", 7);
      	// The crop result is written to newPath rather than returned in data. That is why request
      	// 608 reads the file instead of the intent.
      	intent.putExtra("output", Uri.fromFile(new File(newPath)));
      	intent.putExtra("outputFormat", "JPEG");
      	intent.putExtra("noFaceDetection", true); // no face detection
      	startActivityForResult(intent, 608);

    }
    
    AlertDialog upDialog;
  	public void uploadingDialog() {
          // The dialog is shown before its window is changed, because the window's attributes and
          // content view are set on the created window.
          upDialog = new AlertDialog.Builder(this).create();
          upDialog.show();
          Window window = upDialog.getWindow();
          // Clearing this flag lets the dialog's window interact with the soft keyboard.
          window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.width = WindowManager.LayoutParams.MATCH_PARENT;
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
          lp.alpha = 1.0f;
          // The dialog fills the screen width at the bottom, and the activity behind it is dimmed
          // to 0.8.
          lp.dimAmount = 0.8f;
          window.setAttributes(lp);
          window.setGravity(Gravity.BOTTOM);
          
          View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
          window.setContentView(view);

          TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);// 相册
          TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);// 拍照
          TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);// 取消
          
          photoalbum.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
              	upDialog.dismiss();
              	// Dismisses first and then asks for permission. false leads to the gallery with
              	// storage permission, and true leads to the camera with camera permission.
              	initPermissions(false);
              }
          });
          photograph.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
              	upDialog.dismiss();
              	initPermissions(true);
              }
          });
          cancel.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
              	upDialog.dismiss();
              }
          });
          // Touches outside the sheet don't close it. Only the three buttons or Back do.
          upDialog.setCanceledOnTouchOutside(false);
      }

    /**
     * REQUEST_CODE1 is used both as the age screen's activity request and as the camera permission
     * request. The two come back through different callbacks, so they don't mix.
     */
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
	OptionsPickerView sexOptions;
	ArrayList<String> sex_list = new ArrayList<String>();
	/**
	 * If the permission is already granted, the picker opens at once. Otherwise the request's
	 * result arrives in onRequestPermissionsResult, which opens the picker on grant.
	 */
	private void initPermissions(boolean isCamera) {
        if (isCamera) {
			// When a rationale is due, only a toast is shown and the permission is not requested
			// again.
			if (ContextCompat.checkSelfPermission(
						this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this,Manifest.permission.CAMERA)) {
						Toast.makeText(this,"请在 设置-应用管理 中开启此应用的拍照授权。",Toast.LENGTH_SHORT).show();
					}else {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.CAMERA},REQUEST_CODE1);
					}
			}else {
				selectPicFromCamera();
			}
		}else{
			if (ContextCompat.checkSelfPermission(
						this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(this,"请在 设置-应用管理 中开启此应用的储存授权。",Toast.LENGTH_SHORT).show();
					}else {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE2);
					}
			}else {
				selectPicFromLocal();
			}
        }
    }
	
	public Uri imageUri = null;
	/**
	 * 拍照获取图片
	 */
	protected void selectPicFromCamera() {
        // The capture is written to external storage, so without mounted storage the camera is not
        // opened.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "内存卡不存在!" , Toast.LENGTH_LONG).show();
            return;
        }
        Intent openCameraIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is kept in a field because the camera result does not carry it back.
        // onActivityResult reads it for TAKE_PICTURE and skips the crop when it is null.
        imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
	
	@SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri(){
    	// Uses the same Pictures subfolder and timestamp naming as cropImage. The method returns
    	// null when the folder cannot be created.
    	File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

    	if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        Uri uri = null;
		// The FileProvider authority string has to match a provider declared in the app manifest,
		// or getUriForFile throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// 从FileProvider获取Uri
			uri = FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider",
					new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg"));
		}else{
			String imagePath = mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg";
			// On older versions the capture file is also stored in cameraFile, so an upload is
			// possible even before the crop finishes.
			cameraFile = new File(imagePath);
			// 直接用fromFile
			uri = Uri.fromFile(cameraFile);
		}
		return uri;
    }

	protected void selectPicFromLocal() {
        Intent intent;
        // Before KitKat a generic image chooser is used. From KitKat on the picker queries the
        // media store's external images directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }
	
	public void CloseKeyBoard() { 
		// The window token is shared by every view in the window, so using the job field's token
		// hides the keyboard no matter which field had focus.
		psesonal_job.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(psesonal_job.getWindowToken(), 0);
    }

	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
		// Checks only the first result. An empty grantResults array, as can happen when the
		// request is interrupted, is treated as a denial.
		if (requestCode == REQUEST_CODE1) {
			if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
				selectPicFromCamera();
			}else {
				Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == REQUEST_CODE2) {
			if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
				selectPicFromLocal();
			}else {
				Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
