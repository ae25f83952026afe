/*
 * Caches chat data in on-device SQLite so lists can be rebuilt from storage. The last-chats and
 * contacts tables share one database file, and each is replaced as a whole by deleting every row
 * before inserting the new items. Each conversation lives in its own database file whose single
 * table has the same name, and its messages are only added, skipping ids already stored. Every
 * value is written through String.valueOf, so booleans come back as the text "true" or "false" and
 * are rebuilt by comparing with "true". The matching create method must run before any insert or
 * read on a table.
 */
package ir.ZalleTec.chat.Util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_GetLast_Chats;

import java.util.ArrayList;
import java.util.List;

public class Data_Base {


    /**
     * Shared file for the last-chats and contacts tables; conversation tables are kept in separate
     * files named after the table.
     */
    public static String DATABASE_NAME = "ZalleTec.db";

     //Last_Chats
    public static String index_table = "index_table";

    //Contacts
    public static String Contacts = "Contacts";


    /**
     * Creates the last-chats table if absent and sets the isdata preference to "ok" only after the
     * statement succeeds; on failure the flag is left untouched. The column order here fixes the
     * positions get_all_LastChats reads.
     */
    public static void create_data_LastChats(Context context) {
        try {

            SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF  NOT EXISTS " + index_table + "(ID INTEGER PRIMARY KEY, id_user  INTEGER ,type INTEGER , time TEXT, name TEXT,lastMessage TEXT,avatar TEXT,unreadMessageNo INTEGER,date TEXT,isAdmin Boolean,description TEXT)");

            db.close();

            Prefs.putString("isdata", "ok");

        } catch (Exception e) {

            Log.e("DDDD", "" + e.getMessage());
            Toast.makeText(context, "Error in creating table", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Replaces the table's contents with Item: every row is deleted first, then each item is
     * inserted with its own open and close of the database, so an empty list just empties the
     * table. A failed delete still lets the inserts run, and a failed insert shows a toast and
     * skips only that item.
     */
    public static void insert_LastChats(Context context, List<M_GetLast_Chats> Item) {


        try {
            SQLiteDatabase newDB = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            newDB.execSQL("DELETE FROM " + index_table);
            newDB.close();
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), "Error encountered while deleting.", Toast.LENGTH_LONG).show();
        }


        for (int i = 0; i < Item.size(); i++) {
            try {
                SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

                // Values are bound as strings, so a boolean becomes "true" or "false" and a null
                // object field becomes the text "null"; the ID column is assigned by SQLite.
                db.execSQL("INSERT INTO  " + index_table + " (id_user, type,time,name,lastMessage,avatar,unreadMessageNo,date,isAdmin,description) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        String.valueOf(Item.get(i).getId()), String.valueOf(Item.get(i).getType()), String.valueOf(Item.get(i).getTime()),
                        String.valueOf(Item.get(i).getName()), String.valueOf(Item.get(i).getLastMessage()), String.valueOf(Item.get(i).getAvatar()),
                        String.valueOf(Item.get(i).getUnreadMessageNo()), String.valueOf(Item.get(i).getDate()),
                        String.valueOf(Item.get(i).getAdmin()), String.valueOf(Item.get(i).getDescription())});

                db.close();

            } catch (Exception e) {


                Toast.makeText(context, "Error in inserting into table", Toast.LENGTH_LONG).show();

            }


        }


    }

    /**
     * Reads every row and maps it by column position: index 0 is the generated ID and is skipped,
     * and 1 to 10 follow the CREATE TABLE order. isAdmin at index 9 is true only for the stored
     * text "true", so "false" or "null" both give false. Any error, including a missing table,
     * shows a toast and returns the rows read so far, possibly none.
     */
    public static List<M_GetLast_Chats> get_all_LastChats(Context context_get_all) {

        List<M_GetLast_Chats> Item = new ArrayList<>();
        try (SQLiteDatabase db = context_get_all.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("SELECT * FROM " + index_table, null)) {
            if (cursor.moveToFirst()) {
                do {

                    Item.add(new M_GetLast_Chats(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9).equals("true"), cursor.getString(10)));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            Toast.makeText(context_get_all, "Error", Toast.LENGTH_LONG).show();

        }


        return Item;

    }


    /**
     * Creates the contacts table in the shared file and sets the isdata_Contacts preference to
     * "ok" only after the statement succeeds; get_all_Contacts depends on this column order.
     */
    public static void create_data_Contacts(Context context) {
        try {

            SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            //id, name, avatar, lastOnline, isAdmin, description
            db.execSQL("CREATE TABLE IF  NOT EXISTS " + Contacts + "(ID INTEGER PRIMARY KEY, id_user  INTEGER , name TEXT, avatar TEXT,lastOnline TEXT,isAdmin Boolean,description TEXT)");

            db.close();

            Prefs.putString("isdata_Contacts", "ok");

        } catch (Exception e) {

            Log.e("DDDD", "" + e.getMessage());
            Toast.makeText(context, "Error in creating table", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Uses the same replace-all pattern as insert_LastChats: delete every contact row, then insert
     * each item on its own connection, skipping only the items whose insert throws.
     */
    public static void insert_Contacts(Context context, List<M_Contacts> Item) {


        try {
            SQLiteDatabase newDB = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            newDB.execSQL("DELETE FROM " + Contacts);
            newDB.close();
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), "Error encountered while deleting.", Toast.LENGTH_LONG).show();
        }


        for (int i = 0; i < Item.size(); i++) {
            try {
                SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

                db.execSQL("INSERT INTO  " + Contacts + " (id_user, name,avatar,lastOnline,isAdmin,description) " +
                        "VALUES (?, ?, ?, ?, ?, ?)", new Object[]{
                        String.valueOf(Item.get(i).getUserId()), String.valueOf(Item.get(i).getName()), String.valueOf(Item.get(i).getAvatar()),
                        String.valueOf(Item.get(i).getLastOnline()), String.valueOf(Item.get(i).getAdmin()), String.valueOf(Item.get(i).getDescription())});

                db.close();

            } catch (Exception e) {


                Toast.makeText(context, "Error in inserting into table", Toast.LENGTH_LONG).show();

            }


        }


    }

    /**
     * Maps contact rows by position, with index 0 the generated ID. Column 5 holds isAdmin as
     * text, so "true" gives true and anything else false. Errors show a toast and return what was
     * read so far.
     */
    public static List<M_Contacts> get_all_Contacts(Context context_get_all) {

        List<M_Contacts> Item = new ArrayList<>();
        try (SQLiteDatabase db = context_get_all.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("SELECT * FROM " + Contacts, null)) {
            if (cursor.moveToFirst()) {
                do {

                    Item.add(new M_Contacts(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5).equals("true"), cursor.getString(6)));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            Toast.makeText(context_get_all, "Error", Toast.LENGTH_LONG).show();

        }


        return Item;

    }


    /**
     * Sets up one conversation: the database file and the table inside it both take the name
     * id_name_table, and success is recorded by storing "ok" under that same name in preferences.
     * id_payam holds the message's own id and id_parent the id of its parent message.
     */
    public static void create_data_chat(Context context,String id_name_table) {
        try {

            SQLiteDatabase db = context.openOrCreateDatabase(id_name_table, Context.MODE_PRIVATE, null);
            //Integer id, Integer sourceId, String sourceName, Integer destinationId, String destinationName, String message, String description, Integer type, Boolean isMeSender, Boolean isRead, String dateTime, M_GetChats parent, String fileSize
            db.execSQL("CREATE TABLE IF  NOT EXISTS " + id_name_table + "(ID INTEGER PRIMARY KEY,id_payam  INTEGER , sourceId Integer," +
                    " sourceName TEXT,destinationId Integer,destinationName TEXT,message TEXT,description TEXT,type Integer,isMeSender Boolean," +
                    "isRead Boolean,dateTime TEXT,fileSize TEXT,id_parent  INTEGER)");

            db.close();

            Prefs.putString(id_name_table,"ok");

        } catch (Exception e) {

            Toast.makeText(context, "Error in creating table", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds messages without duplicates, running on the UI thread of context, which must be an
     * Activity or the cast throws before anything runs. A message is inserted only when
     * get_is_data finds no row with its id. Because get_is_data returns false when the table is
     * missing, nothing is inserted until create_data_chat has run. A parent not yet stored is
     * added as its own row so get_one_data can find it later.
     */
    public static void insert_chat(final Context context, final List<M_GetChats> Item,final String id_name_table) {


        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {


                for (int i = 0; i < Item.size(); i++) {


                    try {
                        // For example, if id 5 appears twice in Item, the first copy is inserted
                        // and the second is skipped because its row now exists.
                        if (get_is_data(context, id_name_table, Item.get(i).getId())) {
                            SQLiteDatabase db = context.openOrCreateDatabase(id_name_table, Context.MODE_PRIVATE, null);

                            // Stays null when there is no parent; String.valueOf then stores the
                            // text "null", which get_chat reads back with getInt as 0 and treats
                            // as no parent.
                            Integer id_parent_temp = null;

                            if (Item.get(i).getParent() != null) {

                                id_parent_temp = Item.get(i).getParent().getId();

                            }

                            db.execSQL("INSERT INTO  " + id_name_table + " (id_payam, sourceId,sourceName,destinationId,destinationName,message,description" +
                                    ",type,isMeSender,isRead,dateTime,fileSize,id_parent) " +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                    String.valueOf(Item.get(i).getId()), String.valueOf(Item.get(i).getSourceId()), String.valueOf(Item.get(i).getSourceName()),
                                    String.valueOf(Item.get(i).getDestinationId()), String.valueOf(Item.get(i).getDestinationName()),
                                    String.valueOf(Item.get(i).getMessage()), String.valueOf(Item.get(i).getDescription()),
                                    String.valueOf(Item.get(i).getType()), String.valueOf(Item.get(i).isMeSender()), String.valueOf(Item.get(i).isRead()),
                                    String.valueOf(Item.get(i).getDateTime()), String.valueOf(Item.get(i).getFileSize()), String.valueOf(id_parent_temp)});

                            // Checked after the child row is written; a parent stored by an
                            // earlier call is not added a second time.
                            if (Item.get(i).getParent() != null && get_is_data(context, id_name_table, Item.get(i).getParent().getId())) {

                                // the quoted message is stored as its own row without a parent
                                db.execSQL("INSERT INTO  " + id_name_table + " (id_payam, sourceId,sourceName,destinationId,destinationName,message,description" +
                                        ",type,isMeSender,isRead,dateTime,fileSize,id_parent) " +
                                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                        String.valueOf(Item.get(i).getParent().getId()), String.valueOf(Item.get(i).getParent().getSourceId()),
                                        String.valueOf(Item.get(i).getParent().getSourceName()),
                                        String.valueOf(Item.get(i).getParent().getDestinationId()), String.valueOf(Item.get(i).getParent().getDestinationName()),
                                        String.valueOf(Item.get(i).getParent().getMessage()), String.valueOf(Item.get(i).getParent().getDescription()),
                                        String.valueOf(Item.get(i).getParent().getType()), String.valueOf(Item.get(i).getParent().isMeSender()),
                                        String.valueOf(Item.get(i).getParent().isRead()),
                                        String.valueOf(Item.get(i).getParent().getDateTime()), String.valueOf(Item.get(i).getParent().getFileSize()), "null"});

                            }

                            db.close();

                        }

                    } catch (Exception e) {

                        // A failure skips only this message, and the loop goes on with the next
                        // one.
                        Toast.makeText(context, "Error in inserting into table", Toast.LENGTH_LONG).show();

                    }


                }



                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Returns one page of a conversation, newest first by id_payam: count_start is the offset and
     * size_download the page size, so 20 and 20 give the 21st to 40th newest messages. The list is
     * filled by a Runnable passed to runOnUiThread, which runs it at once only when the caller is
     * already on the UI thread, so the list is filled before return only in that case. context
     * must be an Activity.
     */
    public static List<M_GetChats> get_chat(final Context context, final String id_name_table, final int count_start, final int size_download) {

        final List<M_GetChats> Item_1 = new ArrayList<>();

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try (SQLiteDatabase db = context.openOrCreateDatabase(id_name_table, Context.MODE_PRIVATE, null);
                     Cursor cursor = db.rawQuery("SELECT * FROM " + id_name_table + " order by id_payam DESC  LIMIT " + count_start + "," + size_download + "", null)) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are read by name here. A nonzero id_parent calls
                            // get_one_data, which opens the same file again while this cursor is
                            // open and returns the parent with no parent of its own, so only one
                            // level of nesting is rebuilt; a parent row that cannot be found gives
                            // null.
                            M_GetChats itemTemp = new M_GetChats(cursor.getInt(cursor.getColumnIndex("id_payam")), cursor.getInt(cursor.getColumnIndex("sourceId")), cursor.getString(cursor.getColumnIndex("sourceName")),
                                    cursor.getInt(cursor.getColumnIndex("destinationId")), cursor.getString(cursor.getColumnIndex("destinationName")), cursor.getString(cursor.getColumnIndex("message")),
                                    cursor.getString(cursor.getColumnIndex("description")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("isMeSender")).equals("true"),
                                    cursor.getString(cursor.getColumnIndex("isRead")).equals("true"), cursor.getString(cursor.getColumnIndex("dateTime")),
                                    cursor.getInt(cursor.getColumnIndex("id_parent")) == 0 ? null : get_one_data(context, id_name_table, cursor.getInt(cursor.getColumnIndex("id_parent"))),
                                    cursor.getString(cursor.getColumnIndex("fileSize")));

                            Item_1.add(itemTemp);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {

                    try {
                        // The inner try keeps a failing toast from escaping the Runnable.
                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                    } catch (Exception ee) {

                    }

                }
            }
        });

        return Item_1;

    }
    /**
     * Fetches a single message by id_payam, with its parent always null. When no row matches,
     * moveToFirst leaves the cursor without a row and the first getInt throws, so the catch
     * returns null; any other error also returns null.
     */
    public static M_GetChats get_one_data(Context context, String id_name_table, Integer id_payam) {

        M_GetChats gft = null;
        // The id is placed in the SQL text as a quoted literal; the INTEGER affinity of id_payam
        // lets SQLite compare it as a number.
        String qq = " SELECT * FROM " + id_name_table + " WHERE id_payam = '" + id_payam + "'  ";
        try (SQLiteDatabase db = context.openOrCreateDatabase(id_name_table, Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery(qq, null)) {


            cursor.moveToFirst();

            gft = new M_GetChats(cursor.getInt(cursor.getColumnIndex("id_payam")), cursor.getInt(cursor.getColumnIndex("sourceId")), cursor.getString(cursor.getColumnIndex("sourceName")),
                    cursor.getInt(cursor.getColumnIndex("destinationId")), cursor.getString(cursor.getColumnIndex("destinationName")), cursor.getString(cursor.getColumnIndex("message")),
                    cursor.getString(cursor.getColumnIndex("description")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("isMeSender")).equals("true"),
                    cursor.getString(cursor.getColumnIndex("isRead")).equals("true"), cursor.getString(cursor.getColumnIndex("dateTime")), null,
                    cursor.getString(cursor.getColumnIndex("fileSize")));

        } catch (Exception ee) {

            return null;
        }
        return gft;

    }

    /**
     * Counts the matching rows through the cursor without moving it. Any failure, such as a table
     * not yet created, returns false, which insert_chat treats as already stored and so skips the
     * insert.
     */
    public static boolean get_is_data(Context context, String id_name_table, int id_payam) {
        boolean get_is_data = false;
        String qq = "SELECT id_payam FROM " + id_name_table + " WHERE id_payam = '" + id_payam + "'";
        // true while the message is not stored yet
        try (SQLiteDatabase db = context.openOrCreateDatabase(id_name_table, Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery(qq, null)) {
            get_is_data = cursor.getCount() == 0;
        } catch (Exception e) {
            get_is_data = false;
        }
        return get_is_data;

    }
    /**
     * Counts every row of a conversation table by running SELECT * and reading the cursor count;
     * any error, including a missing table, returns 0.
     */
    public static Integer get_number_data(Context context, String id_name_table_1) {

        Integer temp = 0;
        String qq = " SELECT * FROM " + id_name_table_1 + " ";
        try (SQLiteDatabase db = context.openOrCreateDatabase(id_name_table_1, Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery(qq, null)) {



            temp = cursor.getCount();


        } catch (Exception ee) {

            return temp;
        }
        return temp;

    }


}
