/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which belongs to
 * the host and which Robolectric does not have. It keeps its own SQLite tables and answers the
 * queries the app makes: ContactsContract.Contacts.CONTENT_URI, CommonDataKinds.Phone.CONTENT_URI
 * and ContactsContract.Data.CONTENT_URI with an id (a photo). Runs and tests register it with
 * Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts") and fill it
 * through the same URIs: a contact (display_name), its phones (contact_id, number) and its photo
 * (contact_id, Photo.PHOTO).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, PHONES = 2, DATA = 3, DATA_ID = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// No name: the tables live in memory for as long as the provider does.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_id INTEGER)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
				db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, photo_id,"
						+ " EXISTS (SELECT 1 FROM data WHERE data.contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')"
						+ " AS has_phone_number FROM contacts");
				db.execSQL("CREATE VIEW phones_view AS SELECT data._id AS _id, contact_id, data1, photo_id, display_name"
						+ " FROM data JOIN contacts ON contacts._id = data.contact_id WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA_ID:
			// The caller's selection and arguments are dropped for a single data row, whereas the
			// platform's contacts provider applies them alongside the id.
			return db.query("data", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		// Plain data queries and every other URI throw here, though the platform's contacts
		// provider answers queries on the data URI.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			// The contact row is inserted directly, whereas the platform's contacts provider
			// refuses inserts on the aggregate contacts URI and builds contacts from raw contacts.
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		case PHONES:
			values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
		case DATA:
			if (!values.containsKey(ContactsContract.Data.MIMETYPE)) {
				values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			}
			long id = db.insert("data", null, values);
			if (Photo.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
				ContentValues photo = new ContentValues();
				photo.put(ContactsContract.Contacts.PHOTO_ID, id);
				db.update("contacts", photo, "_id = ?", new String[] { values.getAsString(Phone.CONTACT_ID) });
			}
			return ContentUris.withAppendedId(uri, id);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not update contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not delete contacts");
	}

	@Override
	public String getType(Uri uri) {
		// This is always null here, whereas the platform's contacts provider returns a MIME type
		// for each URI it serves.
		return null;
	}
}
