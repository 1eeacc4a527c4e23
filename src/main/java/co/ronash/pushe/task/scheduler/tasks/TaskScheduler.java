package co.ronash.pushe.task.scheduler.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.db.TaskTable.DbTaskType;
import co.ronash.pushe.db.TaskDbHelper;
import co.ronash.pushe.util.PermissionHelper;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <h1>Task Scheduler</h1>
 * <p>
 * Manages and schedules tasks to be run on background service each time network
 * or no network is available and the required delay has passed.
 *
 */
public class TaskScheduler {

    /**
     * One process-wide scheduler; the context passed to the first getInstance call is kept for its
     * whole lifetime, later contexts are ignored.
     */
    private static volatile TaskScheduler instance;

    private Context context;

    private AlarmManager alarmManager;

    private PendingIntent alarmIntent;

    private TaskList noNetworkTasks;

    private TaskList networkTasks;

    /**
     * Tasks already handed to the runner service and not yet finished; stored under the pending
     * type so they survive a restart but are not counted by getTaskCount.
     */
    private TaskList pendingTasks;

    /**
     * Wall-clock time of the last checkTasks pass that was not skipped; starts at 0 so the first
     * call always runs.
     */
    private long lastCheckTime;

    private TaskDbHelper dbHelper;

    private TaskScheduler(Context context) {
        this.context = context;
        initStorage();
    }

    /**
     * Get the TaskScheduler object
     * @param context the context to run services
     * @return the TaskScheduler object
     */
    public static TaskScheduler getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance, and the second check stops two threads from each creating one.
        if (instance == null) { //if there is no instance available... create new one
            synchronized (TaskScheduler.class) {
                if (instance == null) instance = new TaskScheduler(context);
            }
        }

        return instance;
    }

    private synchronized void storePending(Task task) {
        task.setPriority(DbTaskType.DB_TASK_TYPE_PENDING.getValue());
        pendingTasks.add(task);
        pendingTasks.refresh();
    }

    /**
     * stores task into database
     * @param task the task to store
     * @param anticipate refresh database or not
     */
    private synchronized void storeTask(Task task, boolean anticipate) {
        // The network flag picks which list and stored type the task goes to; changing the flag
        // while the task is stored leaves it in the old list, because deleteTask uses the same
        // flag to find it.
        if (task.isNetwork()) {
            task.setPriority(DbTaskType.DB_TASK_TYPE_NETWORK.getValue());
            networkTasks.add(task);

            if (anticipate) {
                networkTasks.refresh();
            }
        } else {
            task.setPriority(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue());
            noNetworkTasks.add(task);

            if (anticipate) {
                noNetworkTasks.refresh();
            }
        }
    }

    /**
     * checks tasks list and deletes and runs tasks
     * @param tasks the task list
     */
    private synchronized void dispatchDueTasks(TaskList tasks) {
        // Due tasks are collected first and removed afterwards, since removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        long currentTime = new Date().getTime();

        List<Task> dueTasks = new ArrayList<>();
        for (Task task : tasks) {
            if (task.getNextRunTime() <= currentTime) {
                dueTasks.add(task); //finding due tasks
            }
        }

        for (Task task : dueTasks) {
            // No refresh here: the caller refreshes the whole list once after all due tasks are
            // moved.
            deleteTask(task, false); //deleting due tasks
            // Moved to pending before the service starts, so a task handed out but not yet
            // finished stays in storage and can be looked up by tag in getTask.
            storePending(task);

            Intent intent = new Intent(this.context, FallbackGcmTaskRunner.class);
            intent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            intent.putExtra("task_tag", task.getTag());
            context.startService(intent); //running due task on background service
        }
    }

    /**
     * removes pending task from database
     * @param task the task to be deleted
     */
    private synchronized void deletePending(Task task) {
        pendingTasks.remove(task);
        pendingTasks.refresh();
    }

    /**
     * removes task from specified list
     * @param task task to be deleted
     * @param anticipate refresh or not
     */
    private synchronized void deleteTask(Task task, boolean anticipate) {
        if (task.isNetwork()) {
            networkTasks.remove(task);
            if (anticipate) networkTasks.refresh();
        } else {
            noNetworkTasks.remove(task);
            if (anticipate) noNetworkTasks.refresh();
        }
    }

    /**
     * checks if network connection is available
     * @return network available or not
     */
    private boolean isNetworkAvailable() {
        // Without permission to read network state, the network is assumed to be up so network
        // tasks still run.
        if (PermissionHelper.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager connectivityManager;
            connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return true;
    }

    /**
     * Set and schedule the alarm to check tasks list periodically
     */
    private void scheduleAlarm() {
        if (alarmIntent == null) {
            if (alarmManager == null) {
                alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            }

            Intent intent = new Intent(this.context, FallbackGcmNetworkManagerReceiver.class);
            intent.setAction("co.ronash.pushe.CHECK_TASKS");
            // FLAG_UPDATE_CURRENT with a fixed request code keeps one broadcast intent per app, so
            // repeated scheduling replaces rather than stacks it.
            alarmIntent = PendingIntent.getBroadcast(this.context, 51729, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Inexact 15-minute repeat on elapsed time, counted from boot: the first check comes
            // 15 minutes after boot time rather than 15 minutes from now, so it may be due at
            // once. It does not wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        }
    }

    /**
     * cancels the alarm
     */
    private void cancelAlarm() {
        // alarmIntent is the only record that an alarm was set; once it is cleared, scheduleAlarm
        // can set it again.
        if (alarmIntent != null) {
            if (alarmManager == null) {
                alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            }

            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * gets the task from pending tasks
     * @param tag tag of task
     * @return the selected task
     */
    public synchronized Task getTask(String tag) {
        return pendingTasks.getTask(tag);
    }

    /**
     * initiates the database and new task lists
     */
    public void initStorage() {
        // Tasks are reloaded from the database on every call, replacing the in-memory lists;
        // unsaved changes in them are lost.
        if (dbHelper == null) {
            dbHelper = new TaskDbHelper(this.context);
        }

        dbHelper.open();

        networkTasks = new TaskList(dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_NETWORK.getValue()));
        noNetworkTasks = new TaskList(dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()));
        pendingTasks = new TaskList(dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_PENDING.getValue()));
    }

    /**
     * initiates tasks check loop
     */
    public synchronized void checkTasks() {
        long currentTime = new Date().getTime();
        // Calls within 500 ms of the last pass return at once, so a burst of broadcasts dispatches
        // each task only once.
        if (currentTime - lastCheckTime < 500) {
            return; //checks less than 500 ms apart are skipped
        }
        lastCheckTime = currentTime;
        dispatchDueTasks(noNetworkTasks); //task which have no network involved can be run without network connection
        noNetworkTasks.refresh();

        // Check if network connection is available
        if (isNetworkAvailable()) {
            dispatchDueTasks(networkTasks);
            networkTasks.refresh();
        }

        // Pending tasks are not counted, so with only pending tasks left the alarm stops; fail(),
        // and restart() or reschedule() of a scheduled task, turn it back on.
        if (getTaskCount() > 0) scheduleAlarm(); //scheduling alarm periodically to check tasks
        else cancelAlarm();
    }

    /**
     * finds number of tasks
     * @return number of tasks
     */
    public int getTaskCount() {
        // Only waiting tasks are counted, not pending ones.
        return networkTasks.size() + noNetworkTasks.size();
    }

    /**
     * TaskList class
     */
    private class TaskList implements Iterable<Task> {
        /**
         * Keyed by tag: adding a second task with the same tag replaces the first in memory.
         */
        private Map<String, Task> tasksByTag = new HashMap<>();

        /**
         * adds tasks to the list
         * @param tasks the task list to add
         */
        public TaskList(List<Task> tasks) {
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    add(tasks.get(i));
                }
            }
        }

        /**
         * gets the task from the task list
         * @param tag the task tag to search by
         * @return the task
         */
        public Task getTask(String tag) {
            return tasksByTag.get(tag);
        }

        /**
         * saves all tasks of the list to the database and updates their ids
         */
        public void refresh() {
            // Saves every task in the list, not only changed ones, and stores the id the helper
            // returns, so new tasks get their database id here.
            for (Task task : tasksByTag.values()) {
                task.setId(dbHelper.saveTask(task));
            }
        }

        /**
         * adds the task to the task list
         * @param task the task to add
         */
        public void add(Task task) {
            tasksByTag.put(task.getTag(), task);
        }

        public int size() {
            return tasksByTag.size();
        }

        /**
         * removes task from database
         * @param task the task to remove
         */
        public void remove(Task task) {
            // Uses the id held by the task object; a task never refreshed has id 0.
            tasksByTag.remove(task.getTag());
            dbHelper.deleteTask(task.getId());
        }

        @Override
        public Iterator<Task> iterator() {
            return tasksByTag.values().iterator();
        }
    }

    /**
     * Task class
     */
    public static class Task {
        private long id;
        private String tag;
        private boolean network;
        private int priority;
        private long delay;
        private long nextRunTime;
        private int failCount;
        private boolean scheduled;

        /**
         * restarts the task
         */
        public void restart() {
            // restart and reschedule both depend on instance, so they need getInstance to have run
            // first.
            instance.deletePending(this);

            // A task with scheduled unset leaves pending and is not stored again, so it is gone
            // for good.
            if (this.scheduled) {
                computeNextRun();
                instance.storeTask(this, true);
                instance.scheduleAlarm();
            }
        }

        public void setId(long id) {
            this.id = id;
        }

        /**
         * gets task tag
         * @return task tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * gets network status
         * @return network status
         */
        public boolean isNetwork() {
            return network;
        }

        /**
         * sets network status
         * @param network network status
         */
        public void setNetwork(boolean network) {
            this.network = network;
        }

        /**
         * gets the next Run time of task
         * @return next run time
         */
        public long getNextRunTime() {
            return nextRunTime;
        }

        /**
         * reruns the task from start
         */
        public void reschedule() {
            instance.deletePending(this);

            if (this.scheduled) {
                computeNextRun();
                instance.storeTask(this, true);
                instance.scheduleAlarm();
            }
        }

        /**
         * sets task priority
         * @param priority task priority
         */
        public void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * marks the task as not scheduled; the argument is ignored
         * @param scheduled ignored
         */
        public void clearScheduled(boolean scheduled) {
            // The argument is ignored: this call can only clear the flag, never set it.
            this.scheduled = false;
        }

        /**
         * fails the task and reruns the next task
         */
        public void fail() {
            instance.deletePending(this);

            // Fail count stops growing at 10, which caps the back-off below.
            incrementFailCount();

            computeNextRun();

            // The task is stored again even if it is not scheduled, so failed one-off tasks are
            // retried.
            instance.storeTask(this, true);
            // Needed because checkTasks may have cancelled the alarm while this task was only
            // pending.
            instance.scheduleAlarm();
        }

        /**
         * gets the task fail count
         * @return task fail count
         */
        public int getFailCount() {
            return failCount;
        }

        /**
         * sets task fail count
         * @param failCount task fail count
         */
        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        /**
         * increments the task fail count
         */
        public void incrementFailCount() {
            if (this.failCount < 10) {
                this.failCount++;
            }
        }

        public long getDelay() {
            return delay;
        }

        /**
         * sets a delay
         * @param delay delay between task iterations
         */
        public void setDelay(long delay) {
            this.delay = delay;
        }

        public boolean isScheduled() {
            return scheduled;
        }

        /**
         * computes next run time according to delays and fail status
         */
        public void computeNextRun() {
            if (failCount == 0) {
                //no fail
                nextRunTime = new Date().getTime() + delay;
            } else {
                // Back-off of 2 s plus 2^failCount s, ignoring delay: fail count 1 gives 4000 ms,
                // 3 gives 10000 ms, and the cap of 10 gives 1026000 ms (about 17 minutes).
                long offset = 2000 + (int) Math.pow(2, this.failCount) * 1000;
                nextRunTime = new Date().getTime() + offset;
            }
        }

        /**
         * sets the next run time
         * @param nextRunTime next run time
         */
        public void setNextRunTime(long nextRunTime) {
            this.nextRunTime = nextRunTime;
        }

        public long getId() {
            return id;
        }

        /**
         * sets task tag
         * @param tag task tag
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * gets task priority
         * @return task priority
         */
        public int getPriority() {
            return priority;
        }
    }
}
