/*
 * Extends the template with what a concrete message needs: its type, sending time, To, Cc and Bcc
 * address sets, and a contact list with its count. The annotations name the handlers that store it
 * and its per-user data. set copies every value from any EmailInterface, and clear resets them
 * all. Both delegate first to the template for the inherited fields.
 */
package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import java.util.Date;

import javax.swing.ImageIcon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;

/**
 * E-mail: a template with recipients, a type (draft, sent, unsent) and a sending time.
 */
@UserEntity( handler=EmailUserEntityHandler.class )
@Entity( tableName=Email.TABLE_NAME, handler=EmailEntityHandler.class )
public class Email extends EmailTemplate {

    public static final String TABLE_NAME = "EMAIL";

    public EmailType type;
    public Date transferDate;
    /**
     * Held apart from contacts; nothing here derives one from the other, so whoever sets one keeps
     * the two consistent.
     */
    public int contactCount;
    public String contacts;
    public EmailAddressSet to;
    public EmailAddressSet copy;
    public EmailAddressSet blindCopy;

    public Email() {
        // Overrides the inherited table name so an instance maps to the EMAIL table.
        tableName = TABLE_NAME;
    }

    /**
     * size is the icon size handed to TangoIcon.get, e.g. 22 for a 22-pixel icon.
     */
    public static ImageIcon getErrorIcon( int size ) {
        return( TangoIcon.get( "status/mail-unsent", size ) );
    }

    /**
     * Copies every value. An e-mail made from a template is a new record, so it takes no id from
     * the template.
     */
    @Override
    public void set( EmailInterface x ) {
        super.set( x );
        // A source that is itself an Email keeps whatever id super.set gave, so copying one Email
        // into another copies its identity too.
        if ( !( x instanceof Email ) && x instanceof EmailTemplate ) id = null;
        // Each value goes through this class's setters, which store the reference the source
        // returns as it is.
        setType( x.getType() );
        setTransferDate( x.getTransferDate() );
        setTo( x.getTo() );
        setCopy( x.getCopy() );
        setBlindCopy( x.getBlindCopy() );
        setContacts( x.getContacts() );
        setContactCount( x.getContactCount() );
    }

    @Override
    public void clear() {
        super.clear();
        // Leaves the object as a fresh Email: no type, no date, no recipients and a count of 0.
        type = null;
        transferDate = null;
        contactCount = 0;
        contacts = null;
        to = null;
        copy = null;
        blindCopy = null;
    }

    @Override
    public EmailType getType() {
        return type;
    }

    @Override
    public void setType( EmailType type ) {
        this.type = type;
    }

    @Override
    public Date getTransferDate() {
        return transferDate;
    }

    @Override
    public void setTransferDate( Date transferDate ) {
        this.transferDate = transferDate;
    }

    @Override
    public EmailAddressSet getTo() {
        return to;
    }

    @Override
    public void setTo( EmailAddressSet to ) {
        this.to = to;
    }

    @Override
    public EmailAddressSet getCopy() {
        return copy;
    }

    @Override
    public void setCopy( EmailAddressSet copy ) {
        this.copy = copy;
    }

    @Override
    public EmailAddressSet getBlindCopy() {
        return blindCopy;
    }

    @Override
    public void setBlindCopy( EmailAddressSet blindCopy ) {
        this.blindCopy = blindCopy;
    }

    @Override
    public String getContacts() {
        return contacts;
    }

    @Override
    public void setContacts( String contacts ) {
        this.contacts = contacts;
    }

    @Override
    public int getContactCount() {
        return contactCount;
    }

    @Override
    public void setContactCount( int contactCount ) {
        this.contactCount = contactCount;
    }
}
