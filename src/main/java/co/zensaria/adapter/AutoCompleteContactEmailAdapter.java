/*
 * Supplies contact email suggestions to an autocomplete field. The filter runs on a worker thread:
 * it builds a WHERE clause from the typed text, queries the contacts Email provider with a fixed
 * sort order, and turns each row into an EmailRecipient. publishResults then replaces the
 * adapter's own list, which getItem, getCount and getView read. Choosing a suggestion puts the
 * contact's name into the field. The column that holds the address depends on the API level.
 */
package co.zensaria.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TwoLineListItem;

import co.zensaria.model.EmailRecipient;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactEmailAdapter extends ArrayAdapter<EmailRecipient> implements Filterable {

	public static final String[] PROJECTION;
	public static final String ORDER;
	/**
	 * Holds Email.DATA before Honeycomb and Email.ADDRESS from Honeycomb on; PROJECTION, ORDER and
	 * buildFilter all use it.
	 */
	private static String EMAIL_COLUMN_NAME;
	static {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			EMAIL_COLUMN_NAME = Email.DATA;
		} else {
			EMAIL_COLUMN_NAME = Email.ADDRESS;
		}
		PROJECTION = new String[] { 
				Email._ID, 
	            Email.CONTACT_ID, 
	            Email.DISPLAY_NAME, 
	            EMAIL_COLUMN_NAME
		};
		// Rows whose display name has no '@' sort first (1 before 2), then rows sort by name and
		// finally by address. COLLATE NOCASE applies only to the address term.
		ORDER =
                "CASE WHEN " +
                        Email.DISPLAY_NAME +
                        " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                        Email.DISPLAY_NAME + ", " +
                        EMAIL_COLUMN_NAME + " COLLATE NOCASE";

	}
	
	/**
	 * The current suggestions. They are replaced only in publishResults, on the UI thread, and
	 * ArrayAdapter's own storage stays empty.
	 */
	private List<EmailRecipient> emailRecipients = new ArrayList<EmailRecipient>();
	private StringBuilder mSb;
	private LayoutInflater mInflater;
	private final ContentResolver cr;

	public AutoCompleteContactEmailAdapter(Context context) {
        // getView inflates its own rows, so no layout id is needed here.
        super(context, -1);
        cr = context.getContentResolver();
        mSb = new StringBuilder();
        mInflater = LayoutInflater.from(context);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TwoLineListItem row;
	       
        if (convertView == null) {
            // simple_list_item_2 has a TwoLineListItem as its root, and the cast relies on that.
            row = (TwoLineListItem) mInflater.inflate(android.R.layout.simple_list_item_2, null);
        } else {
            row = (TwoLineListItem) convertView;
        }

        EmailRecipient item = getItem(position);
        row.getText1().setText(item.getName());
        row.getText2().setText("<" + item.getEmail() + ">");

        return row;
	}
	
	@Override
	public EmailRecipient getItem(int position) {
		return emailRecipients.get(position);
	}

	@Override
	public int getCount() {
		return emailRecipients.size();
	}

	private String createFormattedRecipientFromItem(EmailRecipient contact) {
        // Clears the shared builder so that each call starts empty. Example: name "Ann" with email
        // "x" gives "Ann<x>".
        mSb.setLength(0);
        mSb.append(contact.getName());
        mSb.append("<");
        mSb.append(contact.getEmail());
        mSb.append(">");
        
        return mSb.toString();
	}
	
    private String buildFilter(String constraint) {
    	String ret;
    	
    	if (constraint != null && constraint.length() > 0) {
    		// Matches a row when its name contains the text anywhere and its address is not empty,
    		// or when its address starts with the text. Example: "an" matches the name "Joanna" or
    		// an address that starts with "an". sqlEscapeString quotes each value for SQL.
    		ret = "(" + Email.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString("%" + constraint + "%") + " AND " + EMAIL_COLUMN_NAME + " NOT LIKE '') OR " + EMAIL_COLUMN_NAME + " LIKE " + DatabaseUtils.sqlEscapeString(constraint + "%"); 
    	} else {
    		// With no text, every row with a non-empty address matches.
    		ret = EMAIL_COLUMN_NAME + " NOT LIKE ''";    		
    	}
    	
    	return ret;
    }
	
	private List<EmailRecipient> queryForConstraint(String constraint) {
		// The constraint must not be null. After trimming, text made only of whitespace counts as
		// empty and lists every address.
		String where = buildFilter(constraint.trim());

		// force column names based on API level
		final String emailField;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			emailField = Email.DATA;
		} else {
			emailField = Email.ADDRESS;
		}
		
		// No selection args are passed because the values are already inlined into the WHERE
		// clause.
		final Cursor cur = cr.query(Email.CONTENT_URI, PROJECTION, where, null, ORDER);

		List<EmailRecipient> emailRecipients;
		
		// No cursor gives no suggestions.
		if (cur == null) {
			emailRecipients = new ArrayList<EmailRecipient>();
		} else {
			emailRecipients = new ArrayList<EmailRecipient>();
			int contactIdIdx = cur.getColumnIndex(Email.CONTACT_ID);
			int nameIdx = cur.getColumnIndex(Email.DISPLAY_NAME);
			int emailIdx = cur.getColumnIndex(emailField);
			
		    while(cur.moveToNext()){
		        // Stores the contact id, not the row's own _ID.
		        final long id = cur.getLong(contactIdIdx);
		        final String name = cur.getString(nameIdx);
		        final String email = cur.getString(emailIdx);
		         
		        EmailRecipient er = new EmailRecipient(id, name, email);
		        emailRecipients.add(er);
		    }

		    cur.close();
		}
		
	    return emailRecipients;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {
		    	
		    	// A null constraint keeps and re-reports the previous list. This runs on a worker
		    	// thread, so the adapter's list changes only in publishResults.
		    	List<EmailRecipient> recipients = emailRecipients;
		    	if (constraint != null) {
		    		recipients = queryForConstraint(constraint.toString());
		    	}
		    	
		    	FilterResults filterResults = new FilterResults();
				filterResults.values = recipients;
				// This count decides, in publishResults, whether listeners see a change or an
				// invalidation.
				filterResults.count = recipients.size();
				return filterResults;
		    }
	
		    @Override
		    protected void publishResults(CharSequence contraint, FilterResults results) {
		      // A failed filtering pass has no list and keeps the previous one.
		      if(results != null && results.values != null){
		        emailRecipients = (List<EmailRecipient>) results.values;
		      }
		      // An empty result invalidates the data set, so the dropdown has nothing to show.
		      if(results != null && results.count > 0){
		        notifyDataSetChanged();
		      } else{
		        notifyDataSetInvalidated();
		      }
		    }
	   	    @Override
	   	    public CharSequence convertResultToString(Object resultValue) {
	   	        // The name, not the address, goes into the text field; a null selection gives an
	   	        // empty string.
	   	        return resultValue == null ? "" : ((EmailRecipient) resultValue).getName();
	   	    }
		};	
	}
	
}
