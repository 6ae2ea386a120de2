/*
 * Swing panel for editing one e-mail or, when filled with anything that is not an Email, a
 * template. set copies the fields of the given object into text fields and the combo box, and
 * turns each address set into comma separated text. The getters parse that text back and give each
 * address the record of a matching entry in known, or the default record if none matches. The
 * send, save and cancel buttons call close. Except for cancel, close first validates with check,
 * then records the action and hides the surrounding dialog. Attachments are handled by an
 * AttachementEditor whose table name and id are switched in set; initialize and deinitialize pass
 * through to it.
 */
package net.norvoto.ws.email;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import jakarta.mail.internet.AddressException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.norvoto.ws.attachement.AttachementEditor;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.email.template.EmailTemplatePopupMenu;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.IntegratedTable;

/**
 * Editor of an e-mail or, after {@link #set} with a template, of an e-mail template. It closes
 * itself with its own buttons; {@link #getAction()} tells which was pressed. Addresses keep the
 * records they were given with; addresses typed in belong to the default record.
 */
public class EmailEditorDialog extends DialogPanel implements EmailInterface, Initializer {

    /**
     * The button that closed the editor. The action starts as CANCEL and the window-close path
     * does not change it, so CANCEL is also the result when the window is closed.
     */
    public static enum EditorAction {
        SAVE, SEND, CANCEL
    }

    /**
     * Id of the e-mail or template being edited, taken from set or setId; the attachments are
     * stored under it.
     */
    private Integer id;
    private EmailType type;
    private Date transferDate;
    /**
     * Contacts and their count have no field in the editor; they are kept unchanged from set to
     * the getters.
     */
    private String contacts;
    private int contactCount;
    /**
     * True after set with anything but an Email. It hides the recipients and the send button, and
     * it switches the logo and the attachment table.
     */
    private boolean template = false;
    /**
     * Record given to typed addresses that match no known entry; null leaves them without a
     * record.
     */
    private RecordConnection defaultRecord;
    private EditorAction action = EditorAction.CANCEL;
    /**
     * Every address given to the editor, so that the typed text finds their records again.
     */
    private final EmailAddressSet known = new EmailAddressSet();

    private final JComboBox<EmailTemplateObjectInterface> object = new JComboBox<>();
    private final JButton insertField = new JButton(EmailBundle.getString("EMAIL_INSERT_FIELD"), TangoIcon.get("actions/list-add", 16));
    private final JTextField sender = new JTextField();
    private final JTextField replyTo = new JTextField();
    private final JTextField to = new JTextField();
    private final JTextField copy = new JTextField();
    private final JTextField blindCopy = new JTextField();
    private final JTextField subject = new JTextField();
    private final JEditorPane content = new JEditorPane("text/html", "");
    private final AttachementEditor attachements = new AttachementEditor();
    private final JLabel message = new JLabel();
    private final JButton send = new JButton(EmailBundle.getString("EMAIL_SEND"), TangoIcon.get("actions/mail-send-receive", 22));
    /**
     * The to, copy and blind copy rows share this panel, so template mode can hide all three with
     * one call.
     */
    private final JPanel recipients = new JPanel(new GridBagLayout());

    public EmailEditorDialog() {
        DefaultComboBoxModel<EmailTemplateObjectInterface> model = new DefaultComboBoxModel<>();
        // A null first entry lets the e-mail be bound to no template object.
        model.addElement(null);
        EmailTemplateObjects.getTemplateObjects().forEach(model::addElement);
        object.setModel(model);
        // The editor starts in e-mail mode; set switches the table name for templates.
        attachements.setTableName(EmailAttachementDataStructure.DATA_STRUCT);
        attachements.setKey("email.editor");
        initComponents();
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    @Override
    public Icon getLogo() {
        return template ? Email.getTemplateIcon(32) : Email.getIcon(32);
    }

    public void setEditable(boolean editable) {
        content.setEditable(editable);
    }

    public void setDefaultRecord(RecordConnection defaultRecord) {
        this.defaultRecord = defaultRecord;
    }

    /**
     * Binds the e-mail to the template object of the class; it cannot be changed then.
     */
    public void setExclusiveObjectClass(Class<?> objectClass) {
        // Disabling the combo box keeps the user from choosing another object, while getObject
        // still returns the selected one.
        object.setSelectedItem(EmailTemplateObjects.getTemplateObjects().getForObjectClass(objectClass));
        object.setEnabled(false);
    }

    /**
     * Fills the editor from an e-mail or a template; a template turns it into the template
     * editor, without recipients and sending.
     */
    public void set(EmailInterface x) {
        // Any EmailInterface other than an Email, including another editor, is treated as a
        // template.
        template = !(x instanceof Email);
        recipients.setVisible(!template);
        send.setVisible(!template);
        attachements.setTableName(template ? "EMAIL_TEMPLATE_ATTACHEMENT" : EmailAttachementDataStructure.DATA_STRUCT);
        // The attachment editor gets the same id that storeAttachements later uses.
        attachements.setObjectId(x.getId());
        id = x.getId();
        setObject(x.getObject());
        setType(x.getType());
        setTransferDate(x.getTransferDate());
        setSender(x.getSender());
        setReplyTo(x.getReplyTo());
        // Each address setter also adds its set to known. The set is only added to and never
        // emptied here, so addresses from earlier set calls still match later.
        setTo(x.getTo());
        setCopy(x.getCopy());
        setBlindCopy(x.getBlindCopy());
        setSubject(x.getSubject());
        setContent(x.getContent());
        setContacts(x.getContacts());
        setContactCount(x.getContactCount());
    }

    @Override
    public void initialize() {
        attachements.initialize();
    }

    @Override
    public void deinitialize() {
        attachements.deinitialize();
    }

    public EditorAction getAction() {
        return action;
    }

    /**
     * Attaches the files, which are stored with the e-mail.
     */
    public void addAttachements(List<String> paths) {
        // The paths are turned into a set of files, so a path given twice is attached once and the
        // order is not kept.
        attachements.addFiles(paths.stream().map(File::new).collect(Collectors.toSet()), true, true);
    }

    /**
     * Stores the new attachments with the e-mail of the current id.
     */
    public void storeAttachements() {
        // storeAttachements stores only new attachments, while storeAttachementsAsNew also copies
        // those of the source e-mail. The latter suits saving a filled editor as a new e-mail
        // under a new id.
        attachements.store(id);
    }

    /**
     * Stores all attachments, also those of the e-mail the editor was filled from, with the
     * e-mail of the current id.
     */
    public void storeAttachementsAsNew() {
        attachements.storeAsNew(id);
    }

    /**
     * Closing with the window or Escape cancels.
     */
    @Override
    public boolean action(boolean okPressed) {
        // Returning true lets the window close; action keeps whatever value it had.
        return true;
    }

    private void close(EditorAction a) {
        // Cancel skips validation, so an unreadable address never keeps the user from leaving.
        if (a != EditorAction.CANCEL && !check(a)) {
            return;
        }
        action = a;
        // Without a surrounding dialog, the action is still recorded, but nothing is hidden.
        if (dialog != null) {
            // OK counts as pressed for both SAVE and SEND.
            dialog.setOkPressed(a != EditorAction.CANCEL);
            dialog.setVisible(false);
        }
    }

    /**
     * Every address field must be readable, and a sent e-mail needs a recipient.
     */
    private boolean check(EditorAction a) {
        // Clears the error left by an earlier attempt.
        message.setText("");
        // The sender field is not checked because it is read-only.
        for (JTextField f : new JTextField[] {replyTo, to, copy, blindCopy}) {
            try {
                // Only parsing matters here; the result is discarded.
                addresses(f);
            } catch (AddressException e) {
                // getRef gives the text that could not be parsed, shown after the error text.
                message.setText(EmailBundle.getString("EMAIL_INVALID_ADDRESS") + ": " + e.getRef());
                f.requestFocusInWindow();
                return false;
            }
        }
        // Any one of the three fields is enough; e.g. only a blind copy passes. These getters
        // reparse the fields, which the loop above has just shown to be readable.
        if (a == EditorAction.SEND && getTo().isEmpty() && getCopy().isEmpty() && getBlindCopy().isEmpty()) {
            message.setText(EmailBundle.getString("EMAIL_NO_RECIPIENT"));
            to.requestFocusInWindow();
            return false;
        }
        return true;
    }

    /**
     * The addresses of the field. Known addresses come with their records, new ones belong to the
     * default record.
     */
    private EmailAddressSet addresses(JTextField field) throws AddressException {
        EmailAddressSet set = new EmailAddressSet();
        for (EmailAddress a : new EmailAddressSet(field.getText())) {
            // A set size that grew shows that a known entry matched.
            int size = set.size();
            known.stream().filter(k -> k.address.equalsIgnoreCase(a.address)).forEach(set::add);
            if (set.size() == size) {
                // The typed entry is a new object from parsing, so giving it the default record
                // changes no shared entry.
                a.record = defaultRecord;
                set.add(a);
            }
        }
        return set;
    }

    /**
     * Used by the getters so they never throw. An unreadable field gives an empty set and a log
     * warning, which is why check must run before the fields are read.
     */
    private EmailAddressSet getAddresses(JTextField field) {
        try {
            return addresses(field);
        } catch (AddressException e) {
            Log.warning("Read e-mail addresses.", e);
            return new EmailAddressSet();
        }
    }

    private void setAddresses(JTextField field, EmailAddressSet set) {
        // A null set clears the field and adds nothing to known.
        if (set != null) {
            known.addAll(set);
        }
        // toString gives the comma separated list that the text constructor parses back.
        field.setText(set == null ? "" : set.toString());
    }

    /**
     * Adds the addresses of the records chosen in the address table to the field.
     */
    private void chooseAddresses(JTextField field) {
        try {
            // The configured table class is built by reflection and needs a no-argument
            // constructor; any failure in the chooser ends in the catch below and is logged.
            IntegratedTable<?> table = EmailConfig.addressTableClass.getDeclaredConstructor().newInstance();
            table.setKey("email.editor.addresses");
            table.initialize();
            DialogPanel panel = new DialogPanel();
            panel.setTitle(EmailBundle.getString("EMAIL_CHOOSE_ADDRESSES"));
            panel.setLogo(EmailAddress.getIcon(32));
            panel.setLayout(new BorderLayout());
            panel.setPreferredSize(new Dimension(700, 450));
            panel.add(table, BorderLayout.CENTER);
            boolean ok = new SuperDialog(panel).showDialog();
            // The selection is read before deinitialize, while the table still holds it.
            List<?> selected = table.getSelectedObjects();
            table.deinitialize();
            if (ok) {
                EmailAddressSet set;
                try {
                    // The field is parsed when OK is pressed, so addresses typed before opening
                    // the chooser are kept.
                    set = addresses(field);
                } catch (AddressException e) {
                    message.setText(EmailBundle.getString("EMAIL_INVALID_ADDRESS") + ": " + e.getRef());
                    field.requestFocusInWindow();
                    return;
                }
                for (Object o : selected) {
                    if (o instanceof EmailAddress) {
                        // An address object is added as it is, with its record.
                        set.add((EmailAddress) o);
                    } else if (o instanceof EmailAddressSetProvider) {
                        // Providers are asked recursively, so the addresses of records they refer
                        // to are added too.
                        set.addAll(((EmailAddressSetProvider) o).getEmailAddressSet(true));
                    }
                }
                // setAddresses also adds the chosen entries to known, so later reads of the field
                // find their records again.
                setAddresses(field, set);
            }
        } catch (Exception e) {
            Log.error("Choose e-mail addresses.", e);
        }
    }

    private void showFields() {
        EmailTemplatePopupMenu popup = new EmailTemplatePopupMenu(insertField, EmailTemplateObjects.getTemplateObjects(), getObject(),
                e -> content.replaceSelection(e.getActionCommand()));
        popup.show(insertField, 0, insertField.getHeight());
    }

    // ============================== EmailInterface ==============================

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public EmailTemplateObjectInterface getObject() {
        // The model holds only template objects and the null entry.
        return (EmailTemplateObjectInterface) object.getSelectedItem();
    }

    @Override
    public void setObject(EmailTemplateObjectInterface object) {
        this.object.setSelectedItem(object);
    }

    @Override
    public EmailType getType() {
        return type;
    }

    @Override
    public void setType(EmailType type) {
        this.type = type;
    }

    @Override
    public Date getTransferDate() {
        return transferDate;
    }

    @Override
    public void setTransferDate(Date transferDate) {
        this.transferDate = transferDate;
    }

    @Override
    public EmailAddressSet getSender() {
        // The sender field is read-only but is parsed like the others, including the lookup of
        // records in known.
        return getAddresses(sender);
    }

    @Override
    public void setSender(EmailAddressSet sender) {
        setAddresses(this.sender, sender);
    }

    @Override
    public EmailAddressSet getReplyTo() {
        return getAddresses(replyTo);
    }

    @Override
    public void setReplyTo(EmailAddressSet replyTo) {
        setAddresses(this.replyTo, replyTo);
    }

    @Override
    public EmailAddressSet getTo() {
        return getAddresses(to);
    }

    @Override
    public void setTo(EmailAddressSet to) {
        setAddresses(this.to, to);
    }

    @Override
    public EmailAddressSet getCopy() {
        return getAddresses(copy);
    }

    @Override
    public void setCopy(EmailAddressSet copy) {
        setAddresses(this.copy, copy);
    }

    @Override
    public EmailAddressSet getBlindCopy() {
        return getAddresses(blindCopy);
    }

    @Override
    public void setBlindCopy(EmailAddressSet blindCopy) {
        setAddresses(this.blindCopy, blindCopy);
    }

    @Override
    public String getSubject() {
        return subject.getText();
    }

    @Override
    public void setSubject(String subject) {
        this.subject.setText(subject);
    }

    @Override
    public String getContent() {
        return content.getText();
    }

    @Override
    public void setContent(String content) {
        this.content.setText(content == null ? "" : content);
        // Moving the caret to 0 shows the start of long content instead of its end.
        this.content.setCaretPosition(0);
    }

    @Override
    public String getContacts() {
        return contacts;
    }

    @Override
    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getContactCount() {
        return contactCount;
    }

    @Override
    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    // ============================== Components ==============================

    /**
     * Puts the label and the component into the row of the panel; a text field of addresses gets
     * a button to choose them from the address table.
     */
    private void addRow(JPanel panel, int row, String key, JComponent component, boolean chooser) {
        // Column 0 holds the right-aligned label, column 1 the component that takes all spare
        // width, and column 2 the optional chooser button.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(2, 0, 2, 5);
        panel.add(new JLabel(EmailBundle.getString(key) + ":"), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(2, 0, 2, 5);
        panel.add(component, c);
        if (chooser) {
            JButton b = new JButton(EmailAddress.getIcon(16));
            b.setToolTipText(EmailBundle.getString("EMAIL_CHOOSE_ADDRESSES"));
            // Every row with a chooser has a text field, so the cast holds.
            b.addActionListener(e -> chooseAddresses((JTextField) component));
            c = new GridBagConstraints();
            c.gridx = 2;
            c.gridy = row;
            panel.add(b, c);
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 5));
        setPreferredSize(new Dimension(900, 700));

        JPanel head = new JPanel(new GridBagLayout());
        JPanel objectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        objectPanel.add(object);
        objectPanel.add(insertField);
        insertField.addActionListener(e -> showFields());
        addRow(head, 0, "EMAIL_MODULE", objectPanel, false);
        // The sender is shown but cannot be edited.
        sender.setEditable(false);
        addRow(head, 1, "EMAIL_SENDER", sender, false);
        addRow(head, 2, "EMAIL_REPLY_ADDRESS", replyTo, false);
        addRow(recipients, 0, "EMAIL_RECIPIENTS", to, true);
        addRow(recipients, 1, "EMAIL_COPY", copy, true);
        addRow(recipients, 2, "EMAIL_BLIND_COPY", blindCopy, true);
        GridBagConstraints c = new GridBagConstraints();
        // The recipients panel spans all three columns in row 3, between the reply-to and subject
        // rows. Because of this, hiding it in template mode leaves the other rows in place.
        c.gridy = 3;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        head.add(recipients, c);
        addRow(head, 4, "EMAIL_OBJECT", subject, false);
        add(head, BorderLayout.NORTH);

        JPanel center = new JPanel(new BorderLayout(0, 5));
        center.add(new JScrollPane(content), BorderLayout.CENTER);
        // A preferred width of 0 leaves the width to the layout and fixes only the height of the
        // attachment list.
        attachements.setPreferredSize(new Dimension(0, 150));
        center.add(attachements, BorderLayout.SOUTH);
        add(center, BorderLayout.CENTER);

        JPanel foot = new JPanel(new BorderLayout());
        message.setForeground(Color.red);
        foot.add(message, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        send.addActionListener(e -> close(EditorAction.SEND));
        buttons.add(send);
        JButton save = new JButton(EmailBundle.getString("EMAIL_SAVE"), TangoIcon.get("devices/media-floppy", 22));
        save.addActionListener(e -> close(EditorAction.SAVE));
        buttons.add(save);
        JButton cancel = new JButton(EmailBundle.getString("EMAIL_CANCEL"), OnebitIcon.get("onebit_33", 22));
        cancel.addActionListener(e -> close(EditorAction.CANCEL));
        buttons.add(cancel);
        foot.add(buttons, BorderLayout.EAST);
        add(foot, BorderLayout.SOUTH);
    }

    /**
     * The focus goes to the first empty recipient field, else to the content.
     */
    @Override
    public boolean requestFocusInWindow() {
        // In template mode the to field is hidden, so the focus goes to the content.
        Component c = !template && to.getText().isEmpty() ? to : content;
        return c.requestFocusInWindow();
    }
}
