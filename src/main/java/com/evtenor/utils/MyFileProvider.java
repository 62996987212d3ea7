package com.evtenor.utils;

import android.support.v4.content.FileProvider;

/**
 * 本应用的 FileProvider（清单中 authority 为 com.evtenor.activity.fileprovider），用于安装下载的升级包
 */
public class MyFileProvider extends FileProvider {
}
