/*
 * Turns the scheduler's Task objects into rows of one SQLite table and back. A caller calls open()
 * once, which keeps a writable connection in db. getTasks, saveTask and deleteTask all use that
 * field, so they need open() first. A task's priority is what lands in the type column, so
 * getTasks(type) selects tasks by that value, and a task read back gets it again as its priority.
 */
package co.ronash.pushe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ronash.pushe.task.scheduler.tasks.TaskScheduler.Task;

import java.util.ArrayList;
import java.util.List;

import static co.ronash.pushe.db.TaskTable.*;

/**
 * Stores the scheduler's tasks in SQLite, one row a task, its type kept in the type column.
 */
public class TaskDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "pushe_tasks.db";

    private SQLiteDatabase db;

    public TaskDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted task's id from going to a new task, so the task can be
        // saved again under its own id.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_TAG + " TEXT, " + COLUMN_NETWORK + " INTEGER, " + COLUMN_TYPE + " INTEGER, "
                + COLUMN_DELAY + " INTEGER, " + COLUMN_NEXT_RUN_TIME + " INTEGER, " + COLUMN_FAIL_COUNT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public List<Task> getTasks(int type) {
        List<Task> tasks = new ArrayList<>();
        // Rows come back in ascending _id order, and with AUTOINCREMENT ids only grow, so older
        // rows come first. No matching row gives an empty list. The cursor is closed by
        // try-with-resources.
        try (Cursor c = db.query(TABLE_NAME, null, COLUMN_TYPE + " = ?",
                new String[]{String.valueOf(type)}, null, null, COLUMN_ID)) {
            while (c.moveToNext()) {
                Task task = new Task();
                task.setId(c.getLong(c.getColumnIndexOrThrow(COLUMN_ID)));
                task.setTag(c.getString(c.getColumnIndexOrThrow(COLUMN_TAG)));
                // saveTask stores this as 1 or 0, and any nonzero value reads as true.
                task.setNetwork(c.getInt(c.getColumnIndexOrThrow(COLUMN_NETWORK)) != 0);
                task.setPriority(c.getInt(c.getColumnIndexOrThrow(COLUMN_TYPE)));
                task.setDelay(c.getLong(c.getColumnIndexOrThrow(COLUMN_DELAY)));
                task.setNextRunTime(c.getLong(c.getColumnIndexOrThrow(COLUMN_NEXT_RUN_TIME)));
                task.setFailCount(c.getInt(c.getColumnIndexOrThrow(COLUMN_FAIL_COUNT)));
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Inserts a new task (id 0), or writes the row under the task's own id.
     * @return the task's row id
     */
    public long saveTask(Task task) {
        ContentValues values = new ContentValues();
        // Id 0 leaves _id out, so SQLite assigns the next one. Any other id is written, and
        // CONFLICT_REPLACE first removes an existing row with that id; for example, saving task 7
        // again rewrites row 7 and returns 7.
        if (task.getId() != 0) {
            values.put(COLUMN_ID, task.getId());
        }
        values.put(COLUMN_TAG, task.getTag());
        values.put(COLUMN_NETWORK, task.isNetwork() ? 1 : 0);
        values.put(COLUMN_TYPE, task.getPriority());
        values.put(COLUMN_DELAY, task.getDelay());
        values.put(COLUMN_NEXT_RUN_TIME, task.getNextRunTime());
        values.put(COLUMN_FAIL_COUNT, task.getFailCount());
        // insertWithOnConflict returns -1 when the insert fails.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteTask(long id) {
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
