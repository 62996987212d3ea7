package com.evtenor.utils.res;

/**
 * 资源交互cmd
 */
public class ResCmd {
    
    /**
     * 上传语音
     */
    public static final int CMD_VOICE = 1;

    /**
     * 获取渠道信息
     */
    public static final int CMD_CHANNELS = 2;
    
    /**
     * 上传文字渠道信息
     */
    public static final int CMD_CHANNELS_TEXT = 3;
    
    /**
     * 上传背景音乐
     */
    public static final int CMD_CHANNELS_BG_AUDIO = 4;
    
}
