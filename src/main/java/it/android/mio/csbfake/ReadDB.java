package it.android.mio.csbfake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReadDB {
	/** Costruttore: richiede un context come argomento 
	 * e crea un'istanza della classe DBHelper.
	 */
	public ReadDB(Context context) {
		// Only builds the helper; OpenDB must run before any query, insert, delete or update,
		// because db_fake stays null until then.
		Helper = new DBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Inserts lacking nome, numero, data, ora or cek fail and return -1; foto and delay may be
	 * null.
	 */
	private static final String DB_CALL =
		"CREATE TABLE IF NOT EXISTS " 
			+ MetaData.TAB_CALL + 
			"(" + MetaData.ID + " integer primary key autoincrement, " 
			+ MetaData.NOME + " text NOT NULL, "
			+ MetaData.NUMERO + " text NOT NULL, "
			+ MetaData.DATA + " text NOT NULL, "
			+ MetaData.ORA + " text NOT NULL, "
			+ MetaData.FOTO + " integer, "
			+ MetaData.DELAY + " integer, "
			+ MetaData.CEK + " text NOT NULL"
			+ ");";
	/**
	 * Unlike CALL, this table has no numero or foto column.
	 */
	private static final String DB_SMS =
		"CREATE TABLE IF NOT EXISTS " 
			+ MetaData_SMS.TAB_SMS + 
			"(" + MetaData_SMS.ID + " integer primary key autoincrement, " 
			+ MetaData_SMS.NOME + " text NOT NULL, "
			+ MetaData_SMS.TESTO + " text NOT NULL, "
			+ MetaData_SMS.DATA + " text NOT NULL, "
			+ MetaData_SMS.ORA + " text NOT NULL, "
			+ MetaData_SMS.DELAY + " integer, "
			+ MetaData_SMS.CEK + " text NOT NULL"
			+ ");";
	
			
			
	private class DBHelper extends SQLiteOpenHelper 
	{				 
		public DBHelper(Context context, String db_name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, db_name, factory, version);
		}
		 
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CALL);
			db.execSQL(DB_SMS);
	   }
		 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// execSQL esegue una sola istruzione: le due DROP vanno eseguite separatamente
			db.execSQL("DROP TABLE IF EXISTS " + MetaData.TAB_CALL);
			db.execSQL("DROP TABLE IF EXISTS " + MetaData_SMS.TAB_SMS);
			// Both tables are dropped and rebuilt empty, so every upgrade loses all saved calls
			// and SMS.
			onCreate(db);
		}		
	}
	
	/** Meta info per il nostro DB: stringhe costanti */
	public static class MetaData {
		/**
		 * Android cursor adapters need a column named _id.
		 */
		public static final String ID = "_id";
		public static final String NOME = "nome";
		public static final String NUMERO = "numero";
		public static final String DATA = "data";
		public static final String ORA = "ora";
		public static final String CEK = "cek";
		public static final String TAB_CALL= "CALL";
		public static final String FOTO = "foto";
		public static final String DELAY = "delay";
		public static final String INTENT = "pintent";
	}
	public static class MetaData_SMS {
		public static final String ID = "_id";
		public static final String NOME = "nome";
		public static final String TESTO = "testo";
		public static final String DATA = "data";
		public static final String ORA = "ora";
		public static final String CEK = "cek";
		public static final String TAB_SMS= "SMS";
		public static final String DELAY = "delay";
		public static final String INTENT = "pintent";
	}
	public MetaData md;
	
	public static final String DB_NAME = "fakeDB";
    /**
     * Raising this value runs onUpgrade, which wipes both tables.
     */
    public static final int DB_VERSION = 5;
    public DBHelper Helper;
    public SQLiteDatabase db_fake;
    
    public void CloseDB(){
    	// After closing, OpenDB must be called again before further use.
    	db_fake.close();
    }
    
    /** Viene aperto il DB																*/
	public void OpenDB(){
		// The first open creates both tables through onCreate, and a higher DB_VERSION runs
		// onUpgrade here.
		db_fake = Helper.getWritableDatabase();
	}
	
	/** Viene restituito il cursore su tutta la tabella indicata, ordinato per delay decrescente */
	public Cursor TotalCursor(String TAB_CALL)
	{			
		// In SQLite, NULLs sort lowest, so rows with no delay come last.
		Cursor cursor = db_fake.query(TAB_CALL, null, null, null, null,
				null, MetaData.DELAY + " DESC");			
		return cursor;
	 }
	
	/** Viene restituito il cursore su tutta la tabella indicata, ordinato per delay decrescente */
	public Cursor TotalCursor_SMS(String TAB_SMS)
	{			
		Cursor cursor = db_fake.query(TAB_SMS, null, null, null, null,
				null, MetaData_SMS.DELAY + " DESC");			
		return cursor;
	 }
	
	/** Viene restituito un cursore sulla tabella indicata, con i filtri passati */
	public Cursor SelectCursor(String TAB, String[] Columns, String Where, String[] WhereA,
			String GroupBy, String Having, String OrderBy)
	{			
		Cursor cursor = db_fake.query(TAB, Columns, Where, WhereA, GroupBy,
				Having, OrderBy);			
		return cursor;
	 }
	
	/** Viene posto che se l'inserimento va a buon fine, 
	 * la funzione restituirà l'id della riga inserita; altrimenti -1. */
	public long InsertDB(ContentValues db_values){
			long insert_result;
			//Inseriamo un record nel DB.
			//Questo metodo restituisce l'identificativo del record inserito, 
			//e se l'inserimento non va a buon fine, -1.
			insert_result = db_fake.insert(MetaData.TAB_CALL, null, db_values);
			return insert_result;
	}
	/** Viene posto che se l'inserimento va a buon fine, 
	 * la funzione restituirà l'id della riga inserita; altrimenti -1. */
	public long InsertDB_SMS(ContentValues db_values){
			long insert_result;
			//Inseriamo un record nel DB.
			//Questo metodo restituisce l'identificativo del record inserito, 
			//e se l'inserimento non va a buon fine, -1.
			insert_result = db_fake.insert(MetaData_SMS.TAB_SMS, null, db_values);
			return insert_result;
	}
	
	public int DeleteRow(String Where, String[] WhereA){
		int delete_result;
		// A null Where deletes every row; the return is the number of rows removed.
		delete_result = db_fake.delete(MetaData.TAB_CALL, Where, WhereA);
		return delete_result;
	}
	public int DeleteRow_SMS(String Where, String[] WhereA){
		int delete_result;
		delete_result = db_fake.delete(MetaData_SMS.TAB_SMS, Where, WhereA);
		return delete_result;
	}
	public int UpdateRow(String TAB, ContentValues Contents, String Where, String[] WhereA){
		int update_result;
		// Returns the number of rows changed, 0 when nothing matches.
		update_result = db_fake.update(TAB, Contents, Where, WhereA);
		return update_result;
	}
}
