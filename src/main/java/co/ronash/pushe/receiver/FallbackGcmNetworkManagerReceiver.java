package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.task.scheduler.tasks.TaskScheduler;

/**
 * Receives the scheduler's periodic "co.ronash.pushe.CHECK_TASKS" alarm and checks the tasks.
 */
public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the scheduler is one per process and outlives
        // this receiver.
        TaskScheduler.getInstance(context.getApplicationContext()).checkTasks();
    }
}
