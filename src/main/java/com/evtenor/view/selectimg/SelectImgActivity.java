/*
 * Hosts BucketImageFragment in R.id.frameLayout, built from the select type the launching Intent
 * carries, beneath a top bar whose left view finishes the activity. Every result that reaches
 * onActivityResult is copied as this activity's own result, and an OK result also closes it, so a
 * choice made further on passes straight back to whoever opened this screen.
 */
package com.evtenor.view.selectimg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.evtenor.activity.R;

public class SelectImgActivity extends FragmentActivity {

    private View topRightView;// top标题栏右侧控件。
    private View topLeftView;
    private ImageView topLeftIv;

    private BucketImageFragment mBucketImageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_img_activity_layout);

        this.setupViews();

        initData();
        // Must run after setupViews, which assigns topLeftView; registering earlier would
        // dereference null.
        this.setupListener();
    }

    private void setupViews() {
        topLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
        topRightView = findViewById(R.id.top_layout_right_view);
        topLeftView = findViewById(R.id.top_layout_left_view);

        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
    }

    private void setupListener() {

        topLeftView.setOnClickListener(mListener);
    }

    private void initData() {

        // A missing extra gives -1, which is handed to the fragment unchanged.
        int selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, -1);

        if (mBucketImageFragment == null) {
            mBucketImageFragment = BucketImageFragment.getInstance(selectType);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, mBucketImageFragment).commit();

    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_layout_left_view:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is recorded before the check, so a cancelled result is passed on too, but
        // only RESULT_OK closes this screen; otherwise the user stays on the fragment's list.
        setResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
