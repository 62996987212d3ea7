/*
 * Three send states of a message, each paired with the integer stored in the database.
 */
package com.evtenor.dao.model;

/**
 * 消息发送状态, value() 是存入数据库的数值
 */
public enum MsgState {

    SUCCESS(1), FAIL(2), SENDING(3);

    private int state;

    MsgState(int state) {
        this.state = state;
    }

    /**
     * 根据数据库中的数值获取状态; 未知数值 (如收到的消息存的 0) 按成功处理
     */
    public static MsgState getType(int value) {
        // Round trip: getType(FAIL.value()) gives FAIL, while 0 or 7 give SUCCESS.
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
