package com.evtenor.utils.sp;

/**
 * 偏好设置相关类实现的标记接口；各键名直接写在 SpUtils / SpUtilsPublic / SpUtilsSever 的调用处
 */
public interface SharedPrefConstant {
}
