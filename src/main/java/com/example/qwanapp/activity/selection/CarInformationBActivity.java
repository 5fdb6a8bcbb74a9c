/*
 * Collects a vehicle's details (plate, owner, model, level, seat count, trunk space), an
 * inspection photo and at least three vehicle photos, then submits them through CarModel.addCar
 * along with the two registration-photo strings passed in by the Intent. init reads the extras,
 * binds the views and asks the model for the level list. Only when OnMessageResponse receives that
 * list are the spinners built and, in "edit" mode, the form is prefilled from the CARDETAIL extra.
 * Each input change calls pd, which enables the next button only when every field is filled.
 * Photos live in allSelectedPicture, which the grid adapter, the picker and camera results, and
 * the upload step all share; server URLs the user removes are collected in deleteUrls.
 */
package com.example.qwanapp.activity.selection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.model.CarModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.protocol.CARDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for back, next and the inspection photo, and receives CarModel network
 * callbacks as the BusinessResponse listener.
 */
public class CarInformationBActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title;

	private ContainsEmojiEditText car_number; //车牌号
	private ContainsEmojiEditText car_owner; //所有人
	private ContainsEmojiEditText car_type; //车辆型号
	private Spinner car_level; //车辆等级
	private Spinner car_busload; //最大载客量
	private Spinner car_space; //后备箱空间
	private ImageView car_inspection; //汽车年检照
	private MyGridView car_img;
	private TextView car_next;

	private LinearLayout car_inspection_layout;
	/**
	 * Starts as an empty CARDETAIL so add mode has a non-null object; in edit mode init replaces
	 * it with the serializable extra.
	 */
	private CARDETAIL service = new CARDETAIL();

	private CarModel model; //领域模型类
	/**
	 * Both come from the Intent and are passed unchanged to addCar.
	 */
	private String carLicenseFront,carLicenseBack; //车辆登记证（上、下）
	/**
	 * Cached by pd and the spinner listeners, then sent by onClick. level holds the server code
	 * rather than the shown text, busload holds the label itself (for example "3人"), and space
	 * holds a 1-based index as a string.
	 */
	private String number,owner,type,level,busload,space; //车牌号、所有人、车型、等级、最大载客量、后备箱空间
	private ArrayAdapter<String> sp_busloadAdapter; //最大载客量
	private ArrayAdapter<String> sp_levelAdapter; //车辆等级
	private ArrayAdapter<String> sp_spaceAdapter; //后备箱空间
	private List<String> sp_level=new ArrayList<String>(); //车辆等级
	private List<String> sp_busload=new ArrayList<String>(); //最大载客量
	private List<String> sp_space=new ArrayList<String>(); //后备箱空间
	private String from; //从哪进入编辑车辆
	/**
	 * Result code for the multi-picture picker (grid photos, state 1).
	 */
	public static final int REQUEST_CODE_CHOOSE = 1;//选择车辆图片

	/**
	 * TAKE_PICTURE is the result code for a grid-photo capture (state 1); TAKE_PICTURE1 is the
	 * code for an inspection-photo capture (state 2).
	 */
	private static final int TAKE_PICTURE = 220;// 拍照
	private String cameraCarPath = null;
	protected File cameraFile = null;
	/**
	 * Output URI of the inspection capture; it is copied into takeUri only when the camera returns
	 * RESULT_OK.
	 */
	public Uri imageUri = null;
	private static final int TAKE_PICTURE1 = 520;// 拍照
	private static final int REQUEST_CODE1 = 100;//动态权限
	private static final int REQUEST_CODE2 = 200;//动态权限
	protected static final int REQUEST_CODE_LOCAL1 = 3;// 从本地相册选取图片
	private boolean is_photo; //是否上传年审照
	/**
	 * Either a file URI from the camera or a content URI from the gallery. It stays null in edit
	 * mode until the user replaces the server photo.
	 */
	private Uri takeUri=null; //拍照之后得到的Uri
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();//图片列表
	/**
	 * Server URLs the user has not deleted; used to rebuild the grid after a picker result and to
	 * offset local indexes on delete.
	 */
	private ArrayList<String> getMyPicture = new ArrayList<String>();//网络请求图片
	private GridAdapter gridAdapter;
	/**
	 * Comma-joined server URLs removed in the grid; sent to addCar so the server can drop them.
	 */
	private String deleteUrls="";
	private ArrayList<String> selectedPicture = new ArrayList<String>();// 返回的图片列表
	/**
	 * Local picks handed back to the picker through resume() so it reopens with them checked.
	 * Camera shots are appended here too.
	 */
	private List<Uri> mSelected=new ArrayList<Uri>(); //选中的图片地址
	/**
	 * Rebuilt on every next click from the local grid entries.
	 */
	private ArrayList<File> files=new ArrayList<File>(); //选中的图片地址文件集
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinformationb);
		init();
	}
	
	private void init(){
		Intent it = this.getIntent();
		this.carLicenseFront = it.getStringExtra("carLicenseFront");
		this.carLicenseBack = it.getStringExtra("carLicenseBack");
		this.from = it.getStringExtra("from");
		// Edit mode copies the server photos into both lists. getMyPicture is a separate copy, so
		// deletions can be tracked without touching the grid list.
		if("edit".equals(this.from)){
			//编辑
			service = (CARDETAIL) this.getIntent().getSerializableExtra("service");
			allSelectedPicture = VerifyUtil.stringToList(service.carPhotos);
			for(int i=0;i<allSelectedPicture.size();i++){
				getMyPicture.add(allSelectedPicture.get(i));
			}
		}
		
		top_view_title=(TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("车辆信息");
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		car_number=(ContainsEmojiEditText) findViewById(R.id.car_number);
		car_owner=(ContainsEmojiEditText) findViewById(R.id.car_owner);
		car_type=(ContainsEmojiEditText) findViewById(R.id.car_type);
		car_level=(Spinner) findViewById(R.id.car_level);
		car_busload=(Spinner) findViewById(R.id.car_busload);
		car_space=(Spinner) findViewById(R.id.car_space);
		car_img = (MyGridView)findViewById(R.id.car_img);
		gridAdapter=new GridAdapter();
		car_img.setAdapter(gridAdapter);
		
		car_inspection_layout=(LinearLayout) findViewById(R.id.car_inspection_layout);
		car_inspection=(ImageView) findViewById(R.id.car_inspection);
		car_inspection.setOnClickListener(this);
		
		// Square inspection tile: a quarter of the screen after 40dp of margin. For example,
		// 1080px at 480dpi gives 40dp = 120px, so (1080-120)/4 = 240px.
		int width=(MyApplication.screenWidth-getPixelsFromDp(40))/4;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width,width);
		car_inspection_layout.setLayoutParams(lp);
		
		//下一步
		car_next=(TextView) findViewById(R.id.car_next);
		
		//下拉框
		sp_busload.clear();
		// Seat labels "1人" through "8人". The chosen label itself is what gets sent as busload.
		for(int i=1;i<9;i++){
			sp_busload.add(i+"人");
		}
		// Five trunk options; their order defines the codes 1 to 5 through position+1 in the
		// spinner listener.
		sp_space.clear();
		sp_space.add("非常宽敞");
		sp_space.add("宽敞");
		sp_space.add("适中");
		sp_space.add("狭窄");
		sp_space.add("非常狭窄");
		
		// Each of the three text watchers reruns pd after every edit, so the button state follows
		// typing.
		car_number.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                pd();
            }
        });
		car_owner.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                pd();
            }
        });
		car_type.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                pd();
            }
        });
		
		//获取车辆等级
		model=new CarModel(this);
		// The level list loads asynchronously. Until it arrives the spinners have no adapters, so
		// level, busload and space stay unset and the button stays disabled.
		model.addResponseListener(this);
		model.getCarLevel();
		
	}
	
	/**
	 * 编辑车辆，初始化数据
	 */
	private void setInitData(){
		car_number.setText(service.plateNumber);
		car_owner.setText(service.carOwner);
		car_type.setText(service.carModel);
		//年审照
		Glide.with(this).load(service.carCheckPhoto).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(car_inspection);
		//车辆等级
		for(int i=0;i<sp_level.size();i++){
			if(service.carLevel.equals(sp_level.get(i))){
				car_level.setSelection(i, true);
				// sp_level was built from model.carlevels in the same order, so index i yields the
				// matching code.
				level=model.carlevels.get(i).code;
			}
		}
		//最大载客量
		for(int i=0;i<sp_busload.size();i++){
			if(service.carLoad.equals(sp_busload.get(i))){
				car_busload.setSelection(i, true);
				busload=sp_busload.get(i);
			}
		}
		//后备箱空间
		for(int i=0;i<sp_space.size();i++){
			if(service.luggageSpaceName.equals(sp_space.get(i))){
				car_space.setSelection(i, true);
				// Example: "宽敞" sits at index 1, so space becomes "2".
				space=i+1+"";
			}
		}
	}
	
	//判断内容
	private void pd(){
		number=car_number.getText().toString().trim();
		owner=car_owner.getText().toString().trim();
		type=car_type.getText().toString().trim();
		
		// Edit mode accepts the existing server inspection photo; add mode requires a new one.
		if("edit".equals(from)){
			//编辑
			if(takeUri!=null || !TextUtils.isEmpty(service.carCheckPhoto)){
				is_photo=true;
			}else{
				is_photo=false;
			}
		}else{
			//添加
			if(takeUri!=null){
				is_photo=true;
			}else{
				is_photo=false;
			}
		}
		
		// The photo minimum counts server and local entries together. With only 2 photos the
		// button stays grey and unclickable even if every other field is filled.
		if(is_photo && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(owner) && !TextUtils.isEmpty(type) && 
				!TextUtils.isEmpty(level) && !TextUtils.isEmpty(busload) && !TextUtils.isEmpty(space) && allSelectedPicture.size()>=3){
			car_next.setOnClickListener(this);
			car_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_angular_all));
		}else{
			car_next.setOnClickListener(null);
			car_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_tese_publish));
		}
	}
	
	/**
	 * 添加车辆、获取车辆等级回调
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.ADDCAR)) {
				finish();
			}
			if (url.endsWith(ProtocolConst.CARLEVEL)) {
				sp_level.clear();
				// Descriptions are added in model order so a spinner position indexes both
				// sp_level and model.carlevels.
				for(int i=0;i<model.carlevels.size();i++){
					sp_level.add(model.carlevels.get(i).desc);
				}
				spinnerSet();
				// Prefill has to come after spinnerSet because it selects items in adapters that
				// spinnerSet creates.
				if("edit".equals(from)){
					setInitData();
				}
				return;
			}
		}
	}
	
	/**
	 * 用下拉框对话框来选择信息
	 */
	private void spinnerSet(){
		//车辆等级
		sp_levelAdapter = new ArrayAdapter<String>(CarInformationBActivity.this,R.layout.spinner_layout,sp_level);  
        car_level.setBackgroundColor(Color.TRANSPARENT);
        sp_levelAdapter.setDropDownViewResource(R.layout.spinner_layout_list);  
        car_level.setAdapter(sp_levelAdapter); 
        car_level.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {
			}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the level code from the model, not the text shown to the user.
				level=model.carlevels.get(position).code;
				pd();
			}
		});
        
        //Spinner选择最大载客量
        sp_busloadAdapter = new ArrayAdapter<String>(CarInformationBActivity.this,R.layout.spinner_layout,sp_busload);  
        car_busload.setBackgroundColor(Color.TRANSPARENT);
        sp_busloadAdapter.setDropDownViewResource(R.layout.spinner_layout_list);  
        car_busload.setAdapter(sp_busloadAdapter); 
        car_busload.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {
			}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				busload=sp_busload.get(position);
				pd();
			}
		});
        
        //Spinner选择后备箱空间
        sp_spaceAdapter = new ArrayAdapter<String>(CarInformationBActivity.this,R.layout.spinner_layout,sp_space);  
        car_space.setBackgroundColor(Color.TRANSPARENT);
        sp_spaceAdapter.setDropDownViewResource(R.layout.spinner_layout_list);  
        car_space.setAdapter(sp_spaceAdapter); 
        car_space.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {
			}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: position 0 ("非常宽敞") becomes "1", and position 4 becomes "5".
				space=position+1+"";
				pd();
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
			
		case R.id.car_next:
			CloseKeyBoard();
			files.clear();
			for(int i=0;i<allSelectedPicture.size();i++){//压缩本地图片，网络图片跳过
				if(allSelectedPicture.get(i).contains("http://")){
				}else{
					if(allSelectedPicture.get(i).contains("file://")){
						String mPath = allSelectedPicture.get(i);
						mPath = mPath.substring(7, mPath.length());
						File ifile = new File(BitmapUtil.compressImage(mPath));
						files.add(ifile);
					}else{
						// Any other entry is a picker URI, resolved to a real file path before
						// compression.
						File ifile = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, Uri.parse(allSelectedPicture.get(i)))));
						files.add(ifile);
					}
				}
			}
			
			// takeFile stays null when the inspection photo was not replaced, for example in edit
			// mode with the server photo kept.
			File takeFile=null;
			if(takeUri!=null){
				takeFile=VerifyUtil.uri2File(CarInformationBActivity.this, takeUri); //年审照
			}
			// Edit sends the existing id, while add sends an empty id. On success
			// OnMessageResponse finishes the screen.
			if("edit".equals(from)){
				//编辑车辆
				model.addCar(service.id,carLicenseFront,carLicenseBack,files,takeFile,number,owner,type,level,busload,space,deleteUrls);
			}else{
				//添加车辆
				model.addCar("",carLicenseFront,carLicenseBack,files,takeFile,number,owner,type,level,busload,space,deleteUrls);
			}
			break;
			
		case R.id.car_inspection: //拍摄
			CloseKeyBoard();
			// State 2 means the inspection photo; the grid's add tile uses state 1.
			uploadingDialog(2);
			break;
		}
	}
	
	AlertDialog upDialog;
	/**
	 * Bottom-anchored chooser with album, camera and cancel. state passes through to
	 * initPermissions, which picks the action: 1 for grid photos, 2 for the inspection photo.
	 */
	public void uploadingDialog(final int state) {
		upDialog = new AlertDialog.Builder(this).create();
		// The window is styled and given its layout after show(), so the custom view replaces the
		// default alert content.
		upDialog.show();
		Window window = upDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading,null);
		window.setContentView(view);
		
		TextView photoalbum=(TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph=(TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel=(TextView) view.findViewById(R.id.uploading_cancel);
		//相册
		photoalbum.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				upDialog.dismiss();
				initPermissions(state, false);
			}
		});
		//拍照
		photograph.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				upDialog.dismiss();
				initPermissions(state, true);
			}
		});
		//取消
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				upDialog.dismiss();
			}
		});
		upDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 动态申请权限
	 */
	private void initPermissions(int state, boolean isCamera) {
		if(isCamera){
			// When permission is missing, the tapped action does not run; the user taps again once
			// it is granted. The capture is written under the public Pictures folder, so storage
			// is needed as well as the camera.
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
					Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE1);
				}
			}else{
				if(state==1){
					goCamare();
				}else if(state==2){
					selectPicFromCamera();
				}
			}
		}else{
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE2);
				}
			}else{
				if(state==1){
					// Counts server photos already in the grid; this local variable hides the
					// plate-number field only inside this block.
					int number = 0;
					for(int i=0;i<allSelectedPicture.size();i++){
						if(allSelectedPicture.get(i).contains("http://")){
							number++;
						}
					}
					// Limits picks to 9 minus the server photos, because local picks are resumed
					// from mSelected. For example, 4 server photos allow 5 picks.
					Picker.from(this)
		            .count(9-number)
		            .enableCamera(false)
		            .setEngine(new GlideEngine())
		            .resume(mSelected)
		            .forResult(REQUEST_CODE_CHOOSE);
				}else if(state==2){
					selectPicFromLocal();
				}
			}
		}
	}
	
	/**
	 * 拍照
	 */
	protected void goCamare() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (allSelectedPicture.size() + 1 > 9) {
                Toast.makeText(CarInformationBActivity.this, getResources().getString(R.string.chose_at_most) + "9" + getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
            } else {
                Intent openCameraIntent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = getOutputMediaFileUri();
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } else {
            Toast.makeText(CarInformationBActivity.this, "内存卡不存在!", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * 车辆图片拍照
	 */
	protected void selectPicFromCamera() {
		imageUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = getOutputMediaFileUri();
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE1);
		} else {
			Toast.makeText(CarInformationBActivity.this, "内存卡不存在!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Create a File for saving an image
	 */
	@SuppressLint("NewApi")
	protected Uri getOutputMediaFileUri() {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        /** Create the storage directory if it does not exist */
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        cameraCarPath = cameraFile.getAbsolutePath();
        return Uri.fromFile(cameraFile);
	}
	
	/**
	 * 从图库获取图片
	 */
	protected void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL1);
	}

	/**
	 * Only RESULT_OK is handled, so cancelling a camera or picker leaves all photo state as it
	 * was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode==TAKE_PICTURE1){ //拍摄年审照完成后
				// A null imageUri means the output file could not be created.
				if (imageUri != null) {
					takeUri=imageUri;
					Glide.with(this).load(takeUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(car_inspection);
					pd();
				}
			}else if(requestCode==REQUEST_CODE_LOCAL1){ //年审照 成功选中
				if (data != null) {
					// The gallery returns a content URI, which uri2File resolves at upload time.
					takeUri=data.getData();
					if(takeUri!=null){
						Glide.with(this).load(takeUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(car_inspection);
					}
					pd();
				} 
			}
			
			// A grid capture is added both to the grid list and to mSelected, so the picker
			// reopens with it checked. Setting the adapter again refreshes the grid.
			if (requestCode == TAKE_PICTURE) { //完成拍照后 跳回activity时执行的语句
				String ad="file://"+cameraCarPath;
				allSelectedPicture.add(ad);
				mSelected.add(Uri.parse(ad));
				car_img.setAdapter(gridAdapter);
				pd();
			}
			// Rebuilds the grid from scratch: remaining server URLs first, then the picker's URIs,
			// skipping duplicates. For example, server [A,B] plus picks [c,d] gives [A,B,c,d].
			if (requestCode == REQUEST_CODE_CHOOSE) {
				mSelected = PicturePickerUtils.obtainResult(data);//获取返回的图片地址数组
				selectedPicture.clear();
				for(Uri u :mSelected){
					selectedPicture.add(u.toString());
				}
				allSelectedPicture.clear();
				for(int i=0;i<getMyPicture.size();i++){//把网络上的图片加到点击返回的图片队列中
					if(!allSelectedPicture.contains(getMyPicture.get(i))){
						allSelectedPicture.add(getMyPicture.get(i));
					}
				}
				for(String picture : selectedPicture){//剔除重复的图
					if (!allSelectedPicture.contains(picture)){
						allSelectedPicture.add(picture);
					}
				}
				car_img.setAdapter(gridAdapter);
				pd();
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the screen the same way as the back arrow.
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Returning true consumes Back, so the default handling does not run as well.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clearing focus and hiding the keyboard through car_number's window token closes the keyboard
	 * for the whole window, whichever field had it.
	 */
	public void CloseKeyBoard(){
		//关闭软键盘
		car_number.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(car_number.getWindowToken(), 0);
	}
	
	/**
	 * 把dp转换成像素
	 */
	public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Shows one cell per photo plus a trailing add tile. Its data is allSelectedPicture, so every
	 * change to that list must be followed by a refresh.
	 */
	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;
		
		public GridAdapter() {
			layoutInflater=LayoutInflater.from(CarInformationBActivity.this);
		}

		public int getCount() {
			// The extra cell is the add tile.
			return allSelectedPicture.size()+1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.childgrid_item, null);
				holder.image=(ImageView)convertView.findViewById(R.id.child_iv);
				holder.btn=(Button) convertView.findViewById(R.id.child_delete);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Four tiles per row after a 30dp margin and three 10dp gaps. For example, 1080px at
			// density 3 gives (1080-90-90)/4 = 225px.
			int width=(MyApplication.screenWidth-Dp2Px(CarInformationBActivity.this,30)-Dp2Px(CarInformationBActivity.this,10)*3)/4;
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,width);
			holder.image.setLayoutParams(lp);
			// The last position is the add tile, which opens the chooser in state 1.
			if(position==allSelectedPicture.size()){
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.find_fbtp));
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						uploadingDialog(1);
					}
				});
				// Position 9 means the grid already holds 9 photos, so the add tile is hidden.
				if(position ==9){
					holder.image.setVisibility(View.GONE);
				}
			}else{
				Glide.with(CarInformationBActivity.this).load(allSelectedPicture.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(holder.image);
				holder.btn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Server photos are recorded for deletion and dropped from getMyPicture
						// before the grid entry is removed.
						boolean isNetwork=allSelectedPicture.get(position).contains("http://");
						if(isNetwork){
							//网络图片
							if(TextUtils.isEmpty(deleteUrls)){
								// The first URL is stored bare and later ones are comma-prefixed,
								// giving "A" and then "A,B".
								deleteUrls=deleteUrls + allSelectedPicture.get(position);
							}else{
								deleteUrls=deleteUrls + "," + allSelectedPicture.get(position);
							}
							getMyPicture.remove(allSelectedPicture.get(position));
						}
						allSelectedPicture.remove(position);
						//本地图片排在网络图片之后，在mSelected中的位置要减去网络图片数
						int localIndex=position-getMyPicture.size();
						// Example: with server [A,B] and local [c,d], deleting c at position 2
						// gives localIndex 2-2 = 0, so the first mSelected entry is removed.
						if(!isNetwork && localIndex>=0 && localIndex<mSelected.size()){
							mSelected.remove(localIndex);
						}
						notifyDataSetChanged();
						pd();
					}
				});
				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Opens the full-screen viewer with the whole list and the tapped index.
						Intent it=new Intent(CarInformationBActivity.this,VPActivity.class);
						it.putExtra("position", position);
						it.putExtra("from", "sdcard");
						it.putStringArrayListExtra("mUrlList", allSelectedPicture);
						startActivity(it);
						overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Cached child views for a grid cell, stored on the cell with setTag so recycled views skip
	 * findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}
	
	/**
	 * 手机屏幕适配，保证间距一致
	 */
	private int getPixelsFromDp(int size) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (size * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
	}

}
