/*
 * Singleton that hands album photo requests to two parse helpers and reacts to two EventCenter
 * success events by finishing album activities. The constructor runs once through getInstance,
 * fetches both helpers and registers this instance as a listener, so update can receive events
 * from then on. addPhotos and savePhotos only forward their arguments, and update is the only
 * place activities are closed.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.activity.AlbumClassActivity;
import com.evtenor.activity.AlbumClassZoneActivity;
import com.evtenor.activity.AlbumPhotoPreviewActivity;
import com.evtenor.activity.AlbumSchoolActivity;
import com.evtenor.activity.AlbumSelectActivity;
import com.evtenor.activity.AlbumZoneActivity;
import com.evtenor.activity.AlbumZonePreviewActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.AddAlbumPhotosParse;
import com.evtenor.event.parse.SavePhotoToMyAlbumParse;
import com.evtenor.model.AlbumPhotos;
import com.evtenor.utils.CommonActivityManager;

import java.util.List;

/**
 * 相册管理类
 * 
 */
public class AlbumManager implements EventUpdateListener {
	/** 打印调试信息时使用的TAG */
	private String TAG = getClass().getSimpleName();
	/** 相册管理类实例 */
	private static volatile AlbumManager instance;
	private AddAlbumPhotosParse mAddAlbumPhotosParse;
	private SavePhotoToMyAlbumParse mSavePhotoToMyAlbumParse;

	/**
	 * 相册管理类构造函数
	 * 
	 * @param context
	 *            Android上下文
	 */
	private AlbumManager(Context context) {
		// Both helpers come from their own getInstance with the context of the first
		// AlbumManager.getInstance call; contexts passed on later calls never reach them.
		mAddAlbumPhotosParse = AddAlbumPhotosParse.getInstance(context);
		mSavePhotoToMyAlbumParse = SavePhotoToMyAlbumParse.getInstance(context);
		// Registration happens in the constructor, so with a single instance it is done once, and
		// nothing here removes it.
		EventCenter.addEventUpdateListener(Source.ADD_ALBUM_PHOTOS_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.SAVE_PHOTO_TO_MY_ALBUM_SUCCESS, this);
	}

	/**
	 * 对外提供获取相册管理类实例的方法
	 * 
	 * @param context
	 *            Android上下文
	 * @return 相册管理类实例
	 */
	public static AlbumManager getInstance(Context context) {
		// Double-checked creation: the volatile field lets the unlocked check skip the lock once
		// it is set, and the second check inside the lock stops two threads that both saw null
		// from each building an instance.
		if (instance == null) {
			synchronized (ChatManager.class) {
				if (instance == null) {
					instance = new AlbumManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 添加相片到指定相册
	 * 
	 * @param albumId
	 * @param photoId
	 */
	public void addPhotos(String albumId, List<Integer> photoId) {
		mAddAlbumPhotosParse.addAlbumPhotos(albumId, photoId);
	}

	/**
	 * 保存相片到相册
	 * 
	 * @param photos
	 * @param type
	 */
	public void savePhotos(List<AlbumPhotos> photos, int type) {
		mSavePhotoToMyAlbumParse.savePhotoToMyAlbum(photos, type);
	}

	/**
	 * 更新事件方法
	 */
	@Override
	public void update(Event event) {
		// Any other event id matches no case and is ignored. Adding photos closes the two
		// selection and preview screens, while saving closes five album browsing screens.
		switch (event.getId()) {
		case Source.ADD_ALBUM_PHOTOS_SUCCESS:
			CommonActivityManager.getActivityManager().finishActivity(AlbumSelectActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(AlbumPhotoPreviewActivity.class);
			break;
		case Source.SAVE_PHOTO_TO_MY_ALBUM_SUCCESS:
			CommonActivityManager.getActivityManager().finishActivity(AlbumSchoolActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(AlbumClassActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(AlbumClassZoneActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(AlbumZoneActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(AlbumZonePreviewActivity.class);
			break;
		}
	}
}
