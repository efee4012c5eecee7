package ir.lorrolor.amoozesh3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The recitations, one row per entry 1 to 237. The real texts and recordings can't be had, so the
 * rows are placeholders made when the database is first created, and each link points at the
 * recitation server's stand-in on this machine (SERVER).
 */
public class database extends SQLiteOpenHelper {
    public static final String SERVER = "http://127.0.0.1:8000/";
    static final int COUNT = 237;

    SQLiteDatabase mydb;

    public database(Context context) {
        super(context, "quran.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY, sure TEXT, qari TEXT, arabic TEXT,"
                + " transe TEXT, fav TEXT, folder TEXT, save TEXT, link TEXT)");
        for (int i = 1; i <= COUNT; i++) {
            ContentValues row = new ContentValues();
            row.put("id", i);
            row.put("sure", "Sure " + i);
            row.put("qari", "Qari");
            row.put("arabic", "Arabic text " + i);
            row.put("transe", "Translation " + i);
            row.put("fav", "" + R.drawable.teli);
            row.put("folder", "qari");
            row.put("save", i + ".mp3");
            row.put("link", SERVER + "qari/" + i + ".mp3");
            db.insert("book", null, row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        mydb = getWritableDatabase();
    }

    public void close() {
        mydb.close();
    }

    /** The entry whose id is the given text, column by column. */
    public HashMap<String, String> getBookContent(String id) {
        HashMap<String, String> book = new HashMap<>();
        Cursor cursor = mydb.rawQuery("SELECT * FROM book WHERE id = ?", new String[]{id});
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                book.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return book;
    }
}
