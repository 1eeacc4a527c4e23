package co.ronash.pushe.db;

/**
 * The task table: its name, its columns, and the types a stored task can have.
 */
public class TaskTable {

    public static final String TABLE_NAME = "tasks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_NETWORK = "network";
    /**
     * The task's DbTaskType value, kept by TaskScheduler as the task's priority.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DELAY = "delay";
    public static final String COLUMN_NEXT_RUN_TIME = "next_run_time";
    public static final String COLUMN_FAIL_COUNT = "fail_count";

    /**
     * Only getValue() is stored, so these numbers must stay fixed for rows already on disk.
     */
    public enum DbTaskType {
        DB_TASK_TYPE_NETWORK(1),
        DB_TASK_TYPE_NONE_NETWORK(2),
        /**
         * A due task handed to FallbackGcmTaskRunner is kept under this type until it finishes.
         */
        DB_TASK_TYPE_PENDING(3);

        private final int value;

        DbTaskType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
