/*
 * Lets the user build a list of email recipients. An autocomplete field offers contact addresses,
 * and a list below it shows those already chosen. A recipient is added either by picking a
 * suggestion or by typing a valid address and pressing Next or Enter; each addition clears the
 * field. The recipient list is a single instance shared with the list adapter, so every change to
 * it is followed by notifyDataSetChanged. Duplicates are not filtered, so picking the same
 * suggestion twice lists it twice.
 */
package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.zensaria.R;
import co.zensaria.adapter.AutoCompleteContactEmailAdapter;
import co.zensaria.adapter.EmailRecipientAdapter;
import co.zensaria.model.EmailRecipient;

import java.util.ArrayList;
import java.util.List;

import shared.AndroidUtils;

public class ContactEmailPickerView extends LinearLayout implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, View.OnKeyListener {

    private final List<EmailRecipient> emailRecipients = new ArrayList<EmailRecipient>();
    private EmailRecipientAdapter emailRecipientAdapter;
    private AutoCompleteTextView autoCompleteView;


    public ContactEmailPickerView(Context context) {
        this(context, null);
    }

    public ContactEmailPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = (LinearLayout)inflater.inflate(R.layout.view_contact_email_picker, this);

        autoCompleteView = (AutoCompleteTextView)root.findViewById(R.id.autoCompleteView);

        // Set the contact autocomplete adapter
        AutoCompleteContactEmailAdapter contactEmailAdapter = new AutoCompleteContactEmailAdapter(context);
        autoCompleteView.setAdapter(contactEmailAdapter);
        autoCompleteView.setOnItemClickListener(this);
        autoCompleteView.setOnEditorActionListener(this);
        autoCompleteView.setOnKeyListener(this);

        ListView recipientListView = (ListView)root.findViewById(android.R.id.list);
        // The adapter gets this same list object, which is why setContacts refills it in place
        // instead of replacing it.
        emailRecipientAdapter = new EmailRecipientAdapter(context, emailRecipients);
        recipientListView.setAdapter(emailRecipientAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EmailRecipient emailRecipient = (EmailRecipient)adapterView.getItemAtPosition(position);
        emailRecipients.add(emailRecipient);

        emailRecipientAdapter.notifyDataSetChanged();

        autoCompleteView.setText("");
    }

    /**
     * Returns the live list itself, so callers that change it alter what this view holds.
     */
    public List<EmailRecipient> getContacts() {
        return emailRecipients;
    }

    /**
     * A null argument is ignored and keeps the current recipients; an empty list clears them.
     */
    public void setContacts(List<EmailRecipient> recipients) {
        if (recipients != null) {
            emailRecipients.clear();
            emailRecipients.addAll(recipients);
            emailRecipientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Next on the soft keyboard adds the typed address, and returning true stops the default
        // Next handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            addCustomEmail();
            return true;
        }

        return false;
    }

    private void addCustomEmail() {
        String customText = autoCompleteView.getText().toString().toLowerCase().trim();
        if (AndroidUtils.isValidEmail(customText)) {
            EmailRecipient emailRecipient = new EmailRecipient(0L, null, customText); // typed address becomes a new recipient

            emailRecipients.add(emailRecipient);

            emailRecipientAdapter.notifyDataSetChanged();
            autoCompleteView.setText("");
        }
    }

    @Override
    public boolean onKey(View view, int keyId, KeyEvent keyEvent) {
        // Both Enter keys try to add the typed address and are consumed, so the field never gets
        // them; every other key is left to default handling.
        switch (keyId) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                addCustomEmail();
                return true;
        }

        return false;
    }
}
