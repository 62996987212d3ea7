package com.evtenor.view.JZVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtenor.model.HomeClassHourModel;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The lesson player of the home classroom. It refuses to start a lesson the user must buy first,
 * shows a picture over the screen while a lesson's audio plays, and records the lesson whose audio
 * is playing in MyUserUtil.
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    private boolean hasLessonVideo, courseFlag, lessonFlag;
    private HomeClassHourModel microAudioModel;
    private ImageView backGround;

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        backGround = new ImageView(context);
        backGround.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backGround.setVisibility(View.GONE);
        // Just above the video surface, under the controls.
        addView(backGround, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHasLessonVideo(boolean hasLessonVideo) {
        this.hasLessonVideo = hasLessonVideo;
    }

    /** @param needBuyCourse the course has to be bought before its lessons play */
    public void setCourseFlag(boolean needBuyCourse) {
        courseFlag = needBuyCourse;
    }

    /** @param needBuyLesson the lesson is not free to try in a course not yet bought */
    public void setLessonFlag(boolean needBuyLesson) {
        lessonFlag = needBuyLesson;
    }

    /** The lesson whose audio this player plays, or null when it plays a video. */
    public void setMicroAudioModel(HomeClassHourModel model) {
        microAudioModel = model;
    }

    public void setBackGroundImage(String url) {
        backGround.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(url, backGround);
    }

    public void setBackGroundGone() {
        backGround.setVisibility(View.GONE);
    }

    @Override
    public void startVideo() {
        if (courseFlag && lessonFlag) {
            T.showShort(getContext(), "请先购买课程");
            return;
        }
        if (microAudioModel == null && !hasLessonVideo) {
            T.showShort(getContext(), "当前课时没有视频文件");
            return;
        }
        super.startVideo();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (microAudioModel != null) {
            MyUserUtil.setMicroAudioModel(microAudioModel, 1);
        }
    }
}
