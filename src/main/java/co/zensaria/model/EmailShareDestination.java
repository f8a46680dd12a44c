package co.zensaria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Share destination under the email scope that also carries the recipients' e-mail addresses.
 */
public class EmailShareDestination extends ShareDestination {
    private final List<String> emails = new ArrayList<String>();

    public EmailShareDestination(List<EmailRecipient> recipients) {
        super(ShareDestinations.EMAIL);
        if (recipients != null) {
            for (EmailRecipient recipient : recipients) {
                emails.add(recipient.getEmail());
            }
        }
    }

    public List<String> getEmails() {
        return emails;
    }

}
