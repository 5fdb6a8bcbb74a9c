/*
 * Lets the user pick a birthday from a three-level year, month, day wheel and hands it back as an
 * eight-digit yyyyMMdd string. An incoming "da" extra seeds the wheel and both labels; selectDate
 * must fill the three parallel option lists before initDate binds them, since the picker reads
 * them by index. Each selection updates the age and second label and stores the new string in
 * myDa. Saving returns myDa with result code 2, while leaving with a myDa different from the
 * passed value opens a confirm dialog instead of closing.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonalAgeActivity  extends BaseActivity implements View.OnClickListener {

    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;

    private LinearLayout psesonalage_layout;
    private TextView psesonalage_age;
    private TextView psesonalage_con;
    /**
     * da is the birthday passed in. myDa is the one currently chosen, and any difference between
     * them counts as an unsaved change; no birthday passed in counts as empty.
     */
    private String da = "";
    private String myDa = "";// 用于判断是否修改过生日
    /**
     * Year used for the default wheel position when no birthday is passed; m and d stay 0 then and
     * are not read.
     */
    private int y=2018;
    private int m;
    private int d;
    /**
     * Confirm dialog shown on leaving with unsaved changes; what its buttons do is up to
     * ShareDialog.
     */
    private ShareDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalage);
        init();
    }

    private void init() {
        da = getIntent().getStringExtra("da");
        dialog = new ShareDialog(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("个人信息");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("保存");
        psesonalage_layout = (LinearLayout) findViewById(R.id.psesonalage_layout);
        psesonalage_age = (TextView) findViewById(R.id.psesonalage_age);
        psesonalage_con = (TextView) findViewById(R.id.psesonalage_con);

        psesonalage_layout.setOnClickListener(this);
        if (da != null && !"".equals(da)) {
            // The string is read as yyyyMMdd, e.g. "19900615" gives y 1990, m 6, d 15, which later
            // become picker positions 90, 5 and 14.
            y=Integer.parseInt(da.substring(0, 4));
            m=Integer.parseInt(da.substring(4, 6));
            d=Integer.parseInt(da.substring(6, 8));
            // Age is derived from year and month only, the second label from month and day; m and
            // d are ints here, so a stored "06" reaches getAstro as "6".
            psesonalage_age.setText(VerifyUtil.getAge(da.substring(0, 4), da.substring(4, 6)) + "岁");
            psesonalage_con.setText(VerifyUtil.getAstro(m+"",d+""));
            myDa = da;
        }
        selectDate();
        initDate();
    }

    /**
     * Parallel picker data: index i of the first list is year 1900+i, the same index in the second
     * holds that year's months, and in the third that year's per-month day lists.
     */
    ArrayList<String> options1Item_list= new ArrayList<String>();
    ArrayList<ArrayList<String>> options2Item_list = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<ArrayList<String>>> options3Item_list = new ArrayList<>();
    /**
     * Scratch references reused by the selectDate loops; each gets a fresh list before filling, so
     * no two years share a list.
     */
    ArrayList<String> options3Item;
    ArrayList<String> options2Item;
    ArrayList<ArrayList<String>> options3Item_listq;

    private void selectDate() {
        //获取系统时间
        Calendar rightNow = Calendar.getInstance();
        Integer year = rightNow.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        Integer month = rightNow.get(Calendar.MONTH) + 1;
        Integer day = rightNow.get(Calendar.DATE);
        int i = 1900;
        //年的循环
        for (i = 1900; i <= year; i++) {
            // One entry per year from 1900 to the current year.
            options1Item_list.add(i+"");
        }
        //月的循环，将月份循环进options2Item_list中去
        for (i = 1900; i <= year; i++) {
            options2Item = new ArrayList<>();
            // In the current year only months up to the current month are offered, e.g. in June
            // only 01 to 06.
            if (i==year) {//是当前年的月份的循环
                for (int j=1;j<=month;j++){
                    // Zero-padding keeps months two characters, so yy+mm+dd is always eight
                    // digits.
                    if (j<10){
                        options2Item.add("0"+j);
                    }else{
                        options2Item.add(j + "");
                    }
                }
            }else{
                for (int j = 1; j <= 12; j++) {
                    if (j<10){
                        options2Item.add("0"+j);
                    }else{
                        options2Item.add(j + "");
                    }
                }
            }
            options2Item_list.add(options2Item);
        }
        //天的循环，将天循环进options3Item_listq中去
        for (i = 1900; i <= year; i++) {
            options3Item_listq = new ArrayList<>();
            if (i==year){
                for (int j=1;j<=month;j++){
                    options3Item = new ArrayList<>();
                    // Days per month: 31 for these seven, 30 for the four below, and for February
                    // 29 when VerifyUtil.isRunnian returns true for the year, else 28.
                    if (j==1||j==3||j==5||j==7||j==8||j==10||j==12){
                        for (int n = 1; n <= 31; n++) {
                            if (n<10){
                                options3Item.add("0"+n);
                            }else{
                                options3Item.add(n + "");
                            }
                        }
                    }else if (j==4||j==6||j==9||j==11){
                        for (int k = 1; k <= 30; k++) {
                            if (k<10){
                                options3Item.add("0"+k);
                            }else{
                                options3Item.add(k + "");
                            }
                        }
                    }else if (j==2){
                        if (VerifyUtil.isRunnian(year)) {
                            for(int l=1;l<=29;l++){
                                if (l<10){
                                    options3Item.add("0"+l);
                                }else{
                                    options3Item.add(l + "");
                                }
                            }
                        } else {
                            for(int l=1;l<=28;l++){
                                if (l<10){
                                    options3Item.add("0"+l);
                                }else{
                                    options3Item.add(l + "");
                                }
                            }
                        }
                    }
                    // The current month offers days up to today only.
                    if (j==month){
                        // Drops the days after today: with day 10 the list keeps indices 0 to 9,
                        // "01" to "10".
                        options3Item.subList(day, options3Item.size()).clear();
                    }
                    options3Item_listq.add(options3Item);
                }
            }else{
                for (int j = 1; j <= 12; j++) {
                    options3Item = new ArrayList<>();
                    if (j==1||j==3||j==5||j==7||j==8||j==10||j==12){
                        for (int n = 1; n <= 31; n++) {
                            if (n<10){
                                options3Item.add("0"+n);
                            }else{
                                options3Item.add(n + "");
                            }
                        }
                    }else if (j==4||j==6||j==9||j==11){
                        for (int k = 1; k <= 30; k++) {
                            if (k<10){
                                options3Item.add("0"+k);
                            }else{
                                options3Item.add(k + "");
                            }
                        }
                    }else if (j==2){
                        // Each past year is tested on its own value i, so February's length
                        // follows that year.
                        if (VerifyUtil.isRunnian(i)) {
                            for(int l=1;l<=29;l++){
                                if (l<10){
                                    options3Item.add("0"+l);
                                }else{
                                    options3Item.add(l + "");
                                }
                            }
                        } else {
                            for(int l=1;l<=28;l++){
                                if (l<10){
                                    options3Item.add("0"+l);
                                }else{
                                    options3Item.add(l + "");
                                }
                            }
                        }
                    }
                    options3Item_listq.add(options3Item);
                }
            }
            // Appended in year order, so index i here matches index i of options1Item_list.
            options3Item_list.add(options3Item_listq);
        }
    }

    OptionsPickerView pvOptions;
    private void initDate() {
        // The listener gets three positions, and each deeper list is reached through the shallower
        // index, so the three lists must stay aligned.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String yy = options1Item_list.get(options1);
                String mm = options2Item_list.get(options1).get(option2);
                String dd = options3Item_list.get(options1).get(option2).get(options3);
                psesonalage_age.setText(VerifyUtil.getAge(yy, mm) + "岁");
                psesonalage_con.setText(VerifyUtil.getAstro(mm, dd));
                // Same yyyyMMdd shape as the incoming extra, so comparing with da detects a
                // change.
                myDa = yy + mm + dd;
            }
        })
                .setTitleText("选择出生日期")
                .setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.color_line))
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setLabels("年", "月", "日")
                .setCancelColor(getResources().getColor(R.color.color_gray_6))
                .setSubmitColor(Color.RED)
                .build();
        //把数据绑定到数据适配器中
        pvOptions.setPicker(options1Item_list, options2Item_list, options3Item_list);
        // 默认选中已有生日，没有时选中年份的第一天
        if (TextUtils.isEmpty(da)) {
            // With no birthday y is still 2018, so position 118 opens the wheel at 2018.
            pvOptions.setSelectOptions(y - 1900, 0, 0);
        } else {
            // Stored month and day are one-based while picker positions are zero-based.
            pvOptions.setSelectOptions(y - 1900, m - 1, d - 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A null extra is compared as empty, so opening with no birthday and picking none
            // counts as unchanged.
            if (!myDa.equals(da == null ? "" : da)) {
                dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
            } else {
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        }

        // Only back is consumed; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                if (!myDa.equals(da == null ? "" : da)) {
                    dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
                } else {
                    finish();
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }
                break;
            case R.id.psesonalage_layout:
                // Shows the picker whose data and start position were set once in initDate.
                pvOptions.show();
                break;
            case R.id.top_view_true:
                // Saving needs a date either passed in or picked; otherwise a centred toast asks
                // for one and the screen stays open.
                if (TextUtils.isEmpty(myDa)){
                    ToastView toast = new ToastView(PersonalAgeActivity.this, "请选择出生日期");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("da", myDa);
                // Result code 2 carries the new string under the same "da" key it arrived with.
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }
    }
}
