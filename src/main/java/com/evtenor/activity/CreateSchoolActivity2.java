package com.evtenor.activity;

/**
 * 创建学校: opened from the school list of GreateSchool_Preapar; it is the create-school web page
 * of CreateSchoolActivity.
 */
public class CreateSchoolActivity2 extends CreateSchoolActivity {
}
