/*
 * Dialog panel that lists e-mail addresses in an editable EmailAddressTable, with a title and a
 * message line. The table holds its objects in memory rather than reading them from the database.
 * It is filled either from the address set given before initialize or from text parsed by setText.
 */
package net.norvoto.ws.email;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

public class EmailErrorListDialog extends DialogPanel implements Initializer
{
    private static final ResourceBundle bundle = EmailBundle.getResource();
    private EmailAddressSet addresses;
    private JLabel message;
    private EmailAddressTable table;
    private JLabel title;
    
    public EmailErrorListDialog()
    {
        super();
        // initComponents creates the table, so the table settings below must follow it.
        initComponents();
        table.setKey("email.address.list.editor");
        table.setDatabaseSource(false);
        table.setStoreObjects(true);
        table.setPageBarBlocked(true);
        table.setSearchingEnabed(false);
    } 

    /**
     * Must be called before initialize, which reads this set and fails if it is null.
     */
    public void setEmailAddressSet(EmailAddressSet emailAddressSet)
    {
        this.addresses = emailAddressSet;
    }

    public EmailAddressSet getEmailAddressSet()
    {
        return addresses;
    } 

    public void setText(String text)
    {
        // Replaces the table contents with the addresses that EmailFinder extracts from the text.
        table.setObjects(EmailFinder.findAddresses(text));
    }

    @Override
    public void initialize()
    {
        table.initialize();
        // The table receives the result of newEmailAddressSetWithNoRecordIds, not the stored set
        // itself.
        table.setObjects(this.addresses.newEmailAddressSetWithNoRecordIds());
        table.refill();
    }
    
    @Override
    public void deinitialize()
    {
        table.deinitialize();
    }

    @Override
    public String getTitle()
    {
        return EmailBundle.getString("EMAIL_SEND_EMAIL");
    }

    @Override
    public Icon getLogo()
    {
        return EmailAddress.getIcon(32);
    }

    public void setMessage(String message)
    {
        this.message.setText(message);
    }

    
    /**
     * The title is placed in row 1 and the table in row 2. Only the table has weights, so it takes
     * all extra space when the panel is resized.
     */
    private void initComponents()
    {
        table = new EmailAddressTable();
        message = new JLabel();
        title = new JLabel();
        setMinimumSize(new Dimension(700, 400));
        setPreferredSize(new Dimension(700, 400));
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        add(table, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(message, gridBagConstraints);
        title.setText(bundle.getString("UNSENT_TITLE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title, gridBagConstraints);
    }
}
