/*
 * Pairs each upload resource kind with a fixed integer code from 1 to 11, read through value() and
 * mapped back by getType.
 */
package com.evtenor.dao.model;

public enum UploadFileResType {


    CLASS_PHOTO(1),
    HEAD_PORTRAIT(2),
    GARTEN_LOGO(3),
    GARTEN_COVER(4),
    VOICE(5),
    TEXT(6),
    CHAT_PHOTO(7),
    BABY_PHOTO(8),
    CAMPAIGN_PHOTO(9),
    SOCIAL_CLASS_COMMENT_PHOTO(10),
    SOCIAL_CLASS_SIGN_PHOTO(11);



    private int type;
    UploadFileResType(int type){
        this.type=type;
    }

    public int value(){
        return this.type;
    }

    /**
     * Covers only codes 1 to 11; any other number, including 0 or negatives, falls to default and
     * yields CLASS_PHOTO, so getType(12).value() is 1, not 12.
     */
    public static UploadFileResType getType(int type){
        switch (type){
            case 1:
                return CLASS_PHOTO;
            case 2:
                return HEAD_PORTRAIT;
            case 3:
                return GARTEN_LOGO;
            case 4:
                return GARTEN_COVER;
            case 5:
                return VOICE;
            case 6:
                return TEXT;
            case 7:
                return CHAT_PHOTO;
            case 8:
                return BABY_PHOTO;
            case 9:
                return CAMPAIGN_PHOTO;
            case 10:
                return SOCIAL_CLASS_COMMENT_PHOTO;
            case 11:
                return SOCIAL_CLASS_SIGN_PHOTO;
            default:
                return CLASS_PHOTO;
        }
    }
}
