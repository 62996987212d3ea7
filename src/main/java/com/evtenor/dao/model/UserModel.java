/*
 * Holds one user's profile and login details as a serializable bean, and defines the SQLite table
 * "my_user" that stores them. The int constants give each column's position in COLUMN_NAME, and
 * CREATE_SQL is built by indexing that same array, so the constants, the array and the column
 * types all line up by position. The getters and setters only read and write the fields, and
 * nothing here reads or writes the database.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * BaseColumns supplies the "_id" key name used as COLUMN_NAME[0]; Serializable lets a whole
 * instance be passed or stored as one object.
 */
public class UserModel implements BaseColumns, Serializable {


    /**
     * Each constant is a position in COLUMN_NAME, from ID = 0 ("_id") to UPLOAD_OSS = 20
     * ("upload_oss"). A cursor whose projection is COLUMN_NAME in order can be read with these as
     * column indexes, for example getString(PHONE) reads column 5, "phone".
     */
    public static final int ID = 0;// (bid);
    public static final int USER_ID = 1;// 用户id;
    public static final int USER_NAME = 2;// 用户名;
    public static final int ICON_URL = 3;// 头像路径;
    public static final int KINDERGARTENID = 4;// 幼儿园id;
    public static final int PHONE = 5;// 手机号;
    public static final int TYPE = 6;// 类型;
    public static final int PASSWORD = 7;// 密码;
    public static final int ACCOUNT = 8;// 登陆用户名 （手机或者邮箱）;
    public static final int CLIENT_VERSION = 9;// 版本号;
    public static final int CLIENT_TYPE = 10;// 登陆渠道;
    public static final int CLASS_ID = 11;// 班级id;
    public static final int USER_LEVEL = 12;// 段位;
    public static final int DEVICE_ID = 13;
    public static final int CHAT_GUIDE = 14;// 是否显示聊天引导页面;
    public static final int CLASS_GUIDE = 15;// 是否是显示进入班级引导页面;
    public static final int BABY_GUIDE = 16;// 是否是显示进入小树园页面;
    public static final int BABY_NAME = 17;// 用户小树的品种名字;
    public static final int USER_PRIVILEGES = 18;// 用户隐私权限开关;
    public static final int MD5_PASSWORD = 19;// 加密密码来自登陆接口;
    public static final int UPLOAD_OSS = 20;// 是否使用原来的接口上传图片;

    /**
     * Every field below has a column except the three isHas* flags; the row key "_id" has no field
     * at all.
     */
    private int userId;
    private String userName;
    private String iconUrl;
    private int kindergartenId;
    private String phone;
    private int type;
    private String passWord;
    private String account;
    private String clientVersion;
    private String clientType;
    /**
     * These three flags appear nowhere in COLUMN_NAME or CREATE_SQL, so they travel only with the
     * object (for example when serialized) and are never persisted to the table.
     */
    private boolean isHasPassword;
    private boolean isHasIcon;
    private boolean isHasClassId;
    private int userLevel;
    private int classId;
    private String deviceId;
    private int chatGuide;
    private int classGuide;
    private int babyGuide;
    private String babyName;
    private int userPrivileges;
    private String md5Password;
    private int uploadOss;


    /**
     * CREATE_SQL writes the table name literally rather than using this constant, so renaming the
     * table means changing both places.
     */
    public static final String TABLE_NAME = "my_user";
    /**
     * There are 21 names, matching indexes 0 through 20. To add a column, append its name here,
     * add the next index constant, and add its type at the same position in CREATE_SQL. Inserting
     * in the middle would shift every later index.
     */
    public static final String[] COLUMN_NAME = {"_id", "userId", "name", "iconUrl", "kindergartenId", "phone",
            "type", "password", "account", "clientVersion", "clientType", "classId", "userLevel", "deviceId",
            "chat_guide", "class_guide", "baby_guide", "baby_name", "user_privileges", "md5_password",
            "upload_oss"};

    /**
     * Because of IF NOT EXISTS, running this on a device that already has the table leaves it as
     * it was, so a newly added column only appears in tables created afterwards. In SQLite, "_id
     * INTEGER PRIMARY KEY" is an alias for the rowid and is assigned automatically when it is left
     * out of an insert.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS my_user(" +

            COLUMN_NAME[0] + " INTEGER PRIMARY KEY," +
            COLUMN_NAME[1] + " TEXT," +
            COLUMN_NAME[2] + " TEXT," +
            COLUMN_NAME[3] + " TEXT," +
            COLUMN_NAME[4] + " INTEGER," +
            COLUMN_NAME[5] + " TEXT," +
            COLUMN_NAME[6] + " INTEGER," +
            COLUMN_NAME[7] + " TEXT," +
            COLUMN_NAME[8] + " TEXT," +
            COLUMN_NAME[9] + " TEXT," +
            COLUMN_NAME[10] + " TEXT," +
            COLUMN_NAME[11] + " INTEGER," +
            COLUMN_NAME[12] + " INTEGER," +
            COLUMN_NAME[13] + " TEXT," +
            COLUMN_NAME[14] + " INTEGER," +
            COLUMN_NAME[15] + " INTEGER," +
            COLUMN_NAME[16] + " INTEGER," +
            COLUMN_NAME[17] + " TEXT," +
            COLUMN_NAME[18] + " INTEGER," +
            COLUMN_NAME[19] + " TEXT," +
            COLUMN_NAME[20] + " INTEGER);";


    /**
     * Every field starts at its Java default: 0 for ints, null for Strings, false for the flags.
     */
    public UserModel() {
        super();
    }


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(int kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public boolean isHasPassword() {
        return isHasPassword;
    }

    /**
     * Java bean naming pairs this setter with the getter isHasPassword(); the other two flag
     * setters follow the same pattern.
     */
    public void setHasPassword(boolean hasPassword) {
        isHasPassword = hasPassword;
    }

    public boolean isHasIcon() {
        return isHasIcon;
    }

    public void setHasIcon(boolean hasIcon) {
        isHasIcon = hasIcon;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public boolean isHasClassId() {
        return isHasClassId;
    }

    public void setHasClassId(boolean hasClassId) {
        isHasClassId = hasClassId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChatGuide() {
        return chatGuide;
    }

    public void setChatGuide(int chatGuide) {
        this.chatGuide = chatGuide;
    }

    public int getClassGuide() {
        return classGuide;
    }

    public void setClassGuide(int classGuide) {
        this.classGuide = classGuide;
    }

    public int getBabyGuide() {
        return babyGuide;
    }

    public void setBabyGuide(int babyGuide) {
        this.babyGuide = babyGuide;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public int getUserPrivileges() {
        return userPrivileges;
    }

    public void setUserPrivileges(int userPrivileges) {
        this.userPrivileges = userPrivileges;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public void setMd5Password(String md5Password) {
        this.md5Password = md5Password;
    }

    public int getUploadOss() {
        return uploadOss;
    }

    public void setUploadOss(int uploadOss) {
        this.uploadOss = uploadOss;
    }
}
