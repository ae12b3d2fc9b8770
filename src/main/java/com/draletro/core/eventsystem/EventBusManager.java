/*
 * Keeps one greenrobot EventBus per event class, so each event type has its own bus and its own
 * subscribers. Registering an object against a class creates that class's bus on first use.
 * Posting looks the bus up by the event's runtime class and delivers either on the calling thread
 * or through the main looper. Only BaseEvent subclasses are posted, and an event whose class has
 * no bus yet is logged and dropped.
 */
package com.draletro.core.eventsystem;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.CommonUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager implements EventBusApi {

    /**
     * Entries appear only through getOrCreateBus and are never removed here, so unregistering
     * leaves an empty bus in place.
     */
    public ConcurrentHashMap<Class<?>,EventBus> busMap = new ConcurrentHashMap<>();

    private static EventBusApi instance;

    public static EventBusApi getInstance(){
        synchronized(EventBusManager.class){
            if(instance==null){
                instance = new EventBusManager();
                VIULogger.water(Log.DEBUG,"EventSystem","API-> createInstance");
            }
        }

        return instance;
    }

    public static void releaseInstance(){
        synchronized(EventBusManager.class){
            if(instance!=null){
                VIULogger.water(Log.DEBUG,"EventSystem","API-> releaseInstance");
                // Only the reference is dropped; the old object keeps its buses and registrations,
                // and the next getInstance builds an empty one.
                instance = null;
            }
        }
    }

    public EventBus getBus(Class<?> clazz) {
        if(busMap.containsKey(clazz)){
            return busMap.get(clazz);
        }

        return null;
    }

    public EventBus getOrCreateBus(Class<?> clazz){
        if(!busMap.containsKey(clazz)){
            busMap.put(clazz,new EventBus());
        }

        return busMap.get(clazz);
    }

    @Override
    public synchronized void register(Class<?> clazz, Object obj) {
        try {
            EventBus bus = getOrCreateBus(clazz);
            // EventBus throws on a second register of the same object, so a repeated call here
            // does nothing.
            if (!bus.isRegistered(obj)) {
                bus.register(obj);
                VIULogger.water(Log.DEBUG,"EventSystem","API-> register event "+clazz.getSimpleName()
                        +" by "+ CommonUtils.describe(obj ));
            }
        }catch(Exception e){
            // EventBus also rejects objects without subscriber methods; such failures are printed
            // and logged, not rethrown.
            e.printStackTrace();

            VIULogger.water(Log.ERROR,"EventSystem","API-> register event "+clazz.getSimpleName()
                    +" by "+CommonUtils.describe(obj)+",exception:"+e.getMessage());

        }
    }

    @Override
    public void unregister(Class<?> clazz, Object obj) {

        // getBus rather than getOrCreateBus, so unregistering never creates a bus for a class
        // nobody registered.
        EventBus bus = getBus(clazz);
        if(bus!=null) {
            try {
                if (bus.isRegistered(obj)) {
                    bus.unregister(obj);
                    VIULogger.water(Log.DEBUG,"EventSystem","API-> unregister event: "
                            +clazz.getSimpleName()+" by "+CommonUtils.describe(obj));
                } else {
                    VIULogger.water(Log.DEBUG,"EventSystem","API-> unregister event but not registered: "
                            +clazz.getSimpleName()+" by "+CommonUtils.describe(obj) );
                }
            }catch(Exception e){
                VIULogger.water(Log.ERROR,"EventSystem","API-> unregister event "+clazz.getSimpleName()+" by "+
                        CommonUtils.describe(obj)+",exception:"+e.getMessage());
            }
        }
    }

    @Override
    public void postOnMainThread(Object event) {
        dispatch(event,true);
    }

    @Override
    public void post(Object event) {
        dispatch(event,false);
    }

    public void dispatch(final Object event,boolean onMainThread){

        if(!isValidEvent(event)){
            VIULogger.water(Log.ERROR,"EventSystem","the event posting is not valid event:"+event.toString());
            return;
        }

        if(onMainThread){
            // The event is handed to the main thread for later, so this call returns before any
            // subscriber runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }else{
            deliver(event);
        }
    }

    public void deliver(Object event){

        // The lookup uses the exact runtime class, so an event of a subclass goes only to the
        // subclass's bus, not to its parent's bus.
        EventBus bus = getBus(event.getClass());

        if(bus!=null){

            // The cast relies on the isValidEvent check in dispatch; an event built with enabled
            // false, such as NetworkQualityEvent, is still posted but skips this debug line.
            if(((BaseEvent)event).enabled) {
                VIULogger.water(Log.DEBUG,"EventSystem","API-> post event "+event.toString());
            }

            try {
                // Any exception escaping the post is logged and swallowed rather than passed back
                // to the poster.
                bus.post(event);
            }catch(Exception e){
                VIULogger.water(Log.ERROR,"EventSystem","API-> post event "+event.toString()+
                        ",exception:"+e.getMessage());
            }
        }else {
            VIULogger.water(Log.ERROR,"EventSystem","API-> post event "+event.toString()+
                    ", but no subscriber!!!");
        }
    }

    // Only bus events (subclasses of BaseEvent) are accepted
    public boolean isValidEvent(Object event){
        return event instanceof BaseEvent;
    }
}
