/*
 * Shows a grid of cities held by QuwanCityModel. init creates the model and registers this
 * activity as its response listener. It shows any cities the model already has, then asks the
 * server for the list. A successful QUWANCITY reply reaches OnMessageResponse, which rebinds the
 * grid through setAdapter. The title-bar back button and the hardware back key both close the
 * screen with the same transition.
 */
package com.example.qwanapp.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.QuwanCityAdapter;
import com.example.qwanapp.model.QuwanCityModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣玩城市列表
 *
 */
public class QuwanCityActivity extends BaseActivity implements OnClickListener, BusinessResponse {

    private ImageView top_view_back;
    private TextView  top_view_title;

    private GridView city_gridview;

    private QuwanCityModel model;
    private QuwanCityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qwcity);

        init();
    }

    private void init(){
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("趣玩城市");

        city_gridview=(GridView) findViewById(R.id.city_gridview);

        model=new QuwanCityModel(this);
        model.addResponseListener(this);
        // Cities the model already holds when it is built are shown at once, before the server
        // reply arrives.
        if(model.quwancity.cityList.size()!=0){
            setAdapter();
        }
        // The listener is registered before this request so that its reply is delivered to
        // OnMessageResponse.
        model.cityListServer();
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only replies whose result code means success are handled, and the URL suffix picks out
        // the city-list request.
        if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

            if (url.endsWith(ProtocolConst.QUWANCITY)) {
                setAdapter();
            }
        }
    }
    private void setAdapter(){
        // The first call creates and binds the adapter. Later calls keep it, point it at the
        // model's current list and call notifyDataSetChanged, so the grid redraws without being
        // rebound.
        if(adapter==null){
            adapter=new QuwanCityAdapter(QuwanCityActivity.this,model.quwancity.cityList);
            city_gridview.setAdapter(adapter);
        }else{
            adapter.cityList=model.quwancity.cityList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
        // Only back is consumed here; other key-down events go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
