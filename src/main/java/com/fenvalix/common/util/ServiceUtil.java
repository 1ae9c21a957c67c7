/*
 * Moves a Service into or out of the foreground across platform versions by looking up
 * startForeground(int, Notification) and stopForeground(boolean) through reflection. When the
 * lookup finds the method, it is invoked and handles the notification itself. When the lookup
 * fails, the code calls setForeground(boolean) reflectively and posts or cancels the notification
 * through NotificationManager. Every failure is logged through Logger and never thrown, so the
 * caller gets no sign that the call failed.
 */
package com.fenvalix.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceUtil {

    /**
     * getMethod matches exact parameter types, so these arrays must list the primitive int and
     * boolean classes rather than their wrapper types.
     */
    private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
	
	public static void startForegroundCompat(Service service,int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		Method mStartForeground = getStartMethod(service);
        if (mStartForeground != null) {
            try {
                // The varargs call boxes id, and reflection unboxes it to the int parameter.
                mStartForeground.invoke(service, id, notification);
            } catch (InvocationTargetException e) {
                // Should not happen.
            	Logger.logSevere("Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
            	Logger.logSevere("Unable to invoke startForeground", e);
            }
            // Returning here keeps the older fallback below from also running.
            return;
        }
        // Fall back on the old API.
        try {
            Method setForeground =
                    service.getClass().getMethod("setForeground", new Class[] { boolean.class });
            // The flag is set before posting the notification, and the same id is used so
            // stopForegroundCompat can later cancel it.
            setForeground.invoke(service, new Object[] { true });
            NotificationManager mNM = ((NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE));
            
            mNM.notify(id, notification);
            
        } catch (Exception e) {
            Logger.logSevere("Unable to invoke setForeground", e);
        }
	}
	
	
	public static void stopForegroundCompat(Service service,int id) {
		// If we have the new stopForeground API, then use it.
		Method mStopForeground = getStopMethod(service);
        if (mStopForeground != null) {
            try {
                // Passing true makes stopForeground also remove the notification, so the id is not
                // needed on this path.
                mStopForeground.invoke(service, Boolean.TRUE);
            } catch (InvocationTargetException e) {
                // Should not happen.
            	Logger.logSevere("Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
            	Logger.logSevere("Unable to invoke stopForeground", e);
            }
            return;
        }
        // Fall back on the old API.
        try {
        	// Steps run in reverse of the start path: the notification is cancelled first, then
        	// the foreground flag is cleared.
        	NotificationManager mNM = ((NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE));
        	
        	mNM.cancel(id);
        	
        	Method setForeground =
                    service.getClass().getMethod("setForeground", new Class[] { boolean.class });
            setForeground.invoke(service, new Object[] { false });
           
        } catch (Exception e) {
            Logger.logSevere("Unable to invoke setForeground", e);
        }
	}
	
	/**
	 * Returns null when the class has no public startForeground with that signature; getMethod
	 * also finds inherited public methods.
	 */
	private static Method getStartMethod(Service startService) {
		Method mStartForeground = null;
		 try {
	            mStartForeground = startService.getClass().getMethod("startForeground",
	                    mStartForegroundSignature);
	        } catch (NoSuchMethodException e) {
	            // Running on an older platform.
	            
	        }
	        return mStartForeground;
		
	}
	
	/**
	 * Returns null when no public stopForeground(boolean) is found, which sends
	 * stopForegroundCompat to the fallback.
	 */
	private static Method getStopMethod(Service startService) {
		Method mStopForeground = null;
		 try {
			 mStopForeground = startService.getClass().getMethod("stopForeground",
				         mStopForegroundSignature);
	        } catch (NoSuchMethodException e) {
	            // Running on an older platform.
	            
	        }
	        return mStopForeground;
		
	}
}
