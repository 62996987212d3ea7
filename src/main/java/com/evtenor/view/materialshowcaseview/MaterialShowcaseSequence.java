package com.evtenor.view.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows the chat guide pages one after another: each page appears when the previous one was
 * dismissed. Once the queue is used up (or emptied by the skip button) the sequence id is
 * remembered, so start() shows nothing the next time.
 */
public class MaterialShowcaseSequence implements IDListener {
    /**
     * 待显示的页面，ChatMaterialShowcase的跳过按钮会清空它
     */
    public static Queue<ChatMaterialShowcase> mShowcaseQueue = new LinkedList<>();
    private final Activity mActivity;
    private final PrefsManager mPrefsManager;
    private ShowcaseConfig mConfig;

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        mActivity = activity;
        mPrefsManager = new PrefsManager(activity, sequenceID);
        mShowcaseQueue.clear();
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    /**
     * 添加一页引导
     *
     * @param sendGreet  是否显示完成按钮
     * @param nextGreet  是否显示下一步按钮
     * @param radioGroup 是否显示问候语单选组
     * @param imageResId 引导图片
     */
    public MaterialShowcaseSequence addSequenceItem(boolean sendGreet, boolean nextGreet, boolean radioGroup, int imageResId) {
        mShowcaseQueue.add(new ChatMaterialShowcase.Builder(mActivity)
                .setBtnSendGreet(sendGreet)
                .setBtnNextGreet(nextGreet)
                .setLinRadioGroup(radioGroup)
                .setImageContent(imageResId)
                .build());
        return this;
    }

    public void start() {
        if (mPrefsManager.hasFired()) {
            mShowcaseQueue.clear();
            return;
        }
        showNextItem();
    }

    private void showNextItem() {
        ChatMaterialShowcase next = mShowcaseQueue.poll();
        if (next == null) {
            mPrefsManager.setFired();
            mPrefsManager.close();
            return;
        }
        if (mConfig != null) {
            next.setConfig(mConfig);
        }
        next.setDetachedListener(this);
        next.show(mActivity);
    }

    /**
     * 上一页被关闭(而不是随页面销毁)时显示下一页
     */
    @Override
    public void onShowcaseDetached(ChatMaterialShowcase showcaseView, boolean wasDismissed) {
        showcaseView.setDetachedListener(null);
        if (wasDismissed) {
            // Posted: this runs while the previous page is being removed from the window.
            mActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showNextItem();
                }
            });
        }
    }
}
