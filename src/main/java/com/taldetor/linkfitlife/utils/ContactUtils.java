/*
 * Looks a picked contact up in two queries. The first, on the contact URI, gives its ID and
 * display name. The ID then keys a query of the phone data table for a number. Both cursors are
 * closed before the pair is returned.
 */
package com.taldetor.linkfitlife.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the contacts provider.
 */
public class ContactUtils {

    /**
     * For a contact picked from ContactsContract.Contacts: {display name, first phone number (null if
     * none)}, or null if the contact is not found.
     */
    public static String[] getContactInfo(Context context, Uri contactUri) {
        ContentResolver resolver = context.getContentResolver();
        // The projection order fixes the column indexes used below: 0 is the ID, 1 the display
        // name.
        Cursor contact = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        // A null cursor is reported the same way as a contact not found.
        if (contact == null) {
            return null;
        }
        String[] info = null;
        if (contact.moveToFirst()) {
            info = new String[]{contact.getString(1), null};
            // Phone rows are matched on the contact's ID as a bound argument. When the contact has
            // several numbers, only the first row is kept; with no sort order given, which one
            // comes first is up to the provider.
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contact.getString(0)}, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    info[1] = phone.getString(0);
                }
                phone.close();
            }
        }
        // Closed whether or not a row was found, after the phone query has used its ID.
        contact.close();
        return info;
    }
}
