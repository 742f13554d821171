/*
 * Stores receipt events in a local SQLite table so they can be read back in batches and removed
 * once handled. Each event is kept as its protobuf bytes encoded as single-line URL-safe Base64
 * text, and query decodes them again in ascending _id order. Every method takes the
 * SQLiteOpenHelper and opens the database itself. Most failures are swallowed, so callers see an
 * empty list, no change, or -1 rather than an exception.
 */
package com.mivaria.operate.im.port.model.report.database.receipt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.mivaria.operate.im.message.PBThee;
import com.mivaria.operate.im.port.bean.ReceiptModel;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Misc;

import java.util.ArrayList;
import java.util.List;

public class ReceiptContact {
    public static final String TABLE_NAME = "receipt";

    /**
     * The autoincrement _id gives the insertion order that query sorts by. The message column
     * holds the Base64 text of one serialized event.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "message TEXT"
            + ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void insert(SQLiteOpenHelper helper, ReceiptModel item) {
        if (helper == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();

            byte[] messageData = item.getEvent().toByteArray();
            // URL_SAFE with NO_WRAP produces one line with no padding breaks, and query must
            // decode with the same flags. Every 3 bytes become 4 characters, so a 30-byte event is
            // stored as 40 characters.
            values.put("message", new String(Base64.encode(messageData, Base64.URL_SAFE | Base64.NO_WRAP)));

            long ret = db.insert(TABLE_NAME, null, values);
            AlLog.v("insert log item in db: %s, %s", item.getId(), ret);

            // The transaction is committed only if this point is reached. Any throw, including a
            // null item, ends it without success, so no row is written.
            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
            // 写入失败时静默忽略
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static long count(SQLiteOpenHelper helper) {
        if (helper == null) {
            return 0;
        }

        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Throwable e) {
            // A missing helper returns 0 but a failed query returns -1, which lets a caller tell
            // "empty" from "unreadable".
            return -1;
        } finally {
            Misc.close(cursor);
        }
    }

    public static List<ReceiptModel> query(SQLiteOpenHelper helper, int offset, int limit) {
        List<ReceiptModel> items = new ArrayList<>();
        if (helper == null) {
            return items;
        }

        Cursor cursor = null;
        try {
            String limitClause = null;
            // SQLite reads "offset,limit" as skip-then-take: offset 20 and limit 10 give rows 21
            // to 30. A negative limit means no limit, and the offset is then ignored.
            if (limit >= 0) {
                limitClause = offset + "," + limit;
            }

            String orderBy = "_id asc";
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, orderBy, limitClause);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();

                // If a row fails to decode, the loop stops and the rows already added are still
                // returned.
                for (int i = 0; i < count; i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    String messageString = cursor.getString(cursor.getColumnIndex("message"));
                    byte[] messageData = Base64.decode(messageString.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    PBThee.Event message = PBThee.Event.parseFrom(messageData);

                    ReceiptModel item = new ReceiptModel(id, message);
                    items.add(item);

                    cursor.moveToNext();
                }
            }
        } catch (Throwable ignored) {
            // 出错时返回已读取的部分
        } finally {
            Misc.close(cursor);
        }

        return items;
    }

    /**
     * The helper must be non-null and nothing is caught here. The id is the row's _id written as
     * text.
     */
    public static void deleteById(SQLiteOpenHelper helper, String id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE_NAME, "_id=?", new String[]{id});
    }

    public static void deleteByIds(SQLiteOpenHelper helper, List<ReceiptModel> items) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                ReceiptModel item = items.get(i);
                // Each delete runs on the same helper's database inside this transaction, so a
                // throw on any item rolls back the deletes made earlier in the batch.
                ReceiptContact.deleteById(helper, String.valueOf(item.getId()));
            }

            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
            // 删除失败时静默忽略
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static void clear(SQLiteOpenHelper helper) {
        if (helper == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row.
            db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
            // 清空失败时静默忽略
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Throwable ignored) {
                }
            }
        }
    }

}
