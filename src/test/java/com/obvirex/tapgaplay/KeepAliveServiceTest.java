/*
 * Checks that AdvanceMainService starts with the app and comes back when it goes away. On destroy
 * it starts itself again, and on task removal it schedules an alarm. The first
 * getNextStartedService reads the start made while the application was created, before any service
 * controller runs.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.obvirex.tapgaplay.advanceservice.AdvanceMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The keep-alive service starts with the app and asks to be started again. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void startsWithTheAppAndComesBackWhenDestroyedOrItsTaskIsRemoved() {
        Context app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AdvanceMainService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1; destroy() must then start the service
        // again.
        ServiceController<AdvanceMainService> service = Robolectric.buildService(AdvanceMainService.class).create().startCommand(0, 1);
        service.destroy();
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AdvanceMainService.class.getName(), restarted.getComponent().getClassName());

        Robolectric.buildService(AdvanceMainService.class).create().get().onTaskRemoved(new Intent());
        // onTaskRemoved is expected to set an alarm with a 1000 ms interval whose PendingIntent
        // targets the service itself.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(1000, alarm.getIntervalMs());
        assertEquals(AdvanceMainService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
