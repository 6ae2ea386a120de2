/*
 * Sends an Email on a background thread while showing progress in the status bar, then records the
 * outcome in the database. run writes the email's stored attachments into a temporary folder and
 * confirms the settings before choosing a path. Without template fields, every address gets the
 * same content in batches of at most 100 per field. With template fields, addresses bound to a
 * record are grouped by record and each group gets content evaluated against that record, while
 * unbound addresses are sent unchanged once the user confirms. UndeliveredEmailSaver gathers the
 * recipients of failed parts into a separate unsent Email, and handleError turns the last
 * exception into a dialog.
 */
package net.norvoto.ws.email;

import com.sun.mail.util.MailConnectException;

import icon.tango.TangoIcon;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.html.Html2Text;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.attachement.AttachementEntityHandler;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * Handles the sending of {@link Email}s in a way that the user can see what is 
 * sent and how the progress is proceeding.
 */
public class EmailSender implements Runnable {
    private final EmailSettings settings;
    private final Email email;
    private final ProgressInterface progress;
    /**
     * Addresses from the settings' blocked list; they are removed from every recipient set before
     * anything is sent.
     */
    private final List<String> blockedEmailAddresses;
    /**
     * Stored attachments of this email, filled by prepareAttachements; stays null when the email
     * has no id, and is then passed as null to each EmailPartSender.
     */
    private Set<Attachement> attachements;
    /**
     * When set and hasMoreRecordId is false, this record is bound to every address, so all of them
     * take the per-record path.
     */
    private final RecordConnection mainRecord;
    private final boolean hasMoreRecordId;
    
    /**
     * Create a new {@link EmailSender} with the settings and the email to send.
     * @param email The {@link Email} to send.
     * @param settings The {@link EmailSettings} to use.
     * @param mainRecord The entry to use as main record.
     * @param hasMoreRecordId Are there more than one record used?
     */
    public EmailSender(Email email, EmailSettings settings, RecordConnection mainRecord, boolean hasMoreRecordId) {
        this.email = email;
        this.settings = settings;
        this.progress = StatusBar.getInstance().progress();
        // The blocked list is read and split once here, so later changes to the settings don't
        // reach this sender.
        this.blockedEmailAddresses = Email.splitAddresses(settings.getBlocked());
        this.mainRecord = mainRecord;
        this.hasMoreRecordId = hasMoreRecordId;
    }
    
    @Override
    public void run() {
        try {
            // The temp folder holds the attachment files for the whole send; try-with-resources
            // closes it on every path, including the early return when the settings are rejected.
            try (TempDir tempDir = new TempDir("emailsend")) {
                // Runs before the settings check so the attachements field is set before any
                // EmailPartSender is built.
                prepareAttachements(tempDir);
                boolean checked = checkEmailSettings();
                if (!checked) {
                    return;
                }
                
                EmailTemplateObjects templateObjects = EmailTemplateObjects.getTemplateObjects();
                // Template fields decide whether the content must be evaluated per record or can
                // go out unchanged.
                boolean hasTemplateField = templateObjects.hasTemplateField(email.getContent());
                if (hasTemplateField) {
                    if (mainRecord != null && !hasMoreRecordId) {
                        // Action from a single record.
                        updateRecordIds(mainRecord);
                        sendEmailsWithRecordId(tempDir);
                    } else { 
                        // Action from a list of records.
                        sendEmailsWithNoRecordId(tempDir, false, true);
                        // Addresses bound to a record are sent here, each group with its own
                        // evaluated content; together with the call above, this splits the
                        // recipients by whether they have a record.
                        sendEmailsWithRecordId(tempDir);
                    }
                } else {
                    // No template field, so every address gets the same content.
                    sendEmailsWithNoRecordId(tempDir, true, false);
                }
            }
        } catch (IOException | MessagingException e) {
            Log.error("Error during e-mail sending.", e);
        } catch (Exception e) {
            Log.error("E-mail sender error.", e);
        }
    }
    
    /**
     * Binds every TO, COPY and BLIND COPY address to the given record, so getAddressSetWithRecord
     * returns them all and the whole email is evaluated against that one record.
     */
    private void updateRecordIds(RecordConnection record) {
        if (email.to != null) 
            for (EmailAddress address : email.to) {
                address.record = record;
            }
        if (email.copy != null) 
            for (EmailAddress address : email.copy) {
                address.record = record;
            }
        if (email.blindCopy != null) 
            for (EmailAddress address : email.blindCopy) {
                address.record = record;
            }
    }
    
    /**
     * Sends the content unchanged to addresses not bound to a record, or to every address when
     * force is true; hasTemplate makes the user confirm first. Part i gets the i-th batch of each
     * field, or null when that field has fewer batches. For example, 250 TO and 40 COPY give n =
     * 3, and COPY appears only in the first part. Exceptions are logged here, not rethrown.
     */
    private void sendEmailsWithNoRecordId(File tempFolder, boolean force, boolean hasTemplate) throws MessagingException, IOException {
        int n = 0;
        boolean error = false;
        Exception exception = null;
        try {
            // Pick up the e-mail addresses that are not bound to a record (all of them if forced).
            EmailAddressSet toAddresses = (email.getTo() == null ? 
                    new EmailAddressSet() : 
                    (force ? email.getTo() : email.getTo().getAddressSetWithNoRecord())
            );
            EmailAddressSet ccAddresses = (email.getCopy() == null ? 
                    new EmailAddressSet() : 
                    (force ? email.getCopy() : email.getCopy().getAddressSetWithNoRecord())
            );
            EmailAddressSet bccAddresses = (email.getBlindCopy() == null ? 
                    new EmailAddressSet() : 
                    (force ? email.getBlindCopy() : email.getBlindCopy().getAddressSetWithNoRecord())
            );
            
            // Remove all embargoed email addresses.
            toAddresses.removeAll(blockedEmailAddresses);
            ccAddresses.removeAll(blockedEmailAddresses);
            bccAddresses.removeAll(blockedEmailAddresses);
            
            // With nothing left after blocking, there is no send, no progress change and nothing
            // stored.
            int unblockedAddressCount = toAddresses.size() + ccAddresses.size() + bccAddresses.size();
            if (unblockedAddressCount == 0) {
                return;
            }
            
            // Prepare the addresses.
            InternetAddress[] fromAddresses = new EmailAddressSet(settings.getFrom()).getInternetAddressArray();
            InternetAddress[] replyToAddresses = new EmailAddressSet(settings.getReplyTo()).getInternetAddressArray();
            
            // Having too many recipients, you need to split up the list in several parts.
            List<InternetAddress[]> toAddressBook = createAddressBook(toAddresses.getInternetAddressArray());
            List<InternetAddress[]> ccAddressBook = createAddressBook(ccAddresses.getInternetAddressArray());
            List<InternetAddress[]> bccAddressBook = createAddressBook(bccAddresses.getInternetAddressArray());

            n = Math.max(toAddressBook.size(), Math.max(ccAddressBook.size(), bccAddressBook.size()));
            if (n == 0) {
                return;
            }
            
            // Declining ends this path without sending; in the list case, run still calls the
            // with-record path afterwards.
            if (hasTemplate && !Io.showQuestionDialog(
                    EmailBundle.getString("EMAIL_SENDING_EMAIL"),
                    EmailBundle.getString("TEMPLATE_NORECORDID_QUESTION"))
            ) {
                return;
            }

            // Loop through the address list and do the heavy work (sending emails)
            progress.setIndeterminate(false);
            progress.setMinimum(0);
            progress.setMaximum(n);
            progress.setMessage(EmailBundle.getString("EMAIL_SENDING_EMAIL") + "...");
            UndeliveredEmailSaver undeliveredSaver = new UndeliveredEmailSaver();
            for (int i = 0; i < n; i++) {
                // Uses i + 1 so the last part fills the bar up to the maximum n.
                progress.setValue(i + 1);
                
                EmailPartSender sender = new EmailPartSender(
                        email.getSubject(), 
                        fromAddresses, replyToAddresses, 
                        (i < toAddressBook.size() ? toAddressBook.get(i) : null), 
                        (i < ccAddressBook.size() ? ccAddressBook.get(i) : null), 
                        (i < bccAddressBook.size() ? bccAddressBook.get(i) : null), 
                        settings, attachements, tempFolder, email.getContent());
                sender.call();
                
                // Only the last failing part's exception is kept for the dialog; its recipients
                // join the undelivered set and the loop goes on with the remaining parts.
                if (sender.error) {
                    error = sender.error;
                    exception = sender.exception;
                    undeliveredSaver.addUndeliveredAddresses(sender);
                }
            }
            
            // Saves an unsent copy only when failed recipients were collected, and does so before
            // any dialog is shown.
            undeliveredSaver.store();
            
            // Show dialog if there is some errors.
            if (error) {
                progress.clear();
                progress.setMessage(EmailBundle.getString("EMAIL_SENDING_ERROR"));
                handleError(exception, undeliveredSaver);
            } else {
                // The original is marked as sent only when every part succeeded.
                storeSentEmail();
                // Show that the email is sent.
                progress.clear();
                progress.setMessage(EmailBundle.getString("EMAILS_SENDED"));
            }
        } catch (Exception e) {
            Log.error("Send emails without record id.", e);
        }
    }
    
    /**
     * Sends one message per record: addresses bound to the same record in TO, COPY and BLIND COPY
     * form one AddressGroup, and the content is evaluated against that record. For example, record
     * A on two TO addresses and one BLIND COPY, plus record B on one COPY address, gives two
     * messages. Groups are not split into batches of 100.
     */
    private void sendEmailsWithRecordId(File tempFolder) throws MessagingException, IOException {
        boolean error = false;
        Exception exception = null;
        try {
            // Pick up all e-mail addresses with bind to a record.
            EmailAddressSet toAddresses = (email.getTo() == null ? 
                    new EmailAddressSet() : 
                    email.getTo().getAddressSetWithRecord()
            );
            EmailAddressSet ccAddresses = (email.getCopy() == null ? 
                    new EmailAddressSet() : 
                    email.getCopy().getAddressSetWithRecord()
            );
            EmailAddressSet bccAddresses = (email.getBlindCopy() == null ? 
                    new EmailAddressSet() :
                    email.getBlindCopy().getAddressSetWithRecord()
            );
            
            // Remove all embargoed email addresses.
            toAddresses.removeAll(blockedEmailAddresses);
            ccAddresses.removeAll(blockedEmailAddresses);
            bccAddresses.removeAll(blockedEmailAddresses);
            
            int unblockedAddressCount = toAddresses.size() + ccAddresses.size() + bccAddresses.size();
            if (unblockedAddressCount == 0) {
                return;
            }
            
            // Prepare the addresses.
            InternetAddress[] fromAddresses = new EmailAddressSet(settings.getFrom()).getInternetAddressArray();
            InternetAddress[] replyToAddresses = new EmailAddressSet(settings.getReplyTo()).getInternetAddressArray();
            
            // Create address groups based on linked records bind to the different e-mail addresses in TO, COPY and BLIND COPY.
            Set<AddressGroup> addressGroups = createAddressGroups(toAddresses, ccAddresses, bccAddresses);
            
            if (addressGroups.isEmpty()) {
                return;
            }

            // Create a new email template objects that helps to evaluate the content in automatic mode with 
            // linked records to e-mail addresses.
            EmailTemplateObjects templateObjects = EmailTemplateObjects.getTemplateObjects();
            // Holds the content of the most recently evaluated group; it is used below when there
            // is exactly one group.
            String evauatedContent = null;
            
            // Loop through the address list and do the heavy work (sending emails)
            progress.setIndeterminate(false);
            progress.setMinimum(0);
            progress.setMaximum(addressGroups.size());
            progress.setMessage(EmailBundle.getString("EMAIL_SENDING_EMAIL") + "...");
            int i = 0;
            UndeliveredEmailSaver undeliveredSaver = new UndeliveredEmailSaver();
            // The set is a HashSet, so the order in which groups are sent is not fixed.
            for (AddressGroup addressGroup : addressGroups) {
                progress.setValue(++i);
                
                evauatedContent = templateObjects.evaluate(addressGroup.record, email.getContent());

                EmailPartSender sender = new EmailPartSender(
                        email.getSubject(),
                        fromAddresses, replyToAddresses,
                        addressGroup.toAddresses,
                        addressGroup.ccAddresses,
                        addressGroup.bccAddresses,
                        settings, attachements, tempFolder, evauatedContent);
                sender.call();
                if (sender.error) {
                    error = true;
                    exception = sender.exception;
                    undeliveredSaver.addUndeliveredAddresses(sender);
                }
            }
            
            // This runs before undeliveredSaver.store, so both the unsent copy and the stored
            // email carry the evaluated text instead of the template.
            if (addressGroups.size() == 1) {
                // Only one address so update the e-mail with the evaluated content.
                email.setContent(evauatedContent);
            }
            
            undeliveredSaver.store();
             
            // Show a dialog if there is some errors.
            if (error) {
                // On failure the email is still stored, but not as sent; store above has already
                // set its type to unsent when failed recipients were collected.
                EmailTools.evaluateIfOneAddress(email);
                Database.getInstance().getEntityHandler().store(email);
                progress.clear();
                progress.setMessage(EmailBundle.getString("EMAIL_SENDING_ERROR"));
                handleError(exception, undeliveredSaver);
            } else {
                storeSentEmail();
                // Show that the email is sent.
                progress.clear();
                progress.setMessage(EmailBundle.getString("EMAILS_SENDED"));
            }
        } catch (Exception e) {
            Log.error("Send emails with record id.", e);
        }
    }
    
    /**
     * Builds one AddressGroup for each distinct record found in any of the three maps; a field
     * with no address for that record gets null, and EmailPartSender receives that null for the
     * field. The union of key sets keeps each record once.
     */
    private Set<AddressGroup> createAddressGroups(EmailAddressSet toAddresses, EmailAddressSet ccAddresses, EmailAddressSet bccAddresses) {
        Set<AddressGroup> groups = new HashSet<>();
        Map<RecordConnection, InternetAddress[]> toStringMap = toAddresses.getInternetAddressMap();
        Map<RecordConnection, InternetAddress[]> ccStringMap = ccAddresses.getInternetAddressMap();
        Map<RecordConnection, InternetAddress[]> bccStringMap = bccAddresses.getInternetAddressMap();
        
        // Merge the different address maps with record ids.
        Set<RecordConnection> records = new HashSet<>();
        records.addAll(toStringMap.keySet());
        records.addAll(ccStringMap.keySet());
        records.addAll(bccStringMap.keySet());
        
        // Then create an address group containing an address list for TO, COPY and BLIND COPY
        // with the same record bind.
        for (RecordConnection record : records) {
            groups.add(new AddressGroup(
                    record,
                    toStringMap.get(record),
                    ccStringMap.get(record),
                    bccStringMap.get(record)
            ));
        }
        
        return groups;
    }
    
    /**
     * Loads the attachments stored under this email's id and writes each one into tempFolder as
     * fileName.extension; the same tempFolder is then handed to each EmailPartSender. When the
     * email has no id, it returns an empty set and leaves the field untouched.
     */
    private Set<Attachement> prepareAttachements(File tempFolder) throws IOException {
        if (email.getId() != null) {
            attachements = new AttachementEntityHandler().getSet("EMAIL_ATTACHEMENT", email.getId());
            if (attachements.size() > 0) {
                for (Attachement a : attachements) {
                    String path = tempFolder + "/" + a.getFileName() + "." + a.getExtension();
                    byte[] b = a.getContent();
                    try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                        fos.write(b);
                    }
                }
            }
            return attachements;
        } else {
            return Collections.emptySet();
        }
    }    
    
    /**
     * Returns true when checkBeforeSend passes. Otherwise it opens the settings dialog once and
     * returns that dialog's result without checking again, so the loop body runs at most once.
     */
    private boolean checkEmailSettings() {
        boolean checkOk = false;
        while (!checkOk) {
            checkOk = settings.checkBeforeSend();
            if (!checkOk) {
                return EmailSettings.showSettingsDialog();
            }
        }
        return true;
    }
    
    /**
     * Splits the recipients into consecutive chunks of at most 100 by copying off the first 100
     * each round. For example, 250 addresses give chunks of 100, 100 and 50; exactly 100 give one
     * chunk, the array itself; an empty array gives an empty list, which adds nothing to n.
     */
    private List<InternetAddress[]> createAddressBook(InternetAddress[] addresses) {
        InternetAddress[] array = addresses;
        List<InternetAddress[]> book = new ArrayList<>();
        if (array.length == 0) {
            return book;
        }
        // Split into parts of at most 100 recipients.
        while (array != null) {
            if (array.length <= 100) {
                book.add(array);
                array = null;
            } else {
                InternetAddress[] part1 = new InternetAddress[100];
                InternetAddress[] part2 = new InternetAddress[array.length - 100];
                System.arraycopy(array, 0, part1, 0, part1.length);
                System.arraycopy(array, 100, part2, 0, part2.length);
                book.add(part1);
                array = part2;
            }
        }
        
        return book;
    }
       
    /**
     * Maps the exception to a message. Authentication failure gets its own text, and a connection
     * failure is told apart by cause: no network, unknown host (naming the configured host) or
     * another connection error. Anything else has its message converted from HTML to text and
     * passed to StringUtils.maximizeString with limit 100. With undelivered addresses, a list
     * dialog shows them; otherwise an error dialog offers settings or OK.
     */
    private void handleError(Exception e, UndeliveredEmailSaver undeliveredSaver) {
        Log.warning("Send e-mail.", e);
        String error = "";
        if (e instanceof AuthenticationFailedException) {
            error = EmailBundle.getString("EMAIL_AUTHENTICATION_ERROR");
        } else if (e instanceof MailConnectException) {
            if (e.getCause() instanceof ConnectException) {
                error = EmailBundle.getString("EMAIL_NO_NETWORK_CONNECTION");
            } else if (e.getCause() instanceof UnknownHostException) {
                error = EmailBundle.getString("EMAIL_COULD_NOT_CONNECT_TO_SMTP") + ": " + 
                        settings.getHost() + ".";
            } else {
                error = EmailBundle.getString("EMAIL_CONNECTION_ERROR");
            }
        } else { 
            Html2Text ht = new Html2Text();
            try {
                ht.parse(e.getLocalizedMessage());
            } catch (Exception wx) {
            }
            error = EmailBundle.getString("EMAIL_ERROR") + ": " + StringUtils.maximizeString(ht.getText(), 100, true);
        }
        String message = 
            "<html>" +
                "<b>" + EmailBundle.getString("EMAIL_FAILED_TO_SEND") + "</b><br>" +
                EmailBundle.getString("EMAIL_CHECK_EMAIL_SERVER_SETTINGS") + "<br><br>" +
                "<font color=red><b>" + error + "</b></font>" +
            "</html>";
        if (undeliveredSaver.hasUnsent()) {
            EmailErrorListDialog d = new EmailErrorListDialog();
            d.setEmailAddressSet(undeliveredSaver.getAllUndelivered());
            d.setMessage(message);
            d.initialize();
            SuperDialog sd = new SuperDialog(d);
            sd.setCancelLabel(EmailBundle.getString("EMAIL_SETTINGS"));
            sd.setCancelIcon(TangoIcon.get("emblems/emblem-system", 22));
            // A false result from showDialog opens the settings, matching the cancel button that
            // was relabelled above.
            if (!sd.showDialog()) {
                EmailSettings.showSettingsDialog();
            }
        } else {
            int result = Io.showErrorDialog(
                EmailBundle.getString("EMAIL_SEND_EMAIL"),
                message, 
                new Object[] {
                    EmailBundle.getString("EMAIL_SETTINGS"), 
                    EmailBundle.getString("EMAIL_OK")
                }
            );
            // The first option opens the settings.
            if (result == 0) {
                EmailSettings.showSettingsDialog();
            }
        }
    }
    
    /**
     * Collects the recipients of failed parts per field across one send loop. On store, it saves
     * them as a new Email of unsent type copied from the original, together with the attachments
     * re-pointed at that new email.
     */
    private class UndeliveredEmailSaver {
        private final EmailAddressSet toUndelivered, ccUndelivered, bccUndelivered;
        
        public UndeliveredEmailSaver()  {
            toUndelivered = new EmailAddressSet();
            ccUndelivered = new EmailAddressSet();
            bccUndelivered = new EmailAddressSet();
        }
        
        public void addUndeliveredAddresses(EmailPartSender sender) {
            toUndelivered.addAll(sender.to);
            ccUndelivered.addAll(sender.cc);
            bccUndelivered.addAll(sender.bcc);
        }
        
        public EmailAddressSet getAllUndelivered() {
            EmailAddressSet all = new EmailAddressSet();
            all.addAll(toUndelivered);
            all.addAll(ccUndelivered);
            all.addAll(bccUndelivered);
            return all;
        }
        
        /**
         * Also sets the original email's type to unsent in memory, which a later store of that
         * object persists.
         */
        private void store() {
            if (toUndelivered.isEmpty() && ccUndelivered.isEmpty() && bccUndelivered.isEmpty()) {
                return;
            }
            Email undeliveredMail = new Email();
            undeliveredMail.set(EmailSender.this.email);
            undeliveredMail.setTo(toUndelivered);
            undeliveredMail.setCopy(ccUndelivered);
            undeliveredMail.setBlindCopy(bccUndelivered);
            undeliveredMail.setType(EmailType.UNSENT_TYPE);
            Database.getInstance().getEntityHandler().store(undeliveredMail);
            EmailSender.this.email.type = EmailType.UNSENT_TYPE;
            // Each loaded attachment object gets the unsent email's id as its connection and its
            // own id cleared before being stored; this only happens when the store gave the unsent
            // email an id.
            if (undeliveredMail.id != null && attachements != null) {
                for (Attachement a : attachements) {
                    a.setContent(a.getContent());
                    a.setConnectionId(undeliveredMail.id);
                    a.setId(null);
                    Database.getInstance().getEntityHandler().store(a);
                }
            }
        }

        public boolean hasUnsent() {
            return (!toUndelivered.isEmpty() || !ccUndelivered.isEmpty() || !bccUndelivered.isEmpty());
        }
    }
    
    /**
     * Marks the email as sent and stores it; reached only on a path where no part failed.
     */
    private void storeSentEmail() {
        email.setType(EmailType.SENT_TYPE);
        Database.getInstance().getEntityHandler().store(email);
    }
    
    /**
     * Recipients for one record. Equality and hash use only the record, so a HashSet holds at most
     * one group per record, and a missing field stays a null array.
     */
    private class AddressGroup {
        private RecordConnection record;
        private InternetAddress[] toAddresses;
        private InternetAddress[] ccAddresses;
        private InternetAddress[] bccAddresses;
        
        public AddressGroup(RecordConnection record, InternetAddress[] toAddresses, InternetAddress[] ccAddresses, InternetAddress[] bccAddresses) {
            this.record = record;
            this.toAddresses = toAddresses;
            this.ccAddresses = ccAddresses;
            this.bccAddresses = bccAddresses;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 23 * hash + Objects.hashCode(this.record);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AddressGroup other = (AddressGroup) obj;
            if (!Objects.equals(this.record, other.record)) {
                return false;
            }
            return true;
        }
    }
}
