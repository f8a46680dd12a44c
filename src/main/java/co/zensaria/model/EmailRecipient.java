/*
 * Holds one address with the contact id and name it came from, writes and reads them through a
 * Parcel in a fixed order, and looks up the contact's thumbnail through a ContentResolver only
 * when asked.
 */
package co.zensaria.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

/**
 * An e-mail address, with the contact it came from. A typed address has contact id 0 and no name.
 */
public class EmailRecipient implements Parcelable {
    private final long contactId;
    private final String name;
    private final String email;

    public EmailRecipient(long contactId, String name, String email) {
        this.contactId = contactId;
        this.name = name;
        this.email = email;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, name, email); changing one
     * order means changing the other.
     */
    private EmailRecipient(Parcel in) {
        this(in.readLong(), in.readString(), in.readString());
    }

    /**
     * May be null.
     */
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The contact's thumbnail photo, or null when there is no contact or it has no photo.
     */
    public Uri getThumbnailUri(ContentResolver contentResolver) {
        // An id of 0 or less marks a typed address, so no contact query is made.
        if (contactId <= 0) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The projection has one column, which is why getString(0) below reads the thumbnail.
        Cursor cursor = contentResolver.query(contactUri, new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI }, null, null, null);
        if (cursor == null) {
            return null;
        }
        String thumbnailUri = null;
        // No row, such as for a removed contact, leaves the result null.
        if (cursor.moveToFirst()) {
            thumbnailUri = cursor.getString(0);
        }
        cursor.close();
        return thumbnailUri == null ? null : Uri.parse(thumbnailUri);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(name);
        dest.writeString(email);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild recipients from a
     * Parcel.
     */
    public static final Parcelable.Creator<EmailRecipient> CREATOR = new Parcelable.Creator<EmailRecipient>() {
        @Override
        public EmailRecipient createFromParcel(Parcel in) {
            return new EmailRecipient(in);
        }

        @Override
        public EmailRecipient[] newArray(int size) {
            return new EmailRecipient[size];
        }
    };
}
