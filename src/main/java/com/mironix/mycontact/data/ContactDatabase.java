/*
 * Stores contacts in one SQLite table and maps rows to Contact objects and back. Every read goes
 * through query, which builds a new list of new objects ordered by id, so callers never share
 * instances. Every write goes through toValues, which copies all fields except id, so SQLite
 * assigns ids on insert. The database opens lazily on the first read or write.
 */
package com.mironix.mycontact.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the contacts in one SQLite table. The context is only stored here and first used when
 * the database is opened, so an activity may build this in its constructor.
 */
public class ContactDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "contacts";

    public ContactDatabase(Context context) {
        // File mycontact.db at schema version 1; a null cursor factory uses the default cursors.
        super(context, "mycontact.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted id, so an id kept in an intent
        // points to the same contact or to none.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, phone TEXT, category INTEGER,"
                + " photo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Contact> getAllContacts() {
        return query(null, null);
    }

    public List<Contact> getContactsByCategory(int category) {
        return query("category = ?", new String[]{String.valueOf(category)});
    }

    public Contact getContact(long id) {
        List<Contact> contacts = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches; null means no stored contact has that
        // id.
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    public void addContact(Contact contact) {
        // The id that insert returns is not written back, so contact.id stays -1 after this call.
        getWritableDatabase().insert(TABLE, null, toValues(contact));
    }

    public void updateContact(Contact contact) {
        // Matches on contact.id; with -1 or a deleted id no row changes and no error is raised.
        getWritableDatabase().update(TABLE, toValues(contact), "id = ?",
                new String[]{String.valueOf(contact.id)});
    }

    public void deleteContact(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues toValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.name);
        values.put("phone", contact.phone);
        values.put("category", contact.category);
        values.put("photo", contact.photo);
        return values;
    }

    private List<Contact> query(String selection, String[] selectionArgs) {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"id", "name", "phone", "category", "photo"},
                selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.id = cursor.getLong(0);
                contact.name = cursor.getString(1);
                contact.phone = cursor.getString(2);
                contact.category = cursor.getInt(3);
                contact.photo = cursor.getString(4);
                contacts.add(contact);
            }
        }
        return contacts;
    }
}
