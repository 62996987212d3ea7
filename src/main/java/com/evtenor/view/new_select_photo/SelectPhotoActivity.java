package com.evtenor.view.new_select_photo;

import com.evtenor.view.selectimg.SelectImgActivity;

/**
 * 从相册选择照片。The picker of the selectimg package does this already: it lists the device's
 * image folders (MediaStore), lets the user pick in a folder's grid (MediaChooserUtil.SELECT_TYPE
 * decides single or multiple choice) and preview the picks, and returns them with RESULT_OK as a
 * String ArrayList of file paths under "img_list" (MediaChooserUtil.IMG_LIST).
 */
public class SelectPhotoActivity extends SelectImgActivity {
}
