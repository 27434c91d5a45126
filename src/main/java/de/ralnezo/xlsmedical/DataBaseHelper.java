/*
 * Serves text messages from a prebuilt SQLite file kept in a folder on external storage, rather
 * than from the helper's own database. createDataBase copies the file out of the assets when
 * checkDataBase finds no readable messages table. After that, each query method opens the file
 * read-only, runs one query, reads at most one value and closes the file again. The inherited
 * onCreate and onUpgrade hooks do nothing. Queries must come after the copy, because opening a
 * missing file throws.
 */
package de.ralnezo.xlsmedical;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Resolved once when the class loads, so DB_PATH keeps that storage root for the life of the
	 * process.
	 */
	static File SDCardRoot = Environment.getExternalStorageDirectory();
    private static String DB_NAME = "xls";
    private static String DB_PATH = SDCardRoot + "/xlsmedical/";
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
    
    private static final String TABLE_DATA = "messages";

    public DataBaseHelper(Context context) {

    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
    
    

    @Override
    public void onCreate(SQLiteDatabase db) {
 
    }
 
 
    /**
     * Copies the message database shipped in the assets to the external storage, unless a usable
     * one is there already.
     */
    public void createDataBase() throws IOException {

    	// An existing file that fails the check is overwritten, because FileOutputStream truncates
    	// it.
    	if (!checkDataBase()) {
    		new File(DB_PATH).mkdirs();
    		InputStream myInput = myContext.getAssets().open(DB_NAME);
    		OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);
    		byte[] buffer = new byte[1024];
    		int length;
    		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
    		while ((length = myInput.read(buffer)) > 0) {
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.close();
    		myInput.close();
    	}
    }

    /**
     * Checks whether the database on the external storage can be opened and queried.
     * @return true if it can, false if it can't
     */
    boolean checkDataBase(){

    	SQLiteDatabase checkDB = null;
    	Boolean data = false;
 
    	try {
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		String countQuery = "SELECT *"
					+ " FROM " + TABLE_DATA + " LIMIT 1";
    		Cursor cursor = checkDB.rawQuery(countQuery, null);
    		// Any successful query yields a cursor, even when the table has no rows. So true means
    		// the file opens and has a messages table, not that it holds any messages.
    		if (cursor != null) {
    			data = true;
    			cursor.close();
    		}
    	} catch (SQLiteException e) {
    		// database doesn't exist yet.
    	}
 
    	// Reached on both paths, so a database that opened but failed the query is still closed.
    	if (checkDB != null) {
    		checkDB.close();
    	}
 
    	return data;
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	 
	}

	public Cursor getAllDataAsCursor() {
		openDataBase();
		String selectQuery = "SELECT *"
				+ " FROM " + TABLE_DATA;       
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);              
		// Fills the cursor, so its rows can still be read once the database is closed.
		cursor.getCount();
		myDataBase.close();                                                             
		return cursor;
	}
	
	public String getMessage(String type, String daytime) {

		openDataBase();

		// ORDER BY RANDOM() LIMIT 1 picks one matching row at random, so repeated calls may return
		// different messages. The result is column index 1 of that row, or an empty string when
		// nothing matches.
		String selectQuery = "SELECT * FROM " + TABLE_DATA + " WHERE type = ? AND daytime = ? ORDER BY RANDOM() LIMIT 1";

		// String.valueOf turns a null argument into the text "null", which is then matched
		// literally.
		Cursor cursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(type), String.valueOf(daytime) });

		String temp = "";

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			temp= cursor.getString(1);
		}
		
		cursor.close();
		myDataBase.close();
		return temp;
	}
	
	public String getSuccessMessage(String type, String daytime) {

		openDataBase();

		String selectQuery = "SELECT * FROM success_messages WHERE type = ? AND daytime = ? ORDER BY RANDOM() LIMIT 1";

		Cursor cursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(type), String.valueOf(daytime) });

		String temp = "";

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Unlike the lookups on messages, this one reads column index 0 of the
			// success_messages row.
			temp= cursor.getString(0);
		}
		
		cursor.close();
		myDataBase.close();
		return temp;
	}
	
	public String getIDToMessage(String message) {

		openDataBase();

		// With no wildcards in the pattern, LIKE compares the whole text, but any % or _ inside
		// the message still acts as a wildcard. Column index 0 of the first matching row is
		// returned.
		String selectQuery = "SELECT * FROM " + TABLE_DATA + " WHERE message LIKE ? LIMIT 1";

		Cursor cursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(message) });

		String temp = "";

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			temp= cursor.getString(0);
		}
		
		cursor.close();
		myDataBase.close();
		return temp;
	}
	
	public String getMessageByID(String id) {

		openDataBase();

		String selectQuery = "SELECT * FROM " + TABLE_DATA + " WHERE id = ? LIMIT 1";

		Cursor cursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(id) });

		String temp = "";

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			temp= cursor.getString(1);
		}
		
		cursor.close();
		myDataBase.close();
		return temp;
	}
 
    //Open the database, so we can query it
    public void openDataBase() throws SQLException{
    	String myPath = DB_PATH + DB_NAME;
    	// Each call replaces myDataBase with a fresh read-only handle, which the query methods
    	// close again before they return.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
 
	@Override
	public synchronized void close()  {
    	    // Closes only the handle from the last openDataBase call, then the helper's own
    	    // database through super.
    	    if(myDataBase != null)
    		    myDataBase.close();

    	    super.close();

	}
}
