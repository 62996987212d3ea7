/*
 * Keeps the signed-in user's session as static fields shared across the whole process, filled by
 * getUserInfo from the user table and read back through the plain getters. A small
 * SharedPreferences file named by FILE_NAME holds a login flag and the last signed-in user id, so
 * after a restart autoLogin can find the saved user, load them back into these fields and sign in
 * again. saveMyUserModelAndGetRosterId runs after a successful sign-in: it stores the user,
 * records their id, loads the fields and asks for the contact school list. resetListData empties
 * the per-session upload and chat lists, and logout clears notifications and stored state and then
 * ends the process.
 */
package com.evtenor.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HfService;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.event.parse.NewRosterParse;
import com.evtenor.event.parse.PublishPtoParse2;
import com.evtenor.event.parse.SendChatPhotoParse;
import com.evtenor.model.HomeClassHourModel;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state and behaviour here is static, so every instance and every caller sees the same values;
 * the implemented interfaces only bring their constants into scope without qualification.
 */
public class MyUserUtil implements SharedPrefConstant, BaseColumns, Serializable {

    private static final String TAG = MyUserUtil.class.getSimpleName();

    public static String FRIENDID = "";
    public static int FRIENDID_TYPE;

    /**
     * Set by getUserInfo from the loaded user model and saved again under
     * KET_SUCCESS_LOGIN_USER_ID, so after sign-in this value and the stored id match.
     */
    private static int userId;// 用户id
    private static String userName; //用户名
    public static String wxMd5PassWord;

    public static String getWxMd5PassWord() {
        return wxMd5PassWord;
    }

    public static void setWxMd5PassWord(String wxMd5PassWord) {
        MyUserUtil.wxMd5PassWord = wxMd5PassWord;
    }


    public static String getTAG() {
        return TAG;
    }
    public static String class_Id;
    public static String class_Name;
    public static String remberInfo;

    public static boolean needReconnection;

    public static String locationInfo;

    public static ArrayList<ContactUserModelV2> contactUserModelV2s;// 保存联系人
    public static ArrayList<ContactClassModel> contactClassModels;// 保存联系人

    public static String getClass_Id() {
        return class_Id;
    }

    public static void setClass_Id(String class_Id) {
        MyUserUtil.class_Id = class_Id;
    }

    public static String getClass_Name() {
        return class_Name;
    }

    public static void setClass_Name(String class_Name) {
        MyUserUtil.class_Name = class_Name;
    }

    public static String getRemberInfo() {
        return remberInfo;
    }

    public static void setRemberInfo(String remberInfo) {
        MyUserUtil.remberInfo = remberInfo;
    }

    public static String getLocationInfo() {
        return locationInfo;
    }

    public static void setLocationInfo(String locationInfo) {
        MyUserUtil.locationInfo = locationInfo;
    }

    public static ArrayList<ContactUserModelV2> getContactUserModelV2s() {
        return contactUserModelV2s;
    }

    public static void setContactUserModelV2s(ArrayList<ContactUserModelV2> contactUserModelV2s) {
        MyUserUtil.contactUserModelV2s = contactUserModelV2s;
    }

    public static ArrayList<ContactClassModel> getContactClassModels() {
        return contactClassModels;
    }

    public static void setContactClassModels(ArrayList<ContactClassModel> contactClassModels) {
        MyUserUtil.contactClassModels = contactClassModels;
    }

    /**
     * Like most fields below, this starts at the Java default (0, false or null) until getUserInfo
     * or another setter writes it.
     */
    private static int userPrivileges;// 用户权限；
    private static int studentId;// 学生id
    private static String phone;// 手机号码；
    private static String iconUrl; //头像地址；
    private static String regId;
    private static int userType;// 用户类型
    private static String passWord;// 密码
    private static String md5PassWord;
    private static int isSound;// 是否开启声音
    /**
     * Starts at 1, but getUserInfo overwrites it with the stored "wifi_upload_oss" preference,
     * which falls back to 0 when absent, so after sign-in the default is effectively 0.
     */
    private static int wifiUpload = 1; // wifi 上传设置

    /**
     * Same pattern as wifiUpload: the initial 1 is replaced after sign-in by the
     * "traffic_upload_oss" preference, defaulting to 0.
     */
    private static int trafficUpload = 1;// 流量 上传设置

    private static int classId;// 班级id

    /**
     * Starts as an empty string rather than null, so callers can use it before any class is chosen
     * without a null check.
     */
    private static String className = "";// 班级名称

    private static int userLevel;// 用户等级

    private static int publicPhotoSchoolId;// 用户公开相册的幼儿园id

    private static int sendNotifySchoolId;// 用户选择 发布通知的幼儿园id

    private static boolean contactIsLoadMore;// 联系人列表是否已经加载完毕

    private static int kindergartenId;

    private static int contactSchoolId;// 联系人列表选择的学校Id

    private static int contactClassId;// 联系人列表选择的班级Id

    private static ClassNameModel model;

    public static ClassNameModel getModel() {
        return model;
    }

    public static void setModel(ClassNameModel model) {
        MyUserUtil.model = model;
    }

    public static boolean isToPhoto = false;

    public static boolean getIsToPhoto() {
        return isToPhoto;
    }

    public static void setIsToPhoto(boolean isToPhoto) {
        MyUserUtil.isToPhoto = isToPhoto;
    }

    public static int getUserPrivileges() {
        return userPrivileges;
    }

    public static void setUserPrivileges(int userPrivileges) {
        MyUserUtil.userPrivileges = userPrivileges;
    }

    public static int getStudentId() {
        return studentId;
    }

    public static void setStudentId(int studentId) {
        MyUserUtil.studentId = studentId;
    }

    public static int getPublicPhotoSchoolId() {
        return publicPhotoSchoolId;
    }

    public static void setPublicPhotoSchoolId(int publicPhotoSchoolId) {
        MyUserUtil.publicPhotoSchoolId = publicPhotoSchoolId;
    }

    public static int getSendNotifySchoolId() {
        return sendNotifySchoolId;
    }

    public static void setSendNotifySchoolId(int sendNotifySchoolId) {
        MyUserUtil.sendNotifySchoolId = sendNotifySchoolId;
    }

    public static boolean isContactIsLoadMore() {
        return contactIsLoadMore;
    }

    public static void setContactIsLoadMore(boolean contactIsLoadMore) {
        MyUserUtil.contactIsLoadMore = contactIsLoadMore;
    }

    public static int getContactSchoolId() {
        return contactSchoolId;
    }

    public static void setContactSchoolId(int contactSchoolId) {
        MyUserUtil.contactSchoolId = contactSchoolId;
    }

    public static int getContactClassId() {
        return contactClassId;
    }

    public static void setContactClassId(int contactClassId) {
        MyUserUtil.contactClassId = contactClassId;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        MyUserUtil.userId = userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        MyUserUtil.userName = userName;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        MyUserUtil.phone = phone;
    }

    public static String getIconUrl() {
        return iconUrl;
    }

    public static void setIconUrl(String iconUrl) {
        MyUserUtil.iconUrl = iconUrl;
    }


    public static int getUserType() {
        return userType;
    }

    public static void setUserType(int userType) {
        MyUserUtil.userType = userType;
    }

    /**
     * Returns the plain password as loaded from the user model; isOrgPwd compares against this
     * value.
     */
    public static String getPassWordW() {
        return passWord;
    }

    public static void setPassWord(String passWord) {
        MyUserUtil.passWord = passWord;
    }

    /**
     * Computes the hash lazily and caches it: with md5PassWord null and passWord set to "abc", the
     * first call stores MD5.getMD5("abc") and later calls return that cached value even if
     * setPassWord changes the plain password afterwards. With both fields null it caches and
     * returns an empty string, and autoLogin treats an empty hash as meaning plain-password login.
     */
    public static String getMd5PassWord() {
        if (md5PassWord == null && passWord != null) {
            md5PassWord = MD5.getMD5(passWord);
        }
        if (md5PassWord == null) {
            md5PassWord = "";
        }
        return md5PassWord;
    }

    /**
     * Replaces the cached hash directly; passing null makes the next getMd5PassWord call derive
     * the hash from passWord again, which is what happens when getUserInfo loads a model with no
     * stored hash.
     */
    public static void setMd5PassWord(String passWord) {
        MyUserUtil.md5PassWord = passWord;
    }

    public static int getIsSound() {
        return isSound;
    }

    public static void setIsSound(int isSound) {
        MyUserUtil.isSound = isSound;
    }

    public static int getWifiUpload() {
        return wifiUpload;
    }

    public static void setWifiUpload(int wifiUpload) {
        MyUserUtil.wifiUpload = wifiUpload;
    }

    public static int getTrafficUpload() {
        return trafficUpload;
    }

    public static void setTrafficUpload(int trafficUpload) {
        MyUserUtil.trafficUpload = trafficUpload;
    }

    public static int getClassId() {
        return classId;
    }

    public static void setClassId(int classId) {
        MyUserUtil.classId = classId;
    }

    public static String getClassName() {
        return className;
    }

    public static void setClassName(String className) {
        MyUserUtil.className = className;
    }

    public static int getUserLevel() {
        return userLevel;
    }

    public static void setUserLevel(int userLevel) {
        MyUserUtil.userLevel = userLevel;
    }


    public static int getChatGuide() {
        return chatGuide;
    }


    public static void setChatGuide(int chatGuide) {
        MyUserUtil.chatGuide = chatGuide;
    }

    public static int getClassGuide() {
        return classGuide;
    }

    public static void setClassGuide(int classGuide) {
        MyUserUtil.classGuide = classGuide;
    }


    public static int getBabyGuide() {
        return babyGuide;
    }


    public static void setBabyGuide(int babyGuide) {
        MyUserUtil.babyGuide = babyGuide;
    }


    public static String getBabyName() {
        return babyName;
    }


    public static void setBabyName(String babyName) {
        MyUserUtil.babyName = babyName;
    }

    private static int chatGuide; // 对话页面引导

    private static int classGuide; // 圈子页面导航

    private static int babyGuide; // 宝宝成长导航

    private static String babyName; // 宝宝姓名

    private static boolean canExit = true;

    public static boolean isCanExit() {
        return canExit;
    }

    public static void setCanExit(boolean canExit) {
        MyUserUtil.canExit = canExit;
    }

    private static boolean needRefresh;

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    public static void setNeedRefresh(boolean needRefresh) {
        MyUserUtil.needRefresh = needRefresh;
    }

    public static boolean isOnRefresh;

    public static boolean isOnRefresh() {
        return isOnRefresh;
    }

    public static void setOnRefresh(boolean isOnRefresh) {
        MyUserUtil.isOnRefresh = isOnRefresh;
    }

    private static boolean isSearchKindergartenInfo;// 联系人列表 点击幼儿园搜索框 保存状态

    public static boolean isSearchKindergartenInfo() {
        return isSearchKindergartenInfo;
    }

    public static void setSearchKindergartenInfo(boolean isSearchKindergartenInfo) {
        MyUserUtil.isSearchKindergartenInfo = isSearchKindergartenInfo;
    }

    public static boolean contactsLoadSuccess;

    public static boolean isContactsLoadSuccess() {
        return contactsLoadSuccess;
    }

    public static void setContactsLoadSuccess(boolean contactsLoadSuccess) {
        MyUserUtil.contactsLoadSuccess = contactsLoadSuccess;
    }


    public static boolean chatGuideHide = false;

    public static boolean isChatGuideHide() {
        return chatGuideHide;
    }

    public static void setChatGuideHide(boolean chatGuideHide) {
        MyUserUtil.chatGuideHide = chatGuideHide;
    }

    public static boolean mediaIsPlay = false;

    public static boolean isMediaIsPlay() {
        return mediaIsPlay;
    }

    public static void setMediaIsPlay(boolean mediaIsPlay) {
        MyUserUtil.mediaIsPlay = mediaIsPlay;
    }

    public static String audioUrl = "";

    public static String getAudioUrl() {
        return audioUrl;
    }

    public static void setAudioUrl(String audioUrl) {
        MyUserUtil.audioUrl = audioUrl;
    }

    public static String greetings;// 问候语

    public static String getGreetings() {
        return greetings;
    }

    public static void setGreetings(String greetings) {
        MyUserUtil.greetings = greetings;
    }

    public static int photoCounts;// 未读相册

    public static int getPhotoCounts() {
        return photoCounts;
    }

    public static void setPhotoCounts(int photoCounts) {
        MyUserUtil.photoCounts = photoCounts;
    }

    public static boolean tansmitMixMsg;
    public static boolean tansmitMsg;

    public static boolean isTansmitMixMsg() {
        return tansmitMixMsg;
    }

    public static void setTansmitMixMsg(boolean tansmitMixMsg) {
        MyUserUtil.tansmitMixMsg = tansmitMixMsg;
    }

    public static boolean isTansmitMsg() {
        return tansmitMsg;
    }

    public static void setTansmitMsg(boolean tansmitMsg) {
        MyUserUtil.tansmitMsg = tansmitMsg;
    }

    /**
     * FILE_NAME, declared just below, names the private preferences file used by isLogin,
     * setLogin, setLoginUser, getLoginUser and clearLoginInfo, so clearing that file resets both
     * the login flag and the saved user id together.
     */
    public static List<String> dirList;// 文件夹列表
    public static final String FILE_NAME = "myUser";

    public static List<String> getDirList() {
        return dirList;
    }

    public static void setDirList(List<String> dirList) {
        MyUserUtil.dirList = dirList;
    }

    /**
     * The two concurrent maps here allow updates from several threads at once; the lists and
     * HashMaps next to them are plain collections, and resetListData empties most of them when a
     * session is reset.
     */
    public static Map<String, SendChatPhotoParse> sendChatPhotoMap = new ConcurrentHashMap<>();
    public static List<String> sendFailChatList = new ArrayList<>();

    public static List<Integer> msgItemIdList = new ArrayList<>();
    public static List<Integer> mixMsgItemIdList = new ArrayList<>();
    public static List<Long> babyPhotoIdList = new ArrayList<>();// 宝宝成长册
    public static List<Long> uploadImageIdList = new ArrayList<>();// 上传头像
    public static List<Integer> uploadChatPhotoIdList = new ArrayList<>();// 聊天图片
    public static List<Long> uploadBabyPhotoIdList = new ArrayList<>();// 宝宝成长
    public static Map<Long, Double> chatProgressMsgMap = new HashMap<>();
    public static Map<Long, Double> chatProgressMixMap = new HashMap<>();
    public static Map<Long, Double> babyPhotoProgressMap = new HashMap<>();

    public static List<Long> uploadBatchList;
    public static String uploadFileHost;
    public static int uploadFilePort;

    public static Map<String, Integer> chatParseMap = new ConcurrentHashMap<>();

    /**
     * Created on first access, so callers always get a non-null list; a later
     * setUploadBatchList(null) is undone by the next call to this getter, which creates a new
     * empty list.
     */
    public static List<Long> getUploadBatchList() {
        if (uploadBatchList == null) {
            uploadBatchList = new ArrayList<>();
        }
        return uploadBatchList;
    }


    public static String getUploadFileHost() {
        return uploadFileHost;
    }

    public static void setUploadFileHost(String uploadFileHost) {
        MyUserUtil.uploadFileHost = uploadFileHost;
    }

    public static int getUploadFilePort() {
        return uploadFilePort;
    }

    public static void setUploadFilePort(int uploadFilePort) {
        MyUserUtil.uploadFilePort = uploadFilePort;
    }

    public static void setUploadBatchList(List<Long> uploadBatchList) {
        MyUserUtil.uploadBatchList = uploadBatchList;
    }

    public static boolean isNeedReconnection() {
        return needReconnection;
    }

    public static void setNeedReconnection(boolean needReconnection) {
        MyUserUtil.needReconnection = needReconnection;
    }

    private static String localCity = "";

    public static String getLocalCity() {
        return localCity;
    }

    public static void setLocalCity(String localCity) {
        MyUserUtil.localCity = localCity;
    }

    private static String lastSelectCity = "";

    public static String getLastSelectCity() {
        return lastSelectCity;
    }

    public static void setLastSelectCity(String lastSelectCity) {
        MyUserUtil.lastSelectCity = lastSelectCity;
    }

    public static final String KEY_IS_LOGIN = "key_is_login";

    /**
     * Returns false when the key has never been written, including right after clearLoginInfo, so
     * a fresh install or a logged-out user is never treated as signed in.
     */
    public static boolean isLogin(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * commit writes synchronously and returns only once the value is saved, so the flag is on disk
     * before the caller continues; logout depends on this ordering before the process is killed.
     */
    public static void setLogin(Context context, boolean isLogin) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public static final String KET_SUCCESS_LOGIN_USER_ID = "key_success_login_info";

    /**
     * 将成功登录的用户id保存至sp
     */
    private static void setLoginUser(Context context, int userId) {
        // Stores only the numeric id; getLoginUser later reads it back and loads the full record
        // from the user table, so the user must already have been saved there.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(KET_SUCCESS_LOGIN_USER_ID, userId)
                .commit();
    }

    public static boolean isRequestTimeOut() {
        return requestTimeOut;
    }

    public static void setRequestTimeOut(boolean requestTimeOut) {
        MyUserUtil.requestTimeOut = requestTimeOut;
    }

    private static boolean requestTimeOut = false;

    public static boolean isUploadAvatar() {
        return uploadAvatar;
    }

    public static void setUploadAvatar(boolean uploadAvatar) {
        MyUserUtil.uploadAvatar = uploadAvatar;
    }

    private static boolean uploadAvatar = false;

    public static boolean isUploadPoster() {
        return uploadPoster;
    }

    public static void setUploadPoster(boolean uploadPoster) {
        MyUserUtil.uploadPoster = uploadPoster;
    }

    private static boolean uploadPoster = false;

    public static boolean isUploadSignPhoto() {
        return uploadSignPhoto;
    }

    public static void setUploadSignPhoto(boolean uploadSignPhoto) {
        MyUserUtil.uploadSignPhoto = uploadSignPhoto;
    }

    private static boolean uploadSignPhoto = false;


    public static String getRegId() {
        return regId;
    }

    public static void setRegId(String regId) {
        MyUserUtil.regId = regId;
    }


    public static String getLocLat() {
        return locLat;
    }

    public static void setLocLat(String locLat) {
        MyUserUtil.locLat = locLat;
    }

    private static String locLat = "";


    public static HomeClassHourModel getMicroAudioModel() {
        return microAudioModel;
    }

    /**
     * The integer argument is only written to the log and has no effect on the stored model.
     */
    public static void setMicroAudioModel(HomeClassHourModel microAudioModel, int i) {
        MyUserUtil.microAudioModel = microAudioModel;
        Log.e(TAG, "i==========" + i);
    }

    private static HomeClassHourModel microAudioModel;//正在播放微课程的model

    public static boolean isMircoAudioPause() {
        return mircoAudioPause;
    }

    public static void setMircoAudioPause(boolean mircoAudioPause) {
        MyUserUtil.mircoAudioPause = mircoAudioPause;
    }

    private static boolean mircoAudioPause = false; //微课程是否暂停过

    public static int getWxStatus() {
        return wxStatus;
    }

    public static void setWxStatus(int wxStatus) {
        MyUserUtil.wxStatus = wxStatus;
    }

    private static int wxStatus = 0; //微信绑定状态

    public static int getUploadOss() {
        return uploadOss;
    }

    public static void setUploadOss(int uploadOss) {
        MyUserUtil.uploadOss = uploadOss;
    }

    private static int uploadOss; //上传平台

    /**
     * 获取登陆过的信息
     */
    public static UserModel getLoginUser(Context context) {
        // Reads the saved id, falling back to 0 when none was stored, and hands it to getUserInfo,
        // which both returns the record and overwrites all the static session fields with it.
        int userId = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(KET_SUCCESS_LOGIN_USER_ID,
                0);
        UserModel userModel = getUserInfo(userId);
        Log.e(TAG, "登陆的信息:" + userModel.getAccount() + "名字：" + userModel.getUserName());
        return userModel;
    }

    /**
     * 保存登录用户的信息
     *
     * @param userModel
     */
    public static void saveMyUserModelAndGetRosterId(UserModel userModel) {
        // Registers the notify listeners before anything else, so responses triggered by the
        // requests at the end of this method already have a receiver.
        HfReqAndResRigiter.regiterNotifyListener(HFApplication.getContext());// 登陆成功后设置监听
        // 保存用户
        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).addUser(userModel);
        // The user row is written first so that getUserInfo on the next line can load it back by
        // id and fill the static fields from the stored copy rather than from the argument.
        MyUserUtil.setLoginUser(HFApplication.getContext(), userModel.getUserId());// 保存一份最新登陆的用户
        MyUserUtil.getUserInfo(userModel.getUserId());

        // Only the contact school list is requested here; the roster request lives in
        // newGetRosterId, which this method does not call.
        MyUserUtil.getContactSchoolList();// 获取联系人学校列表
    }

    /**
     * 获取用户信息
     *
     * @param userId
     */
    public static UserModel getUserInfo(int userId) {
        // Everything below copies values from the stored row into the static fields, so after this
        // call the getters reflect this user rather than any earlier one.
        UserModel userModel = AppBaseDaoFactory.getUserDao(HFApplication.getContext()).getUserById(userId);
        Log.e(TAG, "根据uerId设置给MyUserUtil" + userModel.getUserName() + "id shi " + userModel.getUserId());
        setUserId(userModel.getUserId());
        setIconUrl(userModel.getIconUrl());

        setKindergartenId(userModel.getKindergartenId());// 幼儿园id

        setUserType(userModel.getType());
        setAccountW(userModel.getAccount());
        setPassWord(userModel.getPassWord());
        setUserName(userModel.getUserName());
        setPhone(userModel.getPhone());
        setPassWord(userModel.getPassWord());
        setMd5PassWord(userModel.getMd5Password());// 用户用md5加密后密码
        setUserLevel(userModel.getUserLevel());
        // 新手引导 用户成功登陆后保存信息
        setChatGuide(userModel.getChatGuide());
        setClassGuide(userModel.getClassGuide());
        setBabyGuide(userModel.getBabyGuide());
        setBabyName(userModel.getBabyName());

        setUserPrivileges(userModel.getUserPrivileges());// 保存用户权限

        // 声音 wifi 流量 上传方式 读取配置文件

        setIsSound((Integer) SpUtils.get(HFApplication.getContext(), "open_the_sound", 0));
        setWifiUpload((Integer) SpUtils.get(HFApplication.getContext(), "wifi_upload_oss", 0));
        setTrafficUpload((Integer) SpUtils.get(HFApplication.getContext(), "traffic_upload_oss", 0));
        setUploadOss(userModel.getUploadOss());// 获取用户上传平台的值
        // Also records this id as the last signed-in user, so that any later getLoginUser or
        // autoLogin picks up the same account.
        setLoginUser(HFApplication.getContext(), userModel.getUserId());
        Log.e(TAG, "根据uerId设置给MyUserUtil" + MyUserUtil.getAccount() + MyUserUtil.getUserName() + "idshi" + MyUserUtil.getUserId());
        return userModel;
    }

    /**
     * The three save methods below receive the school list from different protocol responses
     * (sign-in, sign-up, and the own school list) and pass each to its own DAO method.
     */
    public static void saveSchoolListBySignin(List<HfProtocol.SigninRes.School> schoolList) {
        DaoFactory.getSchoolListDao(HFApplication.getContext()).addSchoolListBySignin(schoolList);
    }

    public static void delAllSchool() {
        DaoFactory.getSchoolListDao(HFApplication.getContext()).deleteAllSchool();
    }

    public static void saveSchoolListBySignup(List<HfProtocol.SignupRes.School> schoolList) {
        DaoFactory.getSchoolListDao(HFApplication.getContext()).addSchoolListBySignup(schoolList);
    }

    public static void saveSchoolListByGetOwn(List<HfProtocol.GetOwnSchoolListRes.School> schoolList) {
        DaoFactory.getSchoolListDao(HFApplication.getContext()).addSchoolListByGetOwn(schoolList);
    }

    public static void newGetRosterId() {
        NewRosterParse.getInstance(HFApplication.getContext()).getGroupListReq();
    }

    /**
     * 获取联系人学校列表
     */
    public static void getContactSchoolList() {
        // GlobalVar.CONTACT_GET_SCHOOL_LIST is passed to ContactManager along with the request.
        ContactManager.getInstance(HFApplication.getContext())
                .getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
    }

    //绑定卡列表请求
    public static void getCardList() {
        GetCardListParse.getInstance(HFApplication.getContext()).getBindCardListReq();
    }

    /**
     * 初始化自动登录
     */
    public static void autoLogin() {
        // Auto sign-in needs both the stored login flag and a ready service; if either is missing,
        // the else branch only writes a log line and sends no request.
        if (isLogin(HFApplication.getContext()) && HfService.isReady()) {
            UserModel userModel = MyUserUtil.getLoginUser(HFApplication.getContext());
            if (userModel != null) {
                Log.e(TAG, "正在自动登陆");
                // Picks the login path by whether a hash is stored: a user row with an empty or
                // null md5 password signs in with account and plain password through loginAction,
                // while a non-empty hash goes through wxLoginAction with the hash in place of the
                // password.
                if (TextUtils.isEmpty(userModel.getMd5Password())) {
                    LoginParse.getInstance().loginAction(userModel.getAccount(), userModel.getPassWord(),
                            userModel.getClientVersion(), userModel.getClientType(), userModel.getDeviceId());
                    Log.e(TAG, "帐号" + userModel.getAccount());
                } else {
                    LoginParse.getInstance().wxLoginAction(userModel.getAccount(), userModel.getMd5Password(),
                            userModel.getClientVersion(), userModel.getClientType(), userModel.getDeviceId());
                    Log.e(TAG, "帐号" + userModel.getAccount());
                }
            } else {
                Log.e(TAG, "数据库没有此信息");
            }
        } else {
            Log.e(TAG, "地区列表请求");
        }
    }

    public static int getKindergartenId() {
        return kindergartenId;
    }

    public static void setKindergartenId(int kindergartenId) {
        MyUserUtil.kindergartenId = kindergartenId;
    }

    /*
     * 登录清除信息
     */
    public static void clearLoginInfo(Context context) {
        // Empties the whole FILE_NAME preferences file in one synchronous commit, removing the
        // login flag and the saved user id together; other preference files read through SpUtils
        // are not touched here.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String getAccount() {
        return mAccount;
    }

    /**
     * The only setter for mAccount; getUserInfo calls it, and isOrgPwd and autoLogin's logging
     * read the value back through getAccount.
     */
    public static void setAccountW(String mAccount) {
        MyUserUtil.mAccount = mAccount;
    }

    private static String mAccount;

    public static void logout(Context context) {
        // Steps run in a fixed order: visible notifications are cancelled, the login flag is
        // cleared so a restart will not sign in again automatically, the background service is
        // stopped, open activities are finished, and the stored session file is emptied.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        MyUserUtil.setLogin(context, false);
        context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, HfService.class));
        CommonActivityManager.getActivityManager().exitApp();
        MyUserUtil.clearLoginInfo(context);
        // The process is ended from a background task after the synchronous commits above have
        // already returned, so the cleared login state is on disk before System.exit runs.
        HFApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // 退出
                System.exit(0);
            }
        });
    }

    /**
     * 重置历史列表
     */
    public static void resetListData() {
        // Clears the send, upload and progress collections of the current session and hides-flag
        // reset; babyPhotoIdList, uploadBatchList and dirList are left as they are.
        sendFailChatList.clear();
        sendChatPhotoMap.clear();
        msgItemIdList.clear();
        mixMsgItemIdList.clear();
        uploadImageIdList.clear();
        uploadChatPhotoIdList.clear();
        chatProgressMsgMap.clear();
        chatProgressMixMap.clear();
        chatParseMap.clear();
        babyPhotoProgressMap.clear();
        uploadBabyPhotoIdList.clear();
        // Setting the hide flag to false makes the chat guide count as not hidden again for the
        // next session.
        setChatGuideHide(false);
        PublishPtoParse2.getInstance(HFApplication.getContext());
    }

    /**
     * 判断是不是原始密码 ，是否是帐号后6位
     */
    public static boolean isOrgPwd() {
        // Treats the password as the original one when it equals the last six characters of the
        // account: for account "user123456" the slice is "123456", so a password of "123456"
        // returns true. The account must be non-null and at least six characters long, otherwise
        // getAccount or substring throws before any comparison is made.
        if (MyUserUtil.getAccount().substring(MyUserUtil.getAccount().length() - 6, MyUserUtil.getAccount().length()).equals(MyUserUtil.getPassWordW())) {
            return true;
        } else {
            return false;
        }
    }

    public static void getClassList() {
    }
}
