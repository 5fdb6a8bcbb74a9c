/*
 * Holds the external-storage cache root and the relative endpoint paths the app's models request,
 * built by joining module prefixes to action names. Some paths put VERSIONCODE between prefix and
 * action, so INDEX becomes "appIndex/v1.2/getIndex"; others use the bare prefix or a literal path.
 * No field is final, so a runtime reassignment changes what later readers see. Composed fields are
 * computed once when the class initializes and do not follow later changes to their prefixes.
 */
package com.example.qwanapp.pb;

import android.os.Environment;

public class ProtocolConst
{
	/**
	 * Evaluated once when the class loads; UserMessageModel adds the package name and a file name
	 * below it, for example <storage>/qwan/cache/<package>/userMessageData.dat.
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory() + "/qwan/cache";
	/**
	 * Ends in a slash so that prefix + VERSIONCODE + action forms whole path segments.
	 */
	public static String VERSIONCODE = "v1.2/";
	
	/**
	 * Every prefix ends in a slash. Static fields initialize in textual order, so these must stay
	 * above the fields that use them; otherwise those fields would read null and become strings
	 * such as "nullgetLineTemplateList".
	 */
	public static String APPINDEX = "appIndex/";
	public static String APPAREA = "app/area/";
	public static String APPHOBBY = "app/hobby/";
	public static String APPLOCAL = "app/local/";
	public static String APPLINE = "app/line/";
	public static String APPFOCUS = "app/focus/";
	public static String APPCAR = "app/car/";
	
	/**
	 * For example, "app/line/" + "getLineTemplateList" gives "app/line/getLineTemplateList".
	 */
	public static String SELECTION = APPLINE + "getLineTemplateList";
	public static String SELECTIONDETAIL = APPLINE + "getLineTemplateDetail";
	public static String SELECTIONLOCAL = APPLINE + "getLocalIndexLineServiceList";
	public static String SELECTIONLOCALDETAIL = APPLINE + "getLineServiceDetail";
	/**
	 * Built from APPFOCUS rather than APPLINE, giving "app/focus/getUserCollectLineServiceList".
	 */
	public static String SELECTIONLOCALCOLLECT = APPFOCUS + "getUserCollectLineServiceList";
	public static String SELECTIONCOLLECT = APPFOCUS + "getUserCollectLineTemplateList";
	public static String SELECTIONCHOOSE = APPLINE + "getUnapplyLineTemplateList";
	public static String SELECTIONGOS = APPLINE + "getLocalLineServiceList";
	public static String SELECTIONDELETE = APPLINE + "deleteLineService";
	/**
	 * The car paths share APPCAR, for example "app/car/getLocalCarList".
	 */
	public static String LOCALCAR = APPCAR + "getLocalCarList";
	public static String LOCALCARDELETE = APPCAR + "deleteCar";
	public static String UPLOADLICENSE = APPCAR + "uploadLicense";
	public static String ADDCAR = APPCAR + "addCar";
	public static String CARLEVEL = APPCAR + "getCarLevelList";
	public static String APPLYLINE = APPLINE + "getApplyLineServicePage";
	public static String APPLYLINESERVIE = APPLINE + "applyLineService";
	public static String CHOOSELOCAL = APPLINE + "getChoiceLocalList";
	public static String GETBOOKDATES = APPLINE + "getBookDates";
	
	
	/**
	 * Versioned group: "appIndex/" + "v1.2/" + "getIndex" gives "appIndex/v1.2/getIndex".
	 */
	public static String INDEX = APPINDEX + VERSIONCODE + "getIndex";
	public static String UPDATELOCATION = APPINDEX + VERSIONCODE + "updateLocation";
	public static String EVENT = APPINDEX + VERSIONCODE + "getEventMsg";
	
	/**
	 * Versioned as well, giving "app/area/v1.2/getOpenCityList".
	 */
	public static String QUWANCITY = APPAREA + VERSIONCODE + "getOpenCityList";
	public static String LOCALLIST = APPLOCAL + VERSIONCODE + "getLocalList";

	public static String FINDTAG = APPHOBBY + VERSIONCODE + "findTags";
	public static String SAVETAG = APPHOBBY + VERSIONCODE + "saveHobbyTags";
	
	/**
	 * Uses the prefix without the version segment, giving "appIndex/getWarmEvaluationList".
	 */
	public static String ESTIMATE = APPINDEX + "getWarmEvaluationList";
	
	/**
	 * From here on, paths are written out in full instead of being built from the prefix fields.
	 */
	public static String DOWNLOAD = "app/version/getAppMaxVersion";
	
	public static String LOGIN = "appUser/login";
	public static String GETUSER = "eas/users/getUser";
	public static String REGISTER = "appUser/register";
	public static String REGISTEREASE = "eas/users/createUsers";
	public static String GETREGCODE = "appUser/getRegisterSecurityCode";	
	public static String GETLOGCODE = "appUser/getLoginSecurityCode";	
	public static String FUNDPWD = "appUser/resetPassword";	
	public static String FINISHREG = "appUser/completeRegister";
	public static String LOCALDETAIL = "appIndex/getLocalDetail";
	
	//订单模块
	public static String CREATEORDER = "app/order/createOrder";
	public static String DOACCOUNTPAY = "app/order/doAccountPay";
	public static String DOWECHATPAY = "app/order/doWechatPay";
	public static String PAYSTATUS = "app/order/getPaymentStatus";

	//发现模块
	public static String ABOUTLOCAL = "appIndex/getAboutLocal";
	/**
	 * ABOUTLOCALLIST and FEED hold the same path, "appIndex/getTravelDynamicPage".
	 */
	public static String ABOUTLOCALLIST = "appIndex/getTravelDynamicPage";
	public static String LOCALESTIMATE = "appIndex/getSlideLocalEvaluation";
	public static String SCENICSPOT = "appIndex/getScenicSpotList";
	public static String SCENICSPOTDETAIL = "appIndex/getScenicSpotDetail";
	public static String FOCUS = "appIndex/focus";
	/**
	 * Written out but equal to APPFOCUS + "focus", and different from FOCUS, which points at
	 * "appIndex/focus".
	 */
	public static String NEWFOCUS = "app/focus/focus";
	public static String ADMIRE = "appIndex/clickAdmire";
	public static String COMMENT = "appIndex/comment";
	public static String UNINTEREST = "appIndex/uninterestDynamic";
	public static String ACCUSATION = "app/accusation/accusation";
	public static String BLACK = "app/block/block";
	
	public static String FINDLIST = "appIndex/getTravelDynamicList";
	public static String FINDDETAIL = "appIndex/getTravelDynamicDetail";
	/**
	 * UserMessageModel requests this one path for both the first and the later pages, and tells
	 * them apart only by the currentPage parameter.
	 */
	public static String USERMESSAGE = "appIndex/getCommentAndClickAdmireList";
	public static String USERDATA = "appIndex/getUserIndexPage";
	public static String COLLECT = "appIndex/getUserCollectionPage";
	public static String COLLECTTESE = "app/focus/getUserCollectSpecials";
	public static String FEED = "appIndex/getTravelDynamicPage";
	public static String DELETEDYNAMIC = "appIndex/deleteDynamic";
	public static String PUBLISHDYNAMIC = "appIndex/releaseDynamic";
	public static String USERINDEX = "appIndex/getUserIndex";
	public static String USERORDER = "app/order/queryOrderList";
	public static String CHANGEBG = "appIndex/changeBackground";
	public static String EDITUSER = "appIndex/editUserInfo";
	public static String RELEASE = "appIndex/getReleaseServicePage";
	public static String RELEASESERVICE = "appIndex/releaseService";
	public static String EDITSERVICE = "appIndex/editService";
	public static String SERVICELIST = "appIndex/getLocalServiceList";
	public static String SERVICEDELETE = "appIndex/deleteService";
	
	//标签
	public static String ADDTAG = "appIndex/addUserContent";
	public static String DELETETAG = "appIndex/deleteUserContent";
	
	//订单详情
	public static String JORDERDETAIL = "app/order/getOrderDetail";
	public static String CLOSEORDER = "app/order/closeOrder";
	public static String COMPLETEORDER = "app/order/confirmCompleteOrder";
	public static String REFUNDAMOUNT = "app/order/calculateRefund";
	public static String REFUND = "app/order/applyRefund";
	public static String REFUNDDETAIL = "app/order/getRefundOrderDetail";
	public static String CANCELREFUND = "app/order/cancelRefund";
	public static String REJECTORDER = "app/order/refuseOrder";
	public static String ACCEPTORDER = "app/order/acceptOrder";

	//用户评价本地
	public static String USERE = "app/order/submitEvaluation";
	//本地评价用户
	public static String LOCALE = "app/order/submitEvaluation";
	public static String EVALUATIONDETAIL = "app/order/getEvaluationDetail";
	
	//相关设置
	public static String UPLOADIDEN = "appIndex/uploadCertificate";
	public static String DELETEIDEN = "appIndex/deleteCertificate";
	public static String UPLOADPHOTO = "appIndex/uploadPhoto";
	public static String GETPHOTO = "appIndex/getPhotoListPage";
	public static String DELETEPHOTO = "appIndex/batchDeletePhoto";
	public static String COMPLETEDATA = "appIndex/completeData";
	public static String GETCITY = "appIndex/getCity";
	public static String GETAREA = "appIndex/getLevelArea";
	public static String REALNAME = "app/certify/authenticate";
	public static String GETEASEUSERS = "eas/users/getUsers";
	public static String USEROPINION = "appIndex/getUserOpinion";
	public static String MODIFYPWD = "appIndex/modifyPassword";
	
	/**
	 * Account operations all share the "app/account/" path prefix.
	 */
	public static String FEELIST = "app/account/queryFeeList";
	public static String ACCOUNTINFO = "app/account/getAccountInfo";
	public static String BANDCARD = "app/account/addBankCard";
	public static String WITHDRAW = "app/account/withdraw";
	public static String WITHDRAWSTATUS = "app/account/queryWithdrawStatus";
	public static String CHARGE = "app/account/charge";
	
	//设置
	public static String NOTIFY = "app/notify/getNotify";
	public static String BLACKLIST = "app/block/getBlockList";
	
	//特色
	public static String LOCALTESELIST = "app/special/getLocalSpecialServicePageList";
	public static String INDEXTESELIST = "app/special/getIndexSpecialServicePageList";
	public static String LOCALTESEDETAIL = "app/special/getSpecialServiceDetail";
	public static String TESEEVALUATION = "app/special/getSpecialServiceEvaluationPageList";
	public static String GETTAGS = "app/special/getTopicTags";
	public static String GETRULES = "app/special/getUnSubRules";
	public static String MINETESELIST = "app/special/getLocalIndexSpecialServicePageList";
	public static String DELHIDE = "app/special/delSpecialService";
	public static String PUBLISHTESE = "app/special/releaseSpecial";
	
}
