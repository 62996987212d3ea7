/*
 * Three upload states of a photo, each paired with the integer stored in the database.
 */
package com.evtenor.dao.model;

/**
 * 照片上传状态, value() 是存入数据库的数值 (与批次的发送状态 1/2/3 一致)
 */
public enum PhotoState {

    SUCCESS(1), FAIL(2), SENDING(3);

    private int state;

    PhotoState(int state) {
        this.state = state;
    }

    /**
     * 根据数据库中的数值获取状态; 0 等未知数值是服务器来的照片, 按成功处理
     */
    public static PhotoState getType(int value) {
        // Example: getType(3) gives SENDING, getType(0) gives SUCCESS.
        switch (value) {
            case 2:
                return FAIL;
            case 3:
                return SENDING;
            default:
                return SUCCESS;
        }
    }

    /** 返回枚举的数值 */
    public int value() {
        return state;
    }
}
