/*
 * Hands out one shared instance per DAO type, created lazily on first request and kept in static
 * fields for the life of the process. createInstance picks the field by DaoType, builds the DAO
 * under the class lock if it is still null, and returns it; the typed getters cast that result.
 * clearDataAll wipes shared preferences and asks AppGlobalHelperDao to clear all tables.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.HFApplication;
import com.evtenor.utils.sp.SpUtilsPublic;

/**
 * 文件名：AppBaseDaoFactory.java 
 * Dao的工厂类
 * 
 */
public class AppBaseDaoFactory {

	private static final String TAG = AppBaseDaoFactory.class.getSimpleName();
	/**
	 * Each field is set once and never reset here, so a DAO keeps the context it was first built
	 * with.
	 */
	private static KindergartenDao kindergartenDao;
	private static UserDao mUserDao;
	private static ResDao mResDao;
	private static AreaDao mAreaDao;
	private static IpConfigurationDao mIpConfDao;
	private static CityDao mCityDao;
	private static ContactUserModelDao contactUserDao;
	private static SchoolClassDao mSchoolDao;

	/**
	 * 封装Dao可操作的数据类型
	 * 
	 * 
	 */
	public enum DaoType {
		/**
		 * CARD is listed but has no case in createInstance.
		 */
		RES, AREA, KINDERGARTEN, USER_INO, CONTACT_USER, IP_CONF, CARD, CITY, SCHOOL_CLASS
	}

	/**
	 * 创建Dao的公共工厂方法
	 * 
	 * @param context
	 *            上下文
	 * @param daoType
	 *            获取的Dao类型
	 * @return Dao类型
	 */
	public static AppBaseAbstractDao createInstance(Context context, DaoType daoType) {
		// This stays null for a type without a case, such as CARD, and that null is what the
		// caller gets.
		AppBaseAbstractDao abstractDao = null;

		switch (daoType) {
		case IP_CONF:
			// The outer check skips the lock once the DAO exists, and the inner check under the
			// class lock stops two threads that both saw null from building two DAOs. The same
			// pattern repeats for each type below.
			if (mIpConfDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mIpConfDao == null) {
						mIpConfDao = new IpConfigurationDao(context);
					}
				}
			}
			abstractDao = mIpConfDao;
			break;

		case USER_INO:
			if (mUserDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mUserDao == null) {
						mUserDao = new UserDao(context);
					}
				}
			}
			abstractDao = mUserDao;
			break;
		case RES:
			if (mResDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mResDao == null) {
						mResDao = new ResDao(context);
					}
				}
			}
			abstractDao = mResDao;
			break;
		case KINDERGARTEN:
			if (kindergartenDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (kindergartenDao == null) {
						kindergartenDao = new KindergartenDao(context);
					}
				}
			}
			abstractDao = kindergartenDao;
			break;

		case AREA:
			if (mAreaDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mAreaDao == null) {
						mAreaDao = new AreaDao(context);
					}
				}
			}
			abstractDao = mAreaDao;
			break;
		case CITY:
			if (mCityDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mCityDao == null) {
						mCityDao = new CityDao(context);
					}
				}
			}
			abstractDao = mCityDao;
			break;
		case SCHOOL_CLASS:
			if (mSchoolDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mSchoolDao == null) {
						mSchoolDao = new SchoolClassDao(context);
					}
				}
			}
			abstractDao = mSchoolDao;
			break;
		case CONTACT_USER:
			if (contactUserDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (contactUserDao == null) {
						contactUserDao = new ContactUserModelDao(context);
					}
				}
			}
			abstractDao = contactUserDao;
			break;

		default:
			break;
		}

		return abstractDao;
	}

	public static ResDao getResDao(Context context) {
		// The cast holds because the RES case stores a ResDao; each getter pairs its type with the
		// matching case in the same way.
		return (ResDao) createInstance(context, DaoType.RES);
	}

	public static AreaDao getAreaDao(Context context) {
		return (AreaDao) createInstance(context, DaoType.AREA);
	}

	public static KindergartenDao getKindergartenDao(Context context) {
		return (KindergartenDao) createInstance(context, DaoType.KINDERGARTEN);
	}

	public static UserDao getUserDao(Context context) {
		return (UserDao) createInstance(context, DaoType.USER_INO);
	}

	public static ContactUserModelDao getContactUserDao(Context context) {
		return (ContactUserModelDao) createInstance(context, DaoType.CONTACT_USER);
	}

	public static IpConfigurationDao getIpConfigurationDao(Context context) {
		return (IpConfigurationDao) createInstance(context, DaoType.IP_CONF);
	}

	public static CityDao getCityDao(Context context) {
		return (CityDao) createInstance(context, DaoType.CITY);
	}
	
	public static SchoolClassDao getSchoolClassDao(Context context){
		return (SchoolClassDao) createInstance(context, DaoType.SCHOOL_CLASS);
	}

	public static void clearDataAll(Context context) {
		// The context argument is not used, and both steps take the application context from
		// HFApplication. Preferences are cleared first, then the tables.
		SpUtilsPublic.clear(HFApplication.getContext());
		new AppGlobalHelperDao(HFApplication.getContext()).clearAllTable();
	}
}
