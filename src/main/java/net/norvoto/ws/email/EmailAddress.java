package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.system.Log;

/**
 * One e-mail address with the name of its owner. It may be bound to the record it was found in,
 * whose data then fills the template fields of the e-mail sent to it. Stored addresses form the
 * address book (EMAIL_ADDRESS table).
 */
@Entity( tableName=EmailAddress.TABLE_NAME, handler=EmailAddressEntityHandler.class )
public class EmailAddress extends AbstractDatabaseObject<EmailAddress> {

    public static final String TABLE_NAME = "EMAIL_ADDRESS";

    public String address;
    public String name;
    /**
     * Record the address belongs to; it is not stored.
     */
    public RecordConnection record;

    public EmailAddress() {
        super( TABLE_NAME );
    }

    /**
     * @param address one address, with or without a name, e.g. "John Smith &lt;john@example.com&gt;"
     * @throws AddressException the text is not a complete address
     */
    public EmailAddress( String address ) throws AddressException {
        this( new InternetAddress( address, true ) );
    }

    EmailAddress( InternetAddress address ) throws AddressException {
        this();
        address.validate();
        this.address = address.getAddress();
        this.name = address.getPersonal();
    }

    public static ImageIcon getIcon( int size ) {
        return( TangoIcon.get( "apps/system-users", size ) );
    }

    public InternetAddress getInternetAddress() {
        InternetAddress a = new InternetAddress();
        a.setAddress( address );
        try {
            a.setPersonal( name, "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
            Log.error( "Set e-mail address name.", e );
        }
        return( a );
    }

    @Override
    public String getObjectName() {
        return( EmailBundle.getString( "EMAIL_ADDRESS" ) );
    }

    @Override
    public Icon getObjectIcon( int size ) {
        return( getIcon( size ) );
    }

    @Override
    public void clear() {
        super.clear();
        address = null;
        name = null;
        record = null;
    }

    /**
     * Addresses are equal when they are the same, ignoring case, and belong to the same record.
     * The hash code uses only the address, so binding an address to a record keeps it findable.
     */
    @Override
    public boolean equals( Object o ) {
        if ( !( o instanceof EmailAddress ) ) return( false );
        EmailAddress a = (EmailAddress) o;
        return( address != null && address.equalsIgnoreCase( a.address ) && Objects.equals( record, a.record ) );
    }

    @Override
    public int hashCode() {
        return( address == null ? 0 : address.toLowerCase( Locale.ROOT ).hashCode() );
    }

    /**
     * The address as it is written in a header, e.g. "John Smith &lt;john@example.com&gt;".
     */
    @Override
    public String toString() {
        return( getInternetAddress().toUnicodeString() );
    }
}
