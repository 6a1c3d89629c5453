/*
 * Checks how the period alarm policy schedules repeating alarm sounds on an executor. With
 * priority off, an alarm added while another one plays gets its own schedule. An empty alarm list
 * cancels the running schedule. The executor is mocked, so nothing plays, and every
 * scheduleAtFixedRate call returns the same mocked future, which is the future the cancel check
 * watches.
 */
package com.syratec.cc.ui.supervisor.alert;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AlarmPolicyPeriodTest {

    private final ScheduledExecutorService executor = mock(ScheduledExecutorService.class);
    private final ScheduledFuture<?> schedule = mock(ScheduledFuture.class);
    private final AlertClass first = alert();
    private final AlertClass second = alert();

    @BeforeEach
    void setUp() throws Exception {
        // The alerts return no alarm of their own, so a real default sound file is set. A
        // temporary one is used, deleted when the JVM exits.
        File sound = File.createTempFile("alarm", ".wav");
        sound.deleteOnExit();
        AlarmManager.defaultSoundAlarmFileName = sound.getAbsolutePath();
        doReturn(schedule).when(executor).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class));
    }

    /** With priority off, an alarm added while another one plays is scheduled too. */
    @Test
    void alarmAddedWhileAnotherPlaysIsScheduled() {
        AlarmPolicyPeriod policy = new AlarmPolicyPeriod(1, false);
        policy.play(executor, Arrays.asList(first));
        policy.play(executor, Arrays.asList(first, second));
        // Each of the two calls schedules with no initial delay and a period of 1 second, the
        // period given to the constructor.
        verify(executor, times(2)).scheduleAtFixedRate(any(Runnable.class), eq(0L), eq(1L), eq(TimeUnit.SECONDS));
    }

    /** Stopping the alarms cancels their periodic schedule, not only the task it runs. */
    @Test
    void stoppedAlarmIsUnscheduled() {
        AlarmPolicyPeriod policy = new AlarmPolicyPeriod(5, false);
        policy.play(executor, Arrays.asList(first));
        policy.play(executor, Collections.<AlertClass>emptyList());
        // Passing false to cancel lets a sound already running finish rather than interrupting it.
        verify(schedule).cancel(false);
    }

    private static AlertClass alert() {
        AlertClass alert = mock(AlertClass.class);
        when(alert.getAlarm()).thenReturn(null);
        return alert;
    }
}
