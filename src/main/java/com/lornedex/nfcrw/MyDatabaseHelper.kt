/*
 * Opens the named database through SQLiteOpenHelper. When the database is first created, it builds
 * the cardHistory and card tables with identical columns, including an auto-increment id and a
 * date column that defaults to the current local time.
 */
package com.lornedex.nfcrw

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

@Suppress("NAME_SHADOWING")
class MyDatabaseHelper(val context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version){

    private val createCardReadHistory = "create table cardHistory (" +
            "id integer primary key autoincrement," +
            "name text," +
            "nfcId text," +
            "sector integer," +
            "block integer," +
            "data text," +
            "type integer," +
            "date timestamp not null default (datetime('now','localtime'))," +
            "size integer)"

    private val createCard = "create table card (" +
            "id integer primary key autoincrement," +
            "name text," +
            "nfcId text," +
            "sector integer," +
            "block integer," +
            "data text," +
            "type integer," +
            "date timestamp not null default (datetime('now','localtime'))," +
            "size integer)"

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist, so edits to the
     * create strings take effect only in freshly created databases.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createCardReadHistory)
        db?.execSQL(createCard)
        Log.d("MyDataBaseHelper", "数据库创建成功")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
