/*
 * Backs a screen of a user's collected items by fetching four separate paginated lists from the
 * server: community entries into collect_list, tese entries into tesedetails, line services into
 * collectselections and line templates into selections. Each list has a refresh call that clears
 * it and asks for page 1, and a load-more call that appends the next 10 using a page number
 * derived from the list's current size, so refresh has to run first. Every response overwrites the
 * shared responsePublic code and message before OnMessageResponse notifies listeners, who then
 * read the public fields. Successful community and line-template responses are also written to
 * .dat files, and the constructor parses the community file back.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.COLLECTSELECTION;
import com.example.qwanapp.protocol.COLLECTSELECTIONLIST;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONLIST;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏 列表
 */
public class MineCollectModel extends BaseModel {

    /**
     * Holds the code and message of whichever response arrived last; all eight request callbacks
     * and the cache parser write into this one object. It also supplies the timeStamp and token
     * sent with every request.
     */
    public PUBLIC responsePublic = new PUBLIC();

    // 写缓存文件用
    private PrintStream ps = null;

    // 社区
    public String totalResult = "";

    /**
     * Community entries, rebuilt by refresh and grown by load-more. Its size also picks the next
     * page number, so removing entries here changes which page dataListMoreServer asks for.
     */
    public ArrayList<HOMEMEILI> collect_list = new ArrayList<HOMEMEILI>();

    // 特色
    public String totalResult_tese = "";

    /**
     * Replaced by the object parsed from the latest tese page, so it only ever describes one page;
     * tesedetails keeps the items of every page loaded since the last refresh.
     */
    public TESELIST teselist = new TESELIST();

    /**
     * Accumulated tese items, cleared only by dataTeseListServer; its size drives the page number
     * in dataTeseListMoreServer.
     */
    public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();

    // 精选线路
    public String totalResult_selection = "";

    /**
     * Parsed object of the latest line-service page; collectselections accumulates its
     * lineServiceList across pages.
     */
    public COLLECTSELECTIONLIST collectselectionlist = new COLLECTSELECTIONLIST();

    public ArrayList<COLLECTSELECTION> collectselections = new ArrayList<COLLECTSELECTION>();

    /**
     * Taken from SELECTIONLIST.totalCount on each successful line-template page, both on refresh
     * and on load-more.
     */
    public String totalCount = ""; // 精选线路 数目

    public SELECTIONLIST selectionList = new SELECTIONLIST(); // 精选的对象

    /**
     * Line templates accumulated by collectLineData and collectLineMoreData; its size picks the
     * next page.
     */
    public ArrayList<SELECTION> selections = new ArrayList<SELECTION>(); // 精选线路

    /**
     * Opened on the "oauth_token" preferences file; each request reads userId from it and sends an
     * empty string when none is stored.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * Used as the cache subdirectory under rootpath, so fileSave and readMineCollectDataCache
     * build the same folder.
     */
    String pkName;
    public String rootpath;

    /**
     * The community cache is read synchronously here, on the calling thread. As a result,
     * collect_list and totalResult already hold the last saved successful response as soon as the
     * model exists, before any network call.
     */
    public MineCollectModel(Context context) {
        super(context);
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
        pkName = mContext.getPackageName();
        rootpath = ProtocolConst.FILEPATH;

        readMineCollectDataCache(); // 社区
    }

    // 社区 开始

    // --读取本地缓存----------
    public void readMineCollectDataCache() {
        // This is the path fileSave builds for the name "mineCollectData", so it reads exactly
        // what dataListServer saved.
        String path = rootpath + "/" + pkName + "/mineCollectData.dat";
        File f1 = new File(path);

        // A missing file, for example before any refresh has succeeded, leaves the list empty and
        // raises no error.
        if (f1.exists()) {
            try {
                InputStream is = new FileInputStream(f1);
                InputStreamReader input = new InputStreamReader(is, "UTF-8");
                BufferedReader bf = new BufferedReader(input);
                // Only the first line is read. fileSave writes JSONObject.toString(), which
                // escapes newlines inside string values, so the whole response sits on one line.
                // An empty file gives null, which mineCollectDataCache ignores.
                String line = bf.readLine();
                mineCollectDataCache(line);
                bf.close();
                input.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // 解析缓存数据 -----------
    public void mineCollectDataCache(String repString) {
        // Mirrors the success branch of dataListServer's callback but shows no toast and notifies
        // no listener. Any parse failure is caught and printed. Because the list is cleared before
        // the loop, a bad element leaves only the entries that came before it.
        try {
            if (repString != null) {
                JSONObject jo = new JSONObject(repString);
                // This overwrites responsePublic.res_code with the cached code, so until the first
                // response arrives the shared code reflects the cache.
                responsePublic.res_code = jo.optString("code");
                // A cached response without the success code leaves collect_list and totalResult
                // untouched.
                if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                    JSONArray serviceJsonArray = jo.optJSONArray("collectionList");
                    collect_list.clear();
                    if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
                        for (int i = 0; i < serviceJsonArray.length(); i++) {
                            JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                            HOMEMEILI service = HOMEMEILI.fromJson(serviceJsonObject);
                            collect_list.add(service);
                        }
                    }
                    totalResult = jo.optString("totalResult");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---缓存数据------
    public void fileSave(String result, String name) {
        // Writes into rootpath/pkName and creates missing folders first. The mkdirs result is not
        // checked, so a failure shows up below as FileNotFoundException, which is only printed.
        String path = rootpath + "/" + pkName;
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // FileOutputStream truncates the file, so each save replaces the previous cache of that
        // name; for example, the name "mineCollectData" gives mineCollectData.dat.
        File file = new File(filePath + "/" + name + ".dat");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            this.ps = new PrintStream(fos);
            this.ps.print(result);
            this.ps.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // 刷新
    public void dataListServer() {
        String url = ProtocolConst.COLLECT;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback runs before the null check, so it also sees failed requests. A
                // null jo then returns without calling OnMessageResponse, so listeners get no
                // notice of that failure.
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        // Saved before parsing, so the cache holds the raw success response even
                        // if parsing an element below throws.
                        fileSave(jo.toString(), "mineCollectData"); // 缓存数据
                        JSONArray serviceJsonArray = jo.optJSONArray("collectionList");
                        // Cleared only after a success code, so an error response keeps the
                        // previous entries in place.
                        collect_list.clear();
                        if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
                            for (int i = 0; i < serviceJsonArray.length(); i++) {
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                HOMEMEILI service = HOMEMEILI.fromJson(serviceJsonObject);
                                collect_list.add(service);
                            }
                        }
                        totalResult = jo.optString("totalResult");
                    } else {
                        // res_msg comes from optString, so a response without msg shows an empty
                        // toast rather than failing.
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Called for both success and error codes, so listeners must check
                    // responsePublic.res_code. A JSONException from a non-object array element
                    // skips this call and leaves the list only partly rebuilt.
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Refresh always asks for the first page of 10, matching the clear in the callback.
        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        // The callback is configured with the URL, the expected JSONObject type and the params
        // before aq.ajax sends it; the reply comes back in the callback above.
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    // 加载更多
    public void dataListMoreServer() {
        String url = ProtocolConst.COLLECT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Unlike refresh, there is no clear and no cache save here: the page's entries
                    // are appended, and totalResult is not updated.
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        JSONArray localJsonArray = jo.optJSONArray("collectionList");
                        if (localJsonArray != null && localJsonArray.length() > 0) {
                            for (int i = 0; i < localJsonArray.length(); i++) {
                                JSONObject localJsonObject = localJsonArray.getJSONObject(i);
                                HOMEMEILI local = HOMEMEILI.fromJson(localJsonObject);
                                collect_list.add(local);
                            }
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Next page from the current size with a page size of 10, using integer division: 0
        // entries give page 1, 10 give page 2, 20 give page 3, and 15 also give page 2.
        String currentPage = (collect_list.size()/10+1) + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        // Load-more shows a dialog that neither a back press nor an outside touch can close, and
        // it is handed to aq.progress together with this request. The refresh calls show no
        // dialog.
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("请稍后...");
        pd.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    // 社区 结束

    // 特色 开始
    // 刷新
    public void dataTeseListServer() {
        String url = ProtocolConst.COLLECTTESE;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        // Tese responses nest their items under data, which TESELIST.fromJson
                        // parses as a whole instead of looping over items here.
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check, so a success response without a data
                        // object empties the list while teselist and totalResult_tese keep their
                        // old values.
                        tesedetails.clear();
                        if (dataJSONObject != null) {
                            teselist = TESELIST.fromJson(dataJSONObject);
                            if (teselist.tesedetails != null
                                    && teselist.tesedetails.size() > 0) {
                                for (int i = 0; i < teselist.tesedetails.size(); i++) {
                                    tesedetails.add(teselist.tesedetails.get(i));
                                }
                            }
                            // The total comes from the parsed object, so it is left unchanged when
                            // data is missing.
                            totalResult_tese = teselist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    // 加载更多
    public void dataTeseListMoreServer() {
        String url = ProtocolConst.COLLECTTESE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                            // teselist is replaced by this page while its items are appended to
                            // tesedetails, so teselist alone holds only the latest page.
                            teselist = TESELIST.fromJson(dataJSONObject);

                            if (teselist.tesedetails != null
                                    && teselist.tesedetails.size() > 0) {
                                for (int i = 0; i < teselist.tesedetails.size(); i++) {
                                    tesedetails.add(teselist.tesedetails.get(i));
                                }
                            }
                            // Unlike community load-more, the total is refreshed on every page.
                            totalResult_tese = teselist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Same page rule as the community list, applied to tesedetails; for example, 10 items ask
        // for page 2.
        String currentPage = (tesedetails.size()/10+1) + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("请稍后...");
        pd.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    // 特色 结束

    // 精选线路
    // 刷新
    public void dataSelectionListServer() {
        // Line services live in collectselections, kept apart from the line templates that
        // collectLineData loads into selections.
        String url = ProtocolConst.SELECTIONLOCALCOLLECT;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        // Prints the full response to standard output on every successful refresh.
                        System.out.println("--线路服务收藏-" + jo.toString());
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check, as in the tese refresh, so a success
                        // response without data leaves the list empty.
                        collectselections.clear();
                        if (dataJSONObject != null) {
                            collectselectionlist = COLLECTSELECTIONLIST.fromJson(dataJSONObject);

                            if (collectselectionlist.lineServiceList != null
                                    && collectselectionlist.lineServiceList.size() > 0) {
                                for (int i = 0; i < collectselectionlist.lineServiceList.size(); i++) {
                                    collectselections.add(collectselectionlist.lineServiceList.get(i));
                                }
                            }
                            // Only set when data is present; otherwise the previous total stays.
                            totalResult_selection = collectselectionlist.totalCount;


                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    // 加载更多
    public void dataSelectionListMoreServer() {
        String url = ProtocolConst.SELECTIONLOCALCOLLECT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                            // Replaces the page object and appends its lineServiceList, keeping
                            // the earlier pages in collectselections.
                            collectselectionlist = COLLECTSELECTIONLIST.fromJson(dataJSONObject);

                            if (collectselectionlist.lineServiceList != null
                                    && collectselectionlist.lineServiceList.size() > 0) {
                                for (int i = 0; i < collectselectionlist.lineServiceList.size(); i++) {
                                    collectselections.add(collectselectionlist.lineServiceList.get(i));
                                }
                            }
                            // Updated from each loaded page, so it follows whatever total the
                            // latest page reports.
                            totalResult_selection = collectselectionlist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Page from the collectselections size; for example, 30 items ask for page 4.
        String currentPage = (collectselections.size()/10+1) + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("请稍后...");
        pd.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    // 精选线路 结束


    // 精选线路列表
    public void collectLineData() { // 收藏线路
        // Fills selections and totalCount from SELECTIONLIST's lineTemplateList, separate from the
        // line services above.
        String url = ProtocolConst.SELECTIONCOLLECT;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        // The collected lines are cached under "collectLineData", apart from the
                        // home lines' "selectionListData", and overwritten on every successful refresh.
                        fileSave(jo.toString(),"collectLineData"); // 缓存数据
                        System.out.println("--精选线路-" + jo.toString());
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check as in the other refreshes, so a success
                        // response without data empties it.
                        selections.clear();
                        if (dataJSONObject != null) {
                            selectionList = SELECTIONLIST.fromJson(dataJSONObject);

                            if (selectionList.lineTemplateList != null
                                    && selectionList.lineTemplateList.size() > 0) {
                                for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
                                    selections.add(selectionList.lineTemplateList.get(i));
                                }
                            }
                            // Set only when data is present; on other responses the earlier count
                            // remains.
                            totalCount = selectionList.totalCount;


                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners are notified for both success and error codes, as in every other
                    // callback here.
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    // 加载更多
    public void collectLineMoreData() {
        String url = ProtocolConst.SELECTIONCOLLECT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineCollectModel.this.callback(url, jo, status);
                if (null == jo) {
                    return;
                }

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                            // The page object is replaced while its templates are appended to the
                            // list built since the last refresh.
                            selectionList = SELECTIONLIST.fromJson(dataJSONObject);

                            if (selectionList.lineTemplateList != null
                                    && selectionList.lineTemplateList.size() > 0) {
                                for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
                                    selections.add(selectionList.lineTemplateList.get(i));
                                }
                            }
                            // Refreshed on every load-more page, unlike the community total.
                            totalCount = selectionList.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineCollectModel.this.OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Page from the selections size; for example, 10 templates ask for page 2 and 20 ask for
        // page 3.
        String currentPage = (selections.size()/10+1) + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("请稍后...");
        pd.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        pd.setCancelable(false);
        // The non-cancellable dialog is attached to this request only; later requests each build
        // their own.
        aq.progress(pd).ajax(cb);
    }
    // 精选线路列表 结束
}
