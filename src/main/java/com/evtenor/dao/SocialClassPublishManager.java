/*
 * Singleton that forwards lesson and course requests to four shared parse objects: listing
 * published lessons, fetching one lesson's details, listing owned courses and publishing a lesson.
 * It stores no results; each method is a single pass-through call. The parse instances are fetched
 * once in the constructor and kept for the singleton's lifetime.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.ActivityGetLessonDetailParse;
import com.evtenor.event.parse.ActivityGetOwnCourseParse;
import com.evtenor.event.parse.ActivityGetOwnLessonesParse;
import com.evtenor.event.parse.ActivityPublishLessonParse;

public class SocialClassPublishManager implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();

    private static volatile SocialClassPublishManager instance;
    private ActivityGetOwnLessonesParse mActivityGetOwnLessonesParse;
    private ActivityGetLessonDetailParse mActivityGetLessonDetailParse;
    private ActivityGetOwnCourseParse mActivityGetOwnCourseParse;
    private ActivityPublishLessonParse mActivityPublishLessonParse;

    private SocialClassPublishManager(Context ctx) {
        mActivityGetOwnLessonesParse = ActivityGetOwnLessonesParse.getInstance(ctx);
        mActivityGetLessonDetailParse = ActivityGetLessonDetailParse.getInstance(ctx);
        mActivityGetOwnCourseParse = ActivityGetOwnCourseParse.getInstance(ctx);
        mActivityPublishLessonParse = ActivityPublishLessonParse.getInstance(ctx);
    }

    /**
     * Double-checked locking on the volatile field, locking ChatManager.class; only the first
     * caller's context is used to build the parse objects.
     */
    public static SocialClassPublishManager getInstance(Context ctx) {
        if (instance == null)
            synchronized (ChatManager.class) {
                if (instance == null)
                    instance = new SocialClassPublishManager(ctx);
            }
        return instance;
    }

    /**
     * 获取拥有已经发布课程列表
     */
    public void getOwnLesson() {
        // Takes no arguments; the request goes through the shared lessons parse object.
        mActivityGetOwnLessonesParse.getActivityOwnLessones();
    }

    /**
     * 获取已经发布课程详情
     */
    public void getLessonDetail(int id) {
        // The id is handed unchanged to the lesson-detail parse object.
        mActivityGetLessonDetailParse.getActivityLessonDetail(id);
    }

    /**
     * 获取拥有的课程列表
     */
    public void getOwnCourse() {
        mActivityGetOwnCourseParse.getActivityOwnCourse();
    }

    /**
     * 发布课程
     */
    public void publishLesson(int courseId, long lessonTime) {
        // Course id and lesson time are passed through unchanged; this class applies no check or
        // unit conversion to lessonTime.
        mActivityPublishLessonParse.publishLesson(courseId, lessonTime);
    }

    @Override
    public void update(Event event) {
    }


}
