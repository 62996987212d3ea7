/*
 * Backs up album photos in passes: a background thread records each readable image from the media
 * store in the upload table, then uploads pending photos one by one, each put's callback starting
 * the next. When nothing uploadable is left, it hands a page of uploaded photos to
 * BabyBookSyncFileParse, and each TIMER_RESTAR event during the pass asks for the following page.
 * The running flag gates scanning, uploading and paging, so cancelTask stops the chain at its next
 * check. failedIds and lastSyncedHeadId are reset at the start of each pass.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evtenor.HFApplication;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.OssUploadPhotoDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.HFConfig;
import com.evtenor.oss.Material;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.UploadFileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册自动备份：把手机相册里的照片记入 oss_upload_table（anchor 0 待传），逐张传到对象存储（成功后 anchor 2），
 * 再分页交给 BabyBookSyncFileParse 同步到成长册（服务器确认后 anchor 1，随后收到 1115 继续下一页）。
 * 每传完一张发 1116（object 为剩余张数）。
 */
public class UploadOssParse implements EventUpdateListener {

	private static final String TAG = "UploadOssParse";
	/** 每次同步到成长册的张数 */
	private static final int SYNC_PAGE_SIZE = 20;

	private static UploadOssParse instance;

	private final Context context;
	private final OssUploadPhotoDao ossUploadPhotoDao;
	private final OSS oss;
	private final String bucket;
	/**
	 * In-flight put, kept so cancelTask can cancel it; only one put runs at a time because the
	 * next one starts from the previous one's callback.
	 */
	private OSSAsyncTask<PutObjectResult> uploadTask;
	/**
	 * True from synchronizationPhotos until cancelTask or syncToBabyBook ends the pass; scanAlbum,
	 * uploadNext and update all check it.
	 */
	private boolean running;
	/** 上一页第一张的 id；服务器没确认任何一张时同一页会再来，此时结束本轮 */
	private int lastSyncedHeadId = -1;
	/** 本轮上传失败的照片 id，本轮不再重试 */
	private final Set<Integer> failedIds = new HashSet<Integer>();

	private UploadOssParse(Context context) {
		// Only the application context is kept, so this long-lived singleton does not hold the
		// Activity or Service that first asked for it.
		this.context = context.getApplicationContext();
		ossUploadPhotoDao = DaoFactory.getOssUploadPhotoDao(this.context);
		HFConfig config = HFUtil.initConfig();
		bucket = config.getOssBucket();
		ClientConfiguration conf = new ClientConfiguration();
		// Each put waits up to 15 s to connect and 15 s on socket reads, and the SDK retries a
		// failed request at most twice before onFailure runs.
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxErrorRetry(2);
		oss = new OSSClient(this.context, config.getOssEndpoint(),
				new OSSAuthCredentialsProvider(config.getOssStsUrl()),
				conf);
		// The constructor runs only once, so the listener is registered once; it stays registered,
		// and update ignores events outside a pass.
		EventCenter.addEventUpdateListener(Source.TIMER_RESTAR, this);
	}

	/**
	 * Synchronized so concurrent first calls cannot build two clients and register two listeners.
	 */
	public static synchronized UploadOssParse getInstance(Context context) {
		if (instance == null) {
			instance = new UploadOssParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == Source.TIMER_RESTAR && running) {
			// 上一页已同步到成长册，继续同步剩下的
			syncToBabyBook();
		}
	}

	/**
	 * 在后台扫描相册、上传未传的照片并同步到成长册；已在进行时不重复开始
	 */
	public synchronized void synchronizationPhotos() {
		// A second call during a pass returns without resetting the running pass.
		if (running) {
			return;
		}
		running = true;
		// Resetting lets photos that failed last pass be tried again, and stops an old head id
		// from ending the new pass at its first page.
		lastSyncedHeadId = -1;
		failedIds.clear();
		// Scanning reads and hashes every image, so it runs off the calling thread; uploading
		// starts only after the whole scan has finished.
		HFApplication.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				scanAlbum();
				uploadNext();
			}
		});
	}

	/**
	 * 停止上传：取消正在传的照片，已传的保留
	 */
	public synchronized void cancelTask() {
		running = false;
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
	}

	/**
	 * 相册里的照片记入待传表（按 MD5 去重）
	 */
	private void scanAlbum() {
		// The column order fixes the indexes read below: 0 is the path, 1 the display name, 2 the
		// date taken.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " asc");
		if (cursor == null) {
			return;
		}
		try {
			// Checking running on each row lets cancelTask end a long scan between photos.
			while (cursor.moveToNext() && running) {
				String path = cursor.getString(0);
				File file = path == null ? null : new File(path);
				// Rows whose path is null or is no longer a regular file are skipped, so readFile
				// only sees existing files.
				if (file == null || !file.isFile()) {
					continue;
				}
				Material material = new Material();
				material.setPhotoUrl(path);
				material.setPhotoTitle(cursor.getString(1));
				material.setPhotoTime(cursor.getLong(2));
				// The whole file is read to hash it, and the hash later becomes the file name in
				// the object key.
				material.setPhotoMd5(MD5.getMD5String(UploadFileUtil.readFile(path)));
				material.setPhotoType(HFUtil.getExtensionName(path).toLowerCase());
				material.setAnchor(0);
				ossUploadPhotoDao.addMaterial2Dao(material);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * 传下一张待传照片；没有了就开始同步到成长册
	 */
	private synchronized void uploadNext() {
		// This check ends the callback chain after cancelTask.
		if (!running) {
			return;
		}
		List<Material> photos = ossUploadPhotoDao.getPhotos();
		if (photos == null || photos.isEmpty()) {
			syncToBabyBook();
			return;
		}
		Material next = null;
		int pending = 0;
		// Picks the first photo not in failedIds and counts all such photos: with ids 4, 5 and 9
		// and id 5 failed, next is 4 and pending is 2.
		for (Material photo : photos) {
			if (!failedIds.contains(photo.getId())) {
				if (next == null) {
					next = photo;
				}
				pending++;
			}
		}
		// Every listed photo has failed in this pass, so the pass moves on to syncing instead of
		// retrying them.
		if (next == null) {
			syncToBabyBook();
			return;
		}
		final Material material = next;
		// Photos still to upload after this one (1 in the example above), sent with the event once
		// this put succeeds.
		final int remaining = pending - 1;
		// The key is album/<user id>/<MD5>.<type>, so identical content from the same user maps to
		// the same object.
		String ossKey = "album/" + MyUserUtil.getUserId() + "/" + material.getPhotoMd5() + "."
				+ material.getPhotoType();
		PutObjectRequest put = new PutObjectRequest(bucket, ossKey, material.getPhotoUrl());
		uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Marks the photo uploaded, with its own id as the photo anchor, and stores the
				// response's object key and request id in the table.
				material.setAnchor(2);
				material.setPhotoAnchor(material.getId());
				material.setOssId(request.getObjectKey());
				material.setRequestId(result.getRequestId());
				ossUploadPhotoDao.updateMaterialInfo(material);
				Event event = new Event(Source.SYNCHRONIZATION_PHOTO);
				event.setObject(remaining);
				EventCenter.dispatch(event);
				uploadNext();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				Log.e(TAG, "upload " + request.getUploadFilePath() + " failed: "
						+ (serviceException != null ? serviceException.getRawMessage() : clientException));
				// 失败的留在待传表里，下次同步再传
				synchronized (UploadOssParse.this) {
					// Recording the id makes the next uploadNext skip this photo, so one that
					// keeps failing cannot loop within this pass.
					failedIds.add(material.getId());
					uploadTask = null;
				}
				uploadNext();
			}
		});
	}

	/**
	 * 把已上传未同步的一页照片同步到成长册；全部同步完后结束本轮
	 */
	private synchronized void syncToBabyBook() {
		// Always reads page 0 with up to 20 photos; moving on depends on synced photos dropping
		// out of this page, and the head-id check below ends the pass when they do not.
		List<Material> uploaded = ossUploadPhotoDao.getPhotoListByPage(0, SYNC_PAGE_SIZE);
		// Example: the last head was 42 and the page again starts with 42, so no photo was
		// confirmed and the pass ends instead of resending the same page.
		if (uploaded == null || uploaded.isEmpty() || uploaded.get(0).getId() == lastSyncedHeadId) {
			running = false;
			uploadTask = null;
			return;
		}
		lastSyncedHeadId = uploaded.get(0).getId();
		// Hand-off only; the next page is read when a TIMER_RESTAR event reaches update.
		BabyBookSyncFileParse.getInstance(context).babyBookSync(uploaded);
	}
}
