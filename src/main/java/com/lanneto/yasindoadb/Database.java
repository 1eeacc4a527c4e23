/*
 * useable() must run before open() so the file exists at the database path. open() keeps one
 * read-write connection in sql, which each query helper uses until close(). The helpers return
 * either the first column as an int or one cell chosen by row position and column index.
 */
package com.lanneto.yasindoadb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bundled verse database: copied once from the assets to the app's database path, then read
 * by season ("Seasone"); column 1 of a row is the Arabic text and column 2 the Farsi one.
 */
public class Database {

    private static final String DB_NAME = "yasin.db";

    private final Context context;
    private SQLiteDatabase sql;

    public Database(Context context) {
        this.context = context;
    }

    public void useable() {
        File file = context.getDatabasePath(DB_NAME);
        // An existing file is never copied over, so changes made to it survive later calls.
        if (file.exists())
            return;
        // Creates the databases folder, which may not exist on a first run, before writing into
        // it.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void open() {
        sql = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        sql.close();
    }

    /**
     * Table and column names are pasted into the SQL text; only season values are bound as ?
     * arguments.
     */
    public int count(String table, String column) {
        return firstInt("SELECT COUNT(DISTINCT " + column + ") FROM " + table);
    }

    public String Season_display(String table, int i) {
        return text("SELECT DISTINCT Seasone FROM " + table, i, 0);
    }

    /**
     * Because the season is bound, a value containing quotes is matched literally and counts only
     * rows with that exact text.
     */
    public int Story_count(String table, String season) {
        return firstInt("SELECT COUNT(*) FROM " + table + " WHERE Seasone = ?", season);
    }

    /**
     * Returns one season's rows in rowid order. i = 1 with column 1 gives the Arabic text of the
     * second verse, and column 2 gives its Farsi text.
     */
    public String Story_display(String table, int i, String season, int column) {
        return text("SELECT * FROM " + table + " WHERE Seasone = ? ORDER BY rowid", i, column, season);
    }

    public String mani_display(String table, int i, String season, int column) {
        return Story_display(table, i, season, column);
    }

    private int firstInt(String query, String... args) {
        try (Cursor c = sql.rawQuery(query, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private String text(String query, int row, int column, String... args) {
        try (Cursor c = sql.rawQuery(query, args)) {
            // A row past the end makes moveToPosition false, which gives null.
            return c.moveToPosition(row) ? c.getString(column) : null;
        }
    }
}
