/*
 * Stores per-user score JSON in one SQLite table, score, with a row per insert tagged with userid,
 * rangeid and defid. insertData writes rows, queryData reads them back by userid and rangeid, and
 * the two delete methods remove rows by userid plus either rangeid or defid. Any schema version
 * change, up or down, drops and recreates the table, so stored scores do not survive it.
 */
package com.oblarex.aishufa.database.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.oblarex.aishufa.utils.LogUtil

/**
 * Opens ScoreResult.db at version 1; the score table is created on first open through onCreate.
 */
class ScoreResultDbHelper// 构造函数
(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        //创建数据表
        db.execSQL(
            SQL_CREATE_ENTRIES
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //版本号变化时调用，比如数据库表结果发生了变化
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //当数据库版本号降低时，会调用这个方法。用于兼容旧版本。这个方法可以选择不重写
        onUpgrade(db, oldVersion, newVersion)
    }

    fun insertData(json: String?, userId: String?, rangeid: String?,defid: String) {
        val db = writableDatabase
        val values = ContentValues()
        values.put("scorejson", json)
        values.put("userid", userId)
        values.put("rangeid", rangeid)
        values.put("defid",defid)

        val newRowId = db.insert("score", null, values)
        // insert returns -1 on failure, which is only logged and never reported to the caller.
        if (newRowId == -1L) {
            LogUtil.e("插入数据错误！")
        }
    }

    fun queryData(userId: String, rangeid: String): String {
        val db = writableDatabase
        val projection = arrayOf(
            "_id",
            "scorejson"
        )

        val selection = "userid=? AND rangeid=?"
        val selectionArgs = arrayOf(userId, rangeid)

        val sortOrder: String? = null

        val cursor = db.query(
            "score",  // 表名
            projection,  // 查询的列
            selection,  // 查询条件
            selectionArgs,  // 查询条件对应的参数
            null,  // 分组方式
            null,  // 分组过滤
            sortOrder
        )

        val estimateList: MutableList<String> = ArrayList()
        while (cursor.moveToNext()) {
            val itemId = cursor.getString(cursor.getColumnIndexOrThrow("scorejson"))
            estimateList.add(itemId)
        }
        cursor.close()

        // When several rows share the userid and rangeid, only the first one the cursor yields is
        // returned, and with no sort order SQLite fixes no order; no match returns an empty
        // string.
        if (estimateList.size > 0){
            return estimateList[0]
        }
        return ""
    }

    fun deleteData(userId: String,rangeid: String){
        val db = writableDatabase
        val whereClause = "userid=? AND rangeid=?"
        val whereArgs = arrayOf(userId, rangeid)

        db.delete("score", whereClause, whereArgs)
    }

    fun deleteDEFData(userId: String,defid: String){
        val db = writableDatabase
        val whereClause = "userid=? AND defid=?"
        val whereArgs = arrayOf(userId, defid)

        db.delete("score", whereClause, whereArgs)
    }

    companion object {
        const val DATABASE_NAME: String = "ScoreResult.db"
        const val DATABASE_VERSION: Int = 1
        private const val SQL_CREATE_ENTRIES =
            ("CREATE TABLE score (" +
                    "_id INTEGER PRIMARY KEY," +
                    "scorejson TEXT," +
                    "defid TEXT," +
                    "userid TEXT," +
                    "rangeid TEXT)")
        private const val SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS score"
    }
}
