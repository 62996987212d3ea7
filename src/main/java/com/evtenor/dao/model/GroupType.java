/*
 * Maps the integer group type codes 1 to 4 to enum constants through getType, and back to integers
 * through value.
 */
package com.evtenor.dao.model;

/**
 * <P>文件名：{@link GroupType} </p> <p>功能描述：群的类型枚举</p>
 */
public enum GroupType {
    GROUP(1), MIX(2), VIRTUAL(3), AD(4);

    private int type;

    private GroupType(int type) {
        this.type = type;
    }

    /**
     * 返回类型值
     */
    public int value() {
        return this.type;
    }

    /**
     * Any code outside 1 to 4, such as 0 or 7, yields GROUP. As a result, getType(x).value()
     * equals x only for x from 1 to 4.
     */
    public static GroupType getType(int type) {
        switch (type) {
            case 1:
                return GROUP;

            case 2:
                return MIX;

            case 3:
                return VIRTUAL;

            case 4:
                return AD;
            default:
                return GROUP;
        }
    }
}
