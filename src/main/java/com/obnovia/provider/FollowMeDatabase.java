/*
 * SQLite helper for the "followme" database (version 1) with one user table keyed by email that
 * also stores name, token and phone. insertUser checks isUserExist first and only inserts an email
 * not yet stored; getAllNotes lists every row, getUserNameByEmail looks up one name, deleteNote
 * and deleteUser remove by email, and getNotesCount counts rows. Most methods open the writable
 * database and close it before returning, so each call stands alone.
 */
package com.obnovia.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obnovia.structures.FollowMe.ST_UserModel;

import java.util.ArrayList;

public class FollowMeDatabase extends SQLiteOpenHelper {


    public FollowMeDatabase(Context context) {
        super(context, "followme", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String table = "CREATE TABLE user(email TEXT PRIMARY KEY ,name TEXT,token TEXT,phone TEXT )";
        db.execSQL(table);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored user is lost.
        String table = "DROP TABLE IF EXISTS user";
        db.execSQL(table);
        onCreate(db);
    }




    public int insertUser( String name, String email, String phone, String token){
        // isUserExist opens and closes the database itself, then this method opens it again; an
        // existing email returns 0 with nothing written.
        if (isUserExist(email)) {
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("email", email);
        values.put("phone", phone);
        values.put("token", token);
        // Inserting Row
        try {
            db.insert("user", null, values);
        } catch (Exception e) {
            Log.e("Log",e.toString());
            // Returns 0 for a duplicate or a thrown exception and 1 otherwise.
            return 0;
        }
        db.close(); // Closing database connection
        return 1;
    }




    public ArrayList<ST_UserModel> getAllNotes() {
        ArrayList<ST_UserModel> users = new ArrayList<>();
        // Descending email order puts an email starting with "b" ahead of one starting with "a".
        String table = "SELECT  * FROM user ORDER BY email DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery( table, null );
        // An empty table skips the loop and returns an empty list, never null.
        if (res.moveToFirst()) {
            do {
                ST_UserModel e = new ST_UserModel();
                e.setName(res.getString(res.getColumnIndex("name")));
                e.setEmail(res.getString(res.getColumnIndex("email")));
                e.setPhone(res.getString(res.getColumnIndex("phone")));
                e.setToken(res.getString(res.getColumnIndex("token")));
                users.add(e);
            } while (res.moveToNext());
        }
        db.close();
        return users;
    }




    public void deleteNote(ST_UserModel e) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the model's email only; other fields of e are ignored.
        db.delete("user", "email" + " = ?",
                new String[]{String.valueOf(e.getEmail())});
        db.close();
    }




    public boolean deleteUser(String str) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String table = "DELETE FROM user WHERE email = ?";
            db = this.getWritableDatabase();
            // Returns true even if no row matched; false only when execSQL throws.
            db.execSQL(table, new Object[]{String.valueOf(str)});
        } catch (Exception e) {
            Log.e("obnovia",e.toString());
            return false;
        }
        db.close();
        return true;
    }




    public String getUserNameByEmail(String email){
        String varName = null;
        ArrayList<ST_UserModel> notes = new ArrayList<ST_UserModel>();
        String table = "SELECT  * FROM user WHERE email=? ORDER BY email DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery( table, new String[]{String.valueOf(email)} );
        // Only the first row is read; since email is the primary key there is at most one, and
        // null is returned when none matches.
        if (res.moveToFirst()) {
            varName = res.getString(res.getColumnIndex("name"));
        }
        db.close();
        return varName;
    }




    public int getNotesCount() {
        String countQuery = "SELECT  * FROM user";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from a cursor over all rows; only the cursor is closed here, not the
        // database.
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }


    public boolean isUserExist(String email) {

        ArrayList<ST_UserModel> notes = new ArrayList<ST_UserModel>();
        String table = "SELECT  * FROM user WHERE email=? ORDER BY email DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery( table, new String[]{String.valueOf(email)} );
        int cont = 0;
        // Counts matching rows; with email as primary key cont is 0 or 1, and the method returns
        // whether it is nonzero.
        if(res.moveToFirst()){
            do {
                cont ++;
            } while(res.moveToNext());
        }
        db.close();
        if(cont == 0) {
            return false;
        }
        else{
            return true;
        }

    }
}
