/*
 * Maps message types between numeric codes and string names. getType(int) and value() convert to
 * and from the codes 1, 2, 4 and 6, while getType(String) walks two parallel arrays. Both lookups
 * fall back to TEXT when nothing matches.
 */
package com.evtenor.dao.model;

/**
 * 信息类别
 */
public enum MsgType
{
    
    TEXT(1), IMAGE(2), JSON(6), JYSC(4);
    
    public static final String MSG_TYPE_TEXT    = "text";
    public static final String MSG_TYPE_PICTURE = "image";
    public static final String MSG_TYPE_AUDIO   = "audio";
    public static final String MSG_TYPE_JYSC   = "jysc";
    public static final String MSG_TYPE_JSON    = "json";
    

    /**
     * MsgTypeStrings and MsgTypeValues are read at the same index, so they must keep the same
     * length and order; "audio" at index 2 maps to IMAGE.
     */
    private static String[] MsgTypeStrings = { MSG_TYPE_TEXT,
                    MSG_TYPE_PICTURE, MSG_TYPE_AUDIO, MSG_TYPE_JYSC, MSG_TYPE_JSON };
    
    private static MsgType[] MsgTypeValues = { TEXT, IMAGE, IMAGE, JYSC, JSON };
    
    private int             type;
    
    MsgType(int type)
    {
        this.type = type;
    }
    
    /**
     * 定义一个静态函数 根据数据获取MsgType类型
     */
    public static MsgType getType(int value)
    {
        // Any code other than 1, 2, 4 or 6 gives TEXT; for example getType(3) returns TEXT. For
        // every constant t, getType(t.value()) returns t.
        switch (value)
        {
            case 1:
                return TEXT;
            case 2:
                return IMAGE;
            case 4:
                return JYSC;
            case 6:
                return JSON;
            default:
                return TEXT;
        }
    }
    
    public static MsgType getType(String value)
    {
        // equals is called on the array entry, so a null or unknown name matches nothing and the
        // method returns TEXT.
        for (int i = 0; i < MsgTypeStrings.length; i++)
        {
            if (MsgTypeStrings[i].equals(value))
            {
                return MsgTypeValues[i];
            }
        }
        
        return TEXT;
    }
    
    private static MsgType valueOf(int value)
    {
        switch (value)
        {
            case 1:
                return TEXT;
            case 2:
                return IMAGE;
            case 4:
                return JYSC;
            case 6:
                return JSON;
            default:
                return TEXT;
        }
    }
    
    /** 返回枚举的数值 */
    public int value()
    {
        return type;
    }
    
}
