/*
 * Takes the tag from the start intent, asks the scheduler for that task and calls restart() on it.
 * An unknown tag or a null intent does nothing beyond stopping.
 */
package co.ronash.pushe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.ronash.pushe.task.scheduler.tasks.TaskScheduler;

/**
 * Started by TaskScheduler with a due task's "task_tag": finishes that pending task, then stops.
 */
public class FallbackGcmTaskRunner extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            TaskScheduler.Task task = TaskScheduler.getInstance(getApplicationContext()).getTask(intent.getStringExtra("task_tag"));
            if (task != null) {
                task.restart();
            }
        }
        // Stops only if no newer start id has arrived, so a tag delivered in the meantime is still
        // handled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
