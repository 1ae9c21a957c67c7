/*
 * Runs under Robolectric and checks the helpers through Android shadows: the service helper must
 * hand over the exact notification and id and then detach it on stop, and the logger must write
 * one error entry per exception in a cause chain, keep info and drop debug.
 */
package com.fenvalix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

/**
 * The library calls that the app offers its callers: ServiceUtil and Logger.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  /** A caller's service. */
  public static class CallerService extends Service {
    /**
     * A started-only service; a null binder is enough because the test never binds.
     */
    public IBinder onBind(Intent intent) { return null; }
  }

  @Test
  public void serviceGoesIntoTheForegroundWithItsNotificationAndOut() {
    Service service = Robolectric.setupService(CallerService.class);
    Notification notification = new Notification.Builder(service, "channel").setContentTitle("Searching").build();
    ShadowService shadow = shadowOf(service);

    ServiceUtil.startForegroundCompat(service, 7, notification);
    // assertSame rather than assertEquals: the very notification object must reach the service.
    assertSame(notification, shadow.getLastForegroundNotification());
    assertEquals(7, shadow.getLastForegroundNotificationId());
    assertFalse(shadow.isForegroundStopped());

    ServiceUtil.stopForegroundCompat(service, 7);
    assertTrue(shadow.isForegroundStopped());
    // After stopping, the notification is no longer attached to the service.
    assertFalse(shadow.isLastForegroundNotificationAttached());
  }

  @Test
  public void loggerLogsEachCauseAndDropsDebug() {
    Logger.logSevere(new RuntimeException("outer", new IllegalStateException("inner")));
    Logger.logInfo("found");
    Logger.logDebug("hidden");
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.LOG_NAME);
    // Three entries: one error for the outer exception, one for its cause, and the info line; the
    // debug call adds none.
    assertEquals(3, logs.size());
    assertEquals(Log.ERROR, logs.get(0).type);
    assertEquals("Exception occurred outer", logs.get(0).msg);
    assertEquals("Exception occurred inner", logs.get(1).msg);
    assertEquals(Log.INFO, logs.get(2).type);
    assertEquals("found", logs.get(2).msg);
  }
}
