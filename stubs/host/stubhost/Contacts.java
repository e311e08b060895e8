// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have: keeps contacts (a name and a phone number each) in memory and answers the queries
// of the contact picker's result, a contact by its Contacts.CONTENT_URI/id and its phone numbers by
// CommonDataKinds.Phone.CONTACT_ID, and a caller's name by CommonDataKinds.Phone.NUMBER.
package stubhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends ContentProvider {
    /** Rows {id, name, number}. */
    private final List<Object[]> people = new ArrayList<>();

    /** Registers the provider with the phone's content resolver. */
    public static Contacts install() {
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact and returns its Uri, as the contact picker hands it back. */
    public Uri add(String name, String number) {
        long id = people.size() + 1;
        people.add(new Object[]{id, name, number});
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Unlike the contacts provider, the selection is never run as SQL: only whether it begins
        // with Phone.NUMBER picks the match, always against args[0], and sortOrder is ignored.
        boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
        String id = phones ? args[0] : uri.getLastPathSegment();
        int by = phones && selection.startsWith(ContactsContract.CommonDataKinds.Phone.NUMBER) ? 2 : 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] person : people) {
            if (person[by].toString().equals(id)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every projected column other than _ID and DISPLAY_NAME gets the phone number
                    // here.
                    row[i] = projection[i].equals(ContactsContract.Contacts._ID) ? person[0]
                            : projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? person[1] : person[2];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, update and delete throw here, while the real contacts provider supports them.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
