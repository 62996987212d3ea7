/*
 * Screen for entering one line of text and returning it to the caller. initView sets up a back
 * button and a "完成" action that finishes the screen. The text is returned only when it is
 * non-empty.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.view.sortlistview.ClearEditText;

/**
 * Relies on HFBaseActivity to inflate layoutResID() and then call initView, and to provide the
 * title and side views.
 */
public class SingleTextActivity extends HFBaseActivity {

    private ImageView imgLeft;
    private ClearEditText singleText;
    private LinearLayout mlinRight;

    @Override
    public int layoutResID() {
        return R.layout.activity_single_text;
    }

    @Override
    public void initView() {
        //左侧图片
        setTitleText("   ");
        imgLeft = getLeftImg();
        imgLeft.setImageResource(R.drawable.image_back);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        // The entered value is read from this field when "完成" is tapped.
        singleText = (ClearEditText)findViewById(R.id.edit_single_text);
        //右侧文本
        mlinRight = getRightTvLin("完成",18);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the screen finishes without calling setResult, so the caller
                // receives RESULT_CANCELED and no data.
                if(TextUtils.isEmpty(singleText.getText().toString())){
                    finish();
                }else{
                    Intent intent = new Intent();
                    // The caller reads the value from the "singleText" extra together with
                    // RESULT_OK.
                    intent.putExtra("singleText", singleText.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });

        singleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
