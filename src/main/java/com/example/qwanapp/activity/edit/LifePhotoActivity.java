/*
 * Lists the user's life photos page by page, uploads newly picked images and deletes checked ones,
 * all through LifePhotoModel, whose replies come back to OnMessageResponse. A successful upload or
 * delete triggers a fresh list request, and that list reply redraws the adapter and recomputes how
 * many more images may be picked. The title-bar button toggles a static edit mode: entering hides
 * the upload button, leaving sends the adapter's checked photos as one comma-joined delete.
 * Picking runs through the storage permission, then Picker, then onActivityResult. Leaving returns
 * the current photo count with result code 2.
 */
package com.example.qwanapp.activity.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.LifePhotoAdapter;
import com.example.qwanapp.model.LifePhotoModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LifePhotoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
    /**
     * Request code for the storage permission request; it differs from REQUEST_CODE_CHOOSE, which
     * tags the picker result.
     */
    private static final int REQUEST_CODE = 100;//权限申请自定义码
    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;
    private TextView lifephone_hint;
    private TextView lifephone_upload;
    private XListView xlistView;
    private LifePhotoAdapter adapter;
    private LifePhotoModel model;
    /**
     * Public and static, so it can be read without an instance; it is toggled by the title-bar
     * button, and load-more is skipped while it is true.
     */
    public static boolean isEdit = false;
    /**
     * URIs from the last pick; null until the first picker result, handed to Picker's resume call,
     * and cleared after a successful upload.
     */
    private List<Uri> mSelected;
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Upper bound handed to the picker; setAdapter recomputes it from the server photo count so
     * the total stays within 100.
     */
    private int canUploadNumber = 9;

    public static final int REQUEST_CODE_CHOOSE = 1;
    /**
     * Set from the "see" intent extra; it only decides whether the hint text is shown.
     */
    private boolean see = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifephoto);
        init();
    }

    private void init() {
        see = getIntent().getBooleanExtra("see", false);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("生活照");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("编辑");
        lifephone_hint = (TextView) findViewById(R.id.lifephone_hint);
        lifephone_upload = (TextView) findViewById(R.id.lifephone_upload);
        lifephone_upload.setOnClickListener(this);
        xlistView = (XListView) findViewById(R.id.lifephone_listview);
        // Paging works by pulling up for more only; pull-down refresh is off, which is why
        // onRefresh does nothing.
        xlistView.setPullLoadEnable(true, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);

        if (see) {
            lifephone_hint.setVisibility(View.VISIBLE);
        } else {
            lifephone_hint.setVisibility(View.GONE);
        }

        model = new LifePhotoModel(this);
        model.addResponseListener(this);
        // If the model already holds photos when built, they are shown at once; the request below
        // then refreshes them.
        if (model.photoList.size() > 0) {
            setAdapter();
        }
        model.photoList();
    }

    /**
     * Recomputes the pick limit from model.photoCount, then either creates the adapter or swaps in
     * the model's current list and redraws.
     */
    private void setAdapter() {
        //计算可以上传图片的数量
        if (Integer.valueOf(model.photoCount) < 92) {
            // Below 92 stored photos a full batch of 9 is allowed; from 92 on, only the room left
            // to 100, e.g. 95 stored gives 5 and 100 gives 0, which blocks the upload button.
            canUploadNumber = 9;
        } else if (Integer.valueOf(model.photoCount) >= 92) {
            canUploadNumber = 100 - Integer.valueOf(model.photoCount);
        }

        if (adapter == null) {
            adapter = new LifePhotoAdapter(LifePhotoActivity.this, model.photoList);
            xlistView.setAdapter(adapter);
        } else {
            adapter.photolists = model.photoList;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called for every model reply, success or not; the url suffix tells which request finished.
     */
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both spinners stop first so a failed reply still ends the pull animation.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
            if (url.endsWith(ProtocolConst.GETPHOTO)) {
                xlistView.setRefreshTime();
                setAdapter();
            }
            if (url.endsWith(ProtocolConst.UPLOADPHOTO)) {
                // The uploaded selection is cleared so the next picker session starts empty, then
                // the list is reloaded to include the new photos.
                mSelected.clear();
                model.photoList();
            }

            if (url.endsWith(ProtocolConst.DELETEPHOTO)) {
                // Reloading removes the deleted photos from view and makes setAdapter recompute
                // the pick limit.
                model.photoList();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                Intent intent = new Intent();
                intent.putExtra("photoCount", model.photoCount);
                // Result code 2 with the photo count goes back to the caller; the back key does
                // the same.
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.lifephone_upload:
                // A limit of 0 or less means 100 photos are already stored.
                if (canUploadNumber <= 0) {
                    ToastView toast = new ToastView(LifePhotoActivity.this, "可上传图片数最多100张");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                initPermissions();
                break;
            case R.id.top_view_true:
                if (isEdit) {
                    //编辑
                    if (LifePhotoAdapter.photos.size() > 0) {
                        String deletePhoto = "";
                        // Joins the checked ids with commas, e.g. a, b, c becomes "a,b,c"; nothing
                        // is sent when none are checked.
                        for (int i = 0; i < LifePhotoAdapter.photos.size(); i++) {
                            if (i == 0) {
                                deletePhoto += LifePhotoAdapter.photos.get(i);
                            } else {
                                deletePhoto = deletePhoto + "," + LifePhotoAdapter.photos.get(i);
                            }
                        }
                        model.photoDelete(deletePhoto);
                    }
                    top_view_true.setText("编辑");
                    lifephone_upload.setVisibility(View.VISIBLE);
                    // Edit mode ends whether or not anything was deleted, and the redraw lets the
                    // list show it.
                    isEdit = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //删除
                    top_view_true.setText("删除");
                    lifephone_upload.setVisibility(View.GONE);
                    isEdit = true;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {
        // Paging pauses during edit mode, and more is asked for only while albumCount is known and
        // exceeds the photos loaded, e.g. 20 loaded of 35 requests the next page.
        if (!isEdit) {
            if (!"".equals(model.albumCount) && model.photoList.size() < Integer.parseInt(model.albumCount)) {
                model.photoListMore();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            // Each URI is turned to a string and parsed back, resolved to a file path, compressed
            // by BitmapUtil, and the compressed file joins the batch; the whole batch goes up in
            // one photoUpload call.
            mSelected = PicturePickerUtils.obtainResult(data);
            selectedPicture.clear();
            for (Uri u : mSelected) {
                selectedPicture.add(u.toString());
            }
            files.clear();
            for (int i = 0; i < selectedPicture.size(); i++) {
                File ifile = new File(BitmapUtil.compressImage(getRealPathFromUri(this, Uri.parse(selectedPicture.get(i)))));
                files.add(ifile);
            }
            model.photoUpload(files);
        }
    }

    /**
     * Resolves a content URI to its file path from the media DATA column of the first row; the
     * cursor is closed in finally even if the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 动态申请权限
     */
    private void initPermissions() {

        // Already granted opens the picker; if Android says a rationale should be shown, a toast
        // points to system settings and no request is made; otherwise the system permission dialog
        // is requested.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。",
                        Toast.LENGTH_SHORT).show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        } else {
            // The picker is limited to canUploadNumber images, has the camera off and loads images
            // through GlideEngine; its result arrives in onActivityResult under
            // REQUEST_CODE_CHOOSE.
            Picker.from(this)
                    .count(canUploadNumber)
                    .enableCamera(false)
                    .setEngine(new GlideEngine())
                    .resume(mSelected)
                    .forResult(REQUEST_CODE_CHOOSE);
        }

    }


    /**
     * Back returns the photo count like the title-bar back; true is returned for every key, so
     * none reaches the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.putExtra("photoCount", model.photoCount);
            setResult(2, intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return true;
    }

}
