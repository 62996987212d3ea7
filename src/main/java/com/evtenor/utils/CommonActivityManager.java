/*
 * Process-wide stack of live activities, with every method locked on the single instance. Lookups
 * and closes match the exact class. Each close removes the activity from the stack first, then
 * finishes it unless it is already finishing.
 */
package com.evtenor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时压入，销毁时移出，便于按类关闭界面或整体退出
 */
public class CommonActivityManager {

	private static CommonActivityManager instance;

	/**
	 * Ordered from oldest to newest, so lastElement is the activity pushed most recently.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized CommonActivityManager getActivityManager() {
		if (instance == null) {
			instance = new CommonActivityManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 关闭并移出栈顶的界面
	 */
	public synchronized void popActivity() {
		if (!activityStack.isEmpty()) {
			popActivity(activityStack.lastElement());
		}
	}

	/**
	 * 关闭并移出指定界面
	 */
	public synchronized void popActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭栈中该类的所有界面
	 */
	public synchronized void finishActivity(Class<?> cls) {
		// Iterates over a copy because popActivity removes entries from the stack during the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Matches the exact class only, so subclasses of cls are skipped.
			if (activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}

	/**
	 * 栈中该类的界面，没有时为 null
	 */
	public synchronized Activity findActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	public synchronized int activityCount() {
		return activityStack.size();
	}

	/**
	 * 关闭所有界面
	 */
	public synchronized void exitApp() {
		// Closes activities from newest to oldest until the stack is empty.
		while (!activityStack.isEmpty()) {
			popActivity(activityStack.lastElement());
		}
	}
}
