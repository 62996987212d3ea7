/*
 * Hands out one shared DAO instance per DaoType, creating each lazily on its first request.
 * createInstance switches on the type and, for each one, checks its static volatile field, locks
 * on the DaoFactory class, checks again and only then constructs, so concurrent first calls still
 * end with a single instance. The typed getters are thin wrappers that pass a fixed DaoType and
 * cast the returned AbstractDao to the concrete class. clearDataAll stands apart from this cache:
 * it clears shared preferences through SpUtils and then calls clearAllTable on a new
 * GlobalHelperDao.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.HFApplication;
import com.evtenor.utils.sp.SpUtils;

/**
 * 所有dao的工厂类
 */
public class DaoFactory {
	private static final String TAG = DaoFactory.class.getSimpleName();

	/**
	 * Each constant has exactly one case in createInstance and one backing field; a constant added
	 * without a case makes createInstance return null for it.
	 */
	public enum DaoType {
		ROSTER_DAO, ROSTER_GROUP_DAO,CHAT_DAO,CHAT_MIX_DAO,CLASS_BATCH_DAO,BATCH_COMMENT_DAO,BATCH_PHOTO_DAO,CLASS_NAME_DAO,BABY_MONTH,BABY_PHOTO,CARD,SCHOOL_LIST,SYS_MSG_DAO,
		CONTACT_SCHOOL_DAO,CONTACT_CLASS_DAO,CONTACT_USER_DAO,CONTACT_CHANNEL_DAO,CHANNLE_UPDATE_DAO,MESSAGE_SCHOOL_DAO,KQ_CARD_SCHOOL_DAO,DOWNLOAD_FILE_DAO,OSS_UPLOAD_PHOTO_DAO
	}

	/**
	 * volatile lets the unlocked first null check see an instance that another thread has fully
	 * constructed and published; without it a reader could observe the reference before
	 * construction finishes. All of these fields share the one DaoFactory.class lock, so
	 * first-time creations of different types wait for each other.
	 */
	private static volatile RosterDao mRosterDao;
	private static volatile RosterGroupDao mRosterGroupDao;
	private static volatile ChatDao mChatDao;
	private static volatile ChatMixDao mChatMixDao;
	private static volatile ClassBatchDao mClassBatchDao;
	/**
	 * Backs BATCH_COMMENT_DAO and getBatchCommentDao, holding a ClassCommentDao.
	 */
	private static volatile ClassCommentDao mBatchCommentDao;
	private static volatile ClassPhotoDao mBatchPhotoDao;
	private static volatile ClassNameDao mClassNameDao;
	private static volatile BabyMonthDao mBabyMonthDao;
	private static volatile BabyPhotoInfoDao mBabyPtoInfoDao;
	private static volatile CardInfoDao cardinfoDao;
	private static volatile SchoolListDao schoolListDao;
	private static volatile SysMessageDao mSysMessageDao;
	private static volatile ContactSchoolDao mContactSchoolDao;
	private static volatile ContactClassDao mContactClassDao;
	private static volatile ContactUserDao mContactUserDao;
	private static volatile ContactChannelDao mContactChannelDao;
	private static volatile ChannelUpdateDao mChannelUpdateDao;
	private static volatile MessageSchoolDao mMessageSchoolDao;
	private static volatile KqCardSchoolDao kqCardSchoolDao;
	private static volatile DownloadFileDao downloadFileDao;
	private static volatile OssUploadPhotoDao ossUploadPhotoDao;
	/**
	 * Only the ctx passed on the first call for a type reaches that DAO's constructor; later
	 * calls, whatever context they pass, get the cached instance. A null daoType makes the switch
	 * throw NullPointerException.
	 */
	public static AbstractDao createInstance(Context ctx, DaoType daoType) {
		AbstractDao returnDao = null;
		switch (daoType) {
		case ROSTER_DAO:
			// The outer check skips the lock once the instance exists; the inner check inside the
			// lock stops a thread that was waiting on the lock from building a second instance
			// after another thread already built one. Every case below repeats this pattern with
			// its own field.
			if (null == mRosterDao) {
				synchronized (DaoFactory.class) {
					if (null == mRosterDao) {
						mRosterDao = new RosterDao(ctx);
					}
				}
			}
			// returnDao carries the chosen instance to the single return at the end, and every
			// case breaks right after setting it, so no case falls through into the next.
			returnDao = mRosterDao;
			break;
		case ROSTER_GROUP_DAO:
			if (null == mRosterGroupDao) {
				synchronized (DaoFactory.class) {
					if (null == mRosterGroupDao) {
						mRosterGroupDao = new RosterGroupDao(ctx);
					}
				}
			}
			returnDao = mRosterGroupDao;
			break;
		case CHAT_DAO:
			if (null == mChatDao) {
				synchronized (DaoFactory.class) {
					if (null == mChatDao) {
						mChatDao = new ChatDao(ctx);
					}
				}
			}
			returnDao = mChatDao;
			break;
			case CHAT_MIX_DAO:
				if (null == mChatMixDao) {
					synchronized (DaoFactory.class) {
						if (null == mChatMixDao) {
							mChatMixDao = new ChatMixDao(ctx);
						}
					}
				}
				returnDao = mChatMixDao;
			break;
			case CLASS_BATCH_DAO:
				if (null == mClassBatchDao) {
					synchronized (DaoFactory.class) {
						if (null == mClassBatchDao) {
							mClassBatchDao = new ClassBatchDao(ctx);
						}
					}
				}
				returnDao = mClassBatchDao;
				break;
			// BATCH_PHOTO_DAO builds a ClassPhotoDao and caches it in mBatchPhotoDao.
			case BATCH_PHOTO_DAO:
				if (null == mBatchPhotoDao) {
					synchronized (DaoFactory.class) {
						if (null == mBatchPhotoDao) {
							mBatchPhotoDao = new ClassPhotoDao(ctx);
						}
					}
				}
				returnDao = mBatchPhotoDao;
				break;
			case BATCH_COMMENT_DAO:
				if (null == mBatchCommentDao) {
					synchronized (DaoFactory.class) {
						if (null == mBatchCommentDao) {
							mBatchCommentDao = new ClassCommentDao(ctx);
						}
					}
				}
				returnDao = mBatchCommentDao;
				break;
			case CLASS_NAME_DAO:
				if (null == mClassNameDao) {
					synchronized (DaoFactory.class) {
						if (null == mClassNameDao) {
							mClassNameDao = new ClassNameDao(ctx);
						}
					}
				}
				returnDao = mClassNameDao;
				break;
			case BABY_MONTH:
				if (null == mBabyMonthDao) {
					synchronized (DaoFactory.class) {
						if (null == mBabyMonthDao) {
							mBabyMonthDao = new BabyMonthDao(ctx);
						}
					}
				}
				returnDao = mBabyMonthDao;
				break;
			// BABY_PHOTO builds a BabyPhotoInfoDao, cached in mBabyPtoInfoDao.
			case BABY_PHOTO:
				if (null == mBabyPtoInfoDao) {
					synchronized (DaoFactory.class) {
						if (null == mBabyPtoInfoDao) {
							mBabyPtoInfoDao = new BabyPhotoInfoDao(ctx);
						}
					}
				}
				returnDao = mBabyPtoInfoDao;
				break;
			// CARD builds a CardInfoDao, cached in cardinfoDao.
			case CARD:
				if (null == cardinfoDao) {
					synchronized (DaoFactory.class) {
						if (null == cardinfoDao) {
							cardinfoDao = new CardInfoDao(ctx);
						}
					}
				}
				returnDao = cardinfoDao;
				break;
			case SCHOOL_LIST:
				if (null == schoolListDao) {
					synchronized (DaoFactory.class) {
						if (null == schoolListDao) {
							schoolListDao = new SchoolListDao(ctx);
						}
					}
				}
				returnDao = schoolListDao;
				break;
			case SYS_MSG_DAO:
				if (null == mSysMessageDao) {
					synchronized (DaoFactory.class) {
						if (null == mSysMessageDao) {
							mSysMessageDao = new SysMessageDao(ctx);
						}
					}
				}
				returnDao = mSysMessageDao;
				break;
			case CONTACT_SCHOOL_DAO:
				if (null == mContactSchoolDao) {
					synchronized (DaoFactory.class) {
						if (null == mContactSchoolDao) {
							mContactSchoolDao = new ContactSchoolDao(ctx);
						}
					}
				}
				returnDao = mContactSchoolDao;
				break;
			case CONTACT_CLASS_DAO:
				if (null == mContactClassDao) {
					synchronized (DaoFactory.class) {
						if (null == mContactClassDao) {
							mContactClassDao = new ContactClassDao(ctx);
						}
					}
				}
				returnDao = mContactClassDao;
				break;
			case CONTACT_USER_DAO:
				if (null == mContactUserDao) {
					synchronized (DaoFactory.class) {
						if (null == mContactUserDao) {
							mContactUserDao = new ContactUserDao(ctx);
						}
					}
				}
				returnDao = mContactUserDao;
				break;
			case CONTACT_CHANNEL_DAO:
				if (null == mContactChannelDao) {
					synchronized (DaoFactory.class) {
						if (null == mContactChannelDao) {
							mContactChannelDao = new ContactChannelDao(ctx);
						}
					}
				}
				returnDao = mContactChannelDao;
				break;
			// Backs getmChannelUpdateDao with a ChannelUpdateDao cached in mChannelUpdateDao.
			case CHANNLE_UPDATE_DAO:
				if (null == mChannelUpdateDao) {
					synchronized (DaoFactory.class) {
						if (null == mChannelUpdateDao) {
							mChannelUpdateDao = new ChannelUpdateDao(ctx);
						}
					}
				}
				returnDao = mChannelUpdateDao;
				break;
			case MESSAGE_SCHOOL_DAO:
				if (null == mMessageSchoolDao) {
					synchronized (DaoFactory.class) {
						if (null == mMessageSchoolDao) {
							mMessageSchoolDao = new MessageSchoolDao(ctx);
						}
					}
				}
				returnDao = mMessageSchoolDao;
				break;
			case KQ_CARD_SCHOOL_DAO:
				if (null == kqCardSchoolDao) {
					synchronized (DaoFactory.class) {
						if (null == kqCardSchoolDao) {
							kqCardSchoolDao = new KqCardSchoolDao(ctx);
						}
					}
				}
				returnDao = kqCardSchoolDao;
				break;
			case DOWNLOAD_FILE_DAO:
				if (null == downloadFileDao) {
					synchronized (DaoFactory.class) {
						if (null == downloadFileDao) {
							downloadFileDao = new DownloadFileDao(ctx);
						}
					}
				}
				returnDao = downloadFileDao;
				break;
			case OSS_UPLOAD_PHOTO_DAO:
				if (null == ossUploadPhotoDao) {
					synchronized (DaoFactory.class) {
						if (null == ossUploadPhotoDao) {
							ossUploadPhotoDao = new OssUploadPhotoDao(ctx);
						}
					}
				}
				returnDao = ossUploadPhotoDao;
				break;
		// Each current constant has a case above, so this branch is reached only for a constant
		// added without one, and the method then returns null.
		default:
			break;
		}
		return returnDao;
	}

	/**
	 * Each getter casts to the class its case constructs, so the cast holds as long as the field
	 * type and the constructor in that case stay in step; a mismatch would throw
	 * ClassCastException here.
	 */
	public static RosterGroupDao getRosterGroupDao(Context ctx) {
		return (RosterGroupDao) createInstance(ctx, DaoType.ROSTER_GROUP_DAO);
	}

	public static RosterDao getRosterDao(Context ctx) {
		return (RosterDao) createInstance(ctx, DaoType.ROSTER_DAO);
	}

	public static ChatDao getChatDao(Context ctx) {
		return(ChatDao)createInstance(ctx,DaoType.CHAT_DAO);
	}
	public static ChatMixDao getChatMixDao(Context ctx) {
		return(ChatMixDao)createInstance(ctx,DaoType.CHAT_MIX_DAO);
	}

	public static ClassBatchDao getClassBatchDao(Context ctx){
		return (ClassBatchDao) createInstance(ctx,DaoType.CLASS_BATCH_DAO);
	}
	public static ClassPhotoDao getBatchPhotoDao(Context ctx){
		return (ClassPhotoDao) createInstance(ctx,DaoType.BATCH_PHOTO_DAO);
	}
	public static ClassCommentDao getBatchCommentDao(Context ctx){
		return (ClassCommentDao) createInstance(ctx,DaoType.BATCH_COMMENT_DAO);
	}
	public static ClassNameDao getClassNameDao(Context ctx){
		return (ClassNameDao) createInstance(ctx,DaoType.CLASS_NAME_DAO);
	}
	public static BabyMonthDao getBabyMonthDao(Context ctx){
		return (BabyMonthDao) createInstance(ctx,DaoType.BABY_MONTH);
	}
	/**
	 * Returns the BabyPhotoInfoDao cached under BABY_PHOTO.
	 */
	public static BabyPhotoInfoDao getBabyPhoto(Context ctx){
		return (BabyPhotoInfoDao) createInstance(ctx,DaoType.BABY_PHOTO);
	}
	public static CardInfoDao getCardInfoDao(Context ctx){
		return (CardInfoDao) createInstance(ctx,DaoType.CARD);
	}
	public static SchoolListDao getSchoolListDao(Context ctx){
		return (SchoolListDao) createInstance(ctx,DaoType.SCHOOL_LIST);
	}
	/**
	 * The getm-prefixed getters work the same way as the others: a fixed DaoType and a cast of the
	 * cached instance.
	 */
	public static SysMessageDao getmSysMessageDao(Context ctx){
		return (SysMessageDao) createInstance(ctx,DaoType.SYS_MSG_DAO);
	}
	public static ContactSchoolDao getmContactSchoolDao(Context ctx){
		return (ContactSchoolDao) createInstance(ctx,DaoType.CONTACT_SCHOOL_DAO);
	}
	public static ContactClassDao getmContactClassDao(Context ctx){
		return (ContactClassDao) createInstance(ctx,DaoType.CONTACT_CLASS_DAO);
	}
	public static ContactUserDao getmContactUserDao(Context ctx){
		return (ContactUserDao) createInstance(ctx,DaoType.CONTACT_USER_DAO);
	}
	public static ContactChannelDao getmContactChannelDao(Context ctx){
		return (ContactChannelDao) createInstance(ctx,DaoType.CONTACT_CHANNEL_DAO);
	}
	public static ChannelUpdateDao getmChannelUpdateDao(Context ctx){
		return (ChannelUpdateDao) createInstance(ctx,DaoType.CHANNLE_UPDATE_DAO);
	}
	public static MessageSchoolDao getmMessageSchoolDao(Context ctx){
		return (MessageSchoolDao) createInstance(ctx,DaoType.MESSAGE_SCHOOL_DAO);
	}
	public static KqCardSchoolDao getKqCardSchoolDao(Context ctx){
		return (KqCardSchoolDao) createInstance(ctx,DaoType.KQ_CARD_SCHOOL_DAO);
	}
	public static DownloadFileDao getDownloadFileDao(Context ctx){
		return (DownloadFileDao) createInstance(ctx,DaoType.DOWNLOAD_FILE_DAO);
	}
	public static OssUploadPhotoDao getOssUploadPhotoDao(Context ctx){
		return (OssUploadPhotoDao) createInstance(ctx,DaoType.OSS_UPLOAD_PHOTO_DAO);
	}

	/**
	 * 清空所有sp和数据库
	 */
	public static void clearDataAll(Context ctx) {
		// Both steps take the application context from HFApplication rather than the ctx argument.
		SpUtils.clear(HFApplication.getContext());
		// A new GlobalHelperDao is built on each call rather than cached in this factory, and the
		// DAO instances already cached here remain in their fields afterwards.
		GlobalHelperDao mGlobalHelperDao = new GlobalHelperDao(HFApplication.getContext());
		mGlobalHelperDao.clearAllTable();
	}
}
