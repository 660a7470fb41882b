/*
 * Keeps score JSON strings in one SQLite table, score, whose rows are tagged with userid, rangeid
 * and defid. insertData adds a row, and queryData returns the scorejson of the first row the
 * cursor yields for a userid and rangeid pair, or an empty string when there is none. The two
 * delete methods remove rows matching userid together with either rangeid or defid. Nothing makes
 * a userid and rangeid pair unique, so repeated inserts leave several rows, and any version change
 * drops the table along with every stored score.
 */
package com.nordeza.aishufa.database.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.nordeza.aishufa.utils.LogUtil

class ScoreResultDbHelper(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 升级时删除并重新创建表格
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Downgrades take the same drop-and-recreate path; SQLiteOpenHelper's default onDowngrade
        // would throw instead.
        onUpgrade(db, oldVersion, newVersion)
    }

    // 插入数据
    fun insertData(json: String?, userId: String?, rangeid: String?, defid: String) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("scorejson", json)
        values.put("userid", userId)
        values.put("rangeid", rangeid)
        values.put("defid", defid)

        val newRowId = db.insert("score", null, values)
        // insert reports failure as -1 rather than throwing, so a failed write is only logged and
        // the caller is not told.
        if (newRowId == -1L) {
            LogUtil.e("插入数据错误！")
        }
    }

    // 查询数据
    fun queryData(userId: String, rangeid: String): String {
        val db = this.writableDatabase
        val projection = arrayOf("_id", "scorejson")
        val selection = "userid=? AND rangeid=?"
        val selectionArgs = arrayOf(userId, rangeid)
        val cursor = db.query("score", projection, selection, selectionArgs, null, null, null)
        val scoreList = ArrayList<String>()
        while (cursor.moveToNext()) {
            val scoreJson: String = cursor.getString(cursor.getColumnIndexOrThrow("scorejson"))
            scoreList.add(scoreJson)
        }
        cursor.close()
        // Only the first row is returned even when several rows match the same userid and rangeid.
        return if (scoreList.size > 0) {
            scoreList[0]
        } else {
            ""
        }
    }

    // 删除数据
    fun deleteData(userId: String, rangeid: String) {
        val db = this.writableDatabase
        val whereClause = "userid=? AND rangeid=?"
        val whereArgs = arrayOf(userId, rangeid)
        db.delete("score", whereClause, whereArgs)
    }
    fun deleteDEFData(userId: String, defid: String) {
        val db = this.writableDatabase
        val whereClause = "userid=? AND defid=?"
        val whereArgs = arrayOf(userId, defid)
        db.delete("score", whereClause, whereArgs)
    }

    companion object {
        const val DATABASE_NAME = "ScoreResult.db"
        const val DATABASE_VERSION = 1
        /**
         * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that omit it get a new id
         * assigned.
         */
        private const val SQL_CREATE_ENTRIES = "CREATE TABLE score (" +
                "_id INTEGER PRIMARY KEY," +
                "scorejson TEXT," +
                "defid TEXT,"+
                "userid TEXT,"+
                "rangeid TEXT)"
        private const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS score"
    }
}
