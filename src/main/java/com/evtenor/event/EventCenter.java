/*
 * Static event bus that keeps one listener list per short event id in a map shared by the whole
 * process. Dispatching looks up the event's id and calls update on each listener synchronously, on
 * the caller's thread, in the order they were added. CopyOnWriteArrayList lets a dispatch keep
 * iterating its own snapshot while listeners are added or removed. The two add methods differ only
 * in whether a second listener of the same class is accepted.
 */
package com.evtenor.event;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter {

    private static String TAG = "EventCenter";
    static Map<Short, CopyOnWriteArrayList<EventUpdateListener>> mapListener = new ConcurrentHashMap<Short, CopyOnWriteArrayList<EventUpdateListener>>();


    /**
     * If no listener was ever registered for the id, the event is dropped and nothing happens.
     */
    public static void dispatch(Event event) {
        CopyOnWriteArrayList<EventUpdateListener> list = mapListener.get(event.getId());
        if (list == null) {
            return;
        }
        for (EventUpdateListener listener : list) {
            listener.update(event);
        }
    }

    /**
     * 长链接发送类型事件通知
     */
    public static void dispatchNettyEvent(Event event) {
        CopyOnWriteArrayList<EventUpdateListener> list = mapListener.get(event.getId());
        if (list == null) {
            return;
        }
        for (EventUpdateListener listener : list) {
            listener.update(event);
        }
    }

    /**
     * 添加事件监听，同批页面刷新一个监听既可
     */
    public static synchronized void addEventUpdateListener(Short id,
                                              EventUpdateListener listener) {

        // The check-then-put on the map is guarded by synchronized, so two concurrent adds cannot
        // each create a list and overwrite the other's.
        CopyOnWriteArrayList<EventUpdateListener> list = mapListener.get(id);
        if (list == null)
            list = new CopyOnWriteArrayList<EventUpdateListener>();   //会生成新的list

        // The match is by runtime class, not by identity. A second instance of an already
        // registered class is ignored, and the first instance keeps receiving events.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClass().equals(listener.getClass())) {
                mapListener.put(id, list);
                return;
            }
        }

        list.add(listener);
        mapListener.put(id, list);

    }

    /**
     * 添加聊天事件监听，同批页面刷新多个监听
     */
    public static synchronized void addChatEventUpdateListener(Short id,
                                                  EventUpdateListener listener) {

        CopyOnWriteArrayList<EventUpdateListener> list = mapListener.get(id);
        if (list == null)
            list = new CopyOnWriteArrayList<EventUpdateListener>();   //会生成新的list
        // Unlike addEventUpdateListener, this does no class check, so several listeners of one
        // class can share an id.
        list.add(listener);
        mapListener.put(id, list);
    }

    /**
     * 移除事件监听
     */
    public static void removeListener(Short id, EventUpdateListener listener) {
        // An id that has no entries left keeps its empty list in the map.
        if (mapListener.containsKey(id)) {
            CopyOnWriteArrayList<EventUpdateListener> list = mapListener.get(id);
            for (int i = 0; i < list.size(); i++) {
                list.remove(listener);
            }
        }

    }

}
