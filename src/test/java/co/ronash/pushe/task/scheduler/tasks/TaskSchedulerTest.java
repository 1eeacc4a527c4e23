/*
 * Runs the task scheduler against its real SQLite store under Robolectric. Each test seeds rows
 * through TaskDbHelper, sets the shadow network and permission, and calls checkTasks. It then
 * reads back the next started service and its tag, the next scheduled alarm, the scheduler's count
 * and the stored rows by type. A task that has been handed out is found by getTask, while a task
 * still waiting is counted by getTaskCount but not returned by getTask.
 */
package co.ronash.pushe.task.scheduler.tasks;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.db.TaskDbHelper;
import co.ronash.pushe.db.TaskTable.DbTaskType;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.task.scheduler.tasks.TaskScheduler.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    Application app = RuntimeEnvironment.getApplication();
    TaskDbHelper db = new TaskDbHelper(app);

    /** The scheduler is one per process and Robolectric keeps its class between tests. */
    @Before
    public void newProcess() throws Exception {
        // Clearing the static field makes the next getInstance build a scheduler that loads the
        // rows this test seeds.
        Field instance = TaskScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // save() writes through this helper, so the helper must be open first.
        db.open();
        // Lets the scheduler read the shadow network state; one test revokes it.
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
    }

    /**
     * dueIn is added to now, so -1000 makes a task one second overdue and 60000 keeps it a minute
     * away. The returned task carries the row id that saveTask assigned.
     */
    Task save(String tag, boolean network, DbTaskType type, long dueIn) {
        Task task = new Task();
        task.setTag(tag);
        task.setNetwork(network);
        task.setPriority(type.getValue());
        task.setNextRunTime(System.currentTimeMillis() + dueIn);
        task.setId(db.saveTask(task));
        return task;
    }

    void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is set.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    String started() {
        // Each call takes one intent off the queue, so a second call shows whether a second task
        // started; null means none did.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return null;
        assertEquals(FallbackGcmTaskRunner.class.getName(), intent.getComponent().getClassName());
        assertEquals("co.ronash.pushe.ACTION_TASK_READY", intent.getAction());
        return intent.getStringExtra("task_tag");
    }

    ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    static void afterSkipWindow() throws InterruptedException {
        // Waits just over half a second, which the first test shows is long enough for a repeated
        // checkTasks to start a task after an earlier check.
        Thread.sleep(510);
    }

    @Test
    public void checkTasksHandsOutDueTasksAndHoldsNetworkTasksWhileOffline() throws Exception {
        save("local", false, DbTaskType.DB_TASK_TYPE_NONE_NETWORK, -1000);
        save("upload", true, DbTaskType.DB_TASK_TYPE_NETWORK, -1000);
        save("later", false, DbTaskType.DB_TASK_TYPE_NONE_NETWORK, 60000);
        network(false);
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        scheduler.checkTasks();
        assertEquals("local", started());
        assertNull(started());
        // upload and later still wait. local has been handed out, is still found by getTask and is
        // stored with the pending type.
        assertEquals(2, scheduler.getTaskCount());
        assertNotNull(scheduler.getTask("local"));
        assertEquals("local", db.getTasks(DbTaskType.DB_TASK_TYPE_PENDING.getValue()).get(0).getTag());
        // While tasks wait, a repeating alarm is set every 900000 ms.
        assertEquals(15 * 60 * 1000L, alarm().interval);

        network(true);
        scheduler.checkTasks();
        // A check right after the previous one starts nothing, even with the network up.
        assertNull(started());
        afterSkipWindow();
        scheduler.checkTasks();
        assertEquals("upload", started());
        assertEquals(1, scheduler.getTaskCount());
        // The waiting 'later' task is counted but not returned by getTask.
        assertNull(scheduler.getTask("later"));
    }

    @Test
    public void withoutNetworkStatePermissionTheNetworkCountsAsUp() {
        // Without the permission, the scheduler treats the network as up, so the network task
        // starts even though the shadow reports no network.
        shadowOf(app).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
        save("upload", true, DbTaskType.DB_TASK_TYPE_NETWORK, -1000);
        network(false);
        TaskScheduler.getInstance(app).checkTasks();
        assertEquals("upload", started());
    }

    @Test
    public void alarmIsCancelledWhenNoTaskWaits() throws Exception {
        Task task = save("upload", true, DbTaskType.DB_TASK_TYPE_NETWORK, -1000);
        network(false);
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        scheduler.checkTasks();
        assertNotNull(alarm());
        network(true);
        afterSkipWindow();
        scheduler.checkTasks();
        assertEquals(0, scheduler.getTaskCount());
        // Once nothing waits, the alarm is cancelled. The handed-out task keeps the row id it was
        // saved under.
        assertNull(alarm());
        assertEquals(task.getId(), scheduler.getTask("upload").getId());
    }

    @Test
    public void alarmBroadcastRunsCheckTasks() throws Exception {
        save("upload", true, DbTaskType.DB_TASK_TYPE_NETWORK, -1000);
        network(false);
        TaskScheduler.getInstance(app).checkTasks();
        network(true);
        afterSkipWindow();
        PendingIntent operation = alarm().operation;
        assertEquals(FallbackGcmNetworkManagerReceiver.class.getName(),
                shadowOf(operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm's intent and idling the main looper delivers the broadcast, and its
        // receiver runs checkTasks.
        operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("upload", started());
    }

    @Test
    public void runnerFinishesTheNamedPendingTask() {
        save("local", false, DbTaskType.DB_TASK_TYPE_NONE_NETWORK, -1000);
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        scheduler.checkTasks();
        Intent intent = shadowOf(app).getNextStartedService();
        FallbackGcmTaskRunner runner = Robolectric.buildService(FallbackGcmTaskRunner.class, intent).create().get();
        // Passing the scheduler's own intent to onStartCommand makes the runner restart the
        // pending task. The task then leaves memory and the pending rows, and the service ends
        // stopped by itself.
        runner.onStartCommand(intent, 0, 1);
        assertNull(scheduler.getTask("local"));
        assertTrue(db.getTasks(DbTaskType.DB_TASK_TYPE_PENDING.getValue()).isEmpty());
        assertEquals(0, scheduler.getTaskCount());
        assertTrue(shadowOf(runner).isStoppedBySelf());
    }

    @Test
    public void failedTaskBacksOffAndIsStoredAgain() {
        save("local", false, DbTaskType.DB_TASK_TYPE_NONE_NETWORK, -1000);
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        scheduler.checkTasks();
        // Nothing waits after the only task is handed out, so no alarm is set.
        assertNull(alarm());
        Task task = scheduler.getTask("local");
        long before = System.currentTimeMillis();
        // One failure gives fail count 1 and a next run 4000 ms ahead, within 100 ms. The task
        // goes back to waiting, its row under the original type holds the count, and the alarm
        // returns.
        task.fail();
        assertEquals(1, task.getFailCount());
        assertEquals(before + 4000, task.getNextRunTime(), 100);
        assertNull(scheduler.getTask("local"));
        assertEquals(1, scheduler.getTaskCount());
        assertEquals(1, db.getTasks(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()).get(0).getFailCount());
        assertNotNull(alarm());

        // At count 10, a failure leaves the count at 10 and sets the next run 1026000 ms ahead.
        task.setFailCount(10);
        task.fail();
        assertEquals(10, task.getFailCount());
        assertEquals(System.currentTimeMillis() + 1026000, task.getNextRunTime(), 100);
    }

    @Test
    public void initStorageReloadsStoredTasksByType() {
        save("upload", true, DbTaskType.DB_TASK_TYPE_NETWORK, 60000);
        save("local", false, DbTaskType.DB_TASK_TYPE_NONE_NETWORK, 60000);
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        assertEquals(2, scheduler.getTaskCount());
        assertNull(scheduler.getTask("waiting"));
        // A pending row added after startup is seen only after initStorage reloads. Waiting tasks
        // stay at two and are still not returned by getTask.
        save("waiting", false, DbTaskType.DB_TASK_TYPE_PENDING, 0);
        scheduler.initStorage();
        assertEquals(2, scheduler.getTaskCount());
        Task pending = scheduler.getTask("waiting");
        assertEquals(DbTaskType.DB_TASK_TYPE_PENDING.getValue(), pending.getPriority());
        assertFalse(pending.isNetwork());
        assertNull(scheduler.getTask("upload"));
    }
}
