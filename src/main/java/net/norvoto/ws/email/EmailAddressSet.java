package net.norvoto.ws.email;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.norvoto.ws.database.structure.RecordConnection;

/**
 * Ordered set of e-mail addresses. Its text form is the comma separated list of the addresses,
 * which the text constructor reads back.
 */
public class EmailAddressSet extends LinkedHashSet<EmailAddress> {

    public EmailAddressSet() {
    }

    /**
     * @param addresses comma separated addresses, with or without names; null gives an empty set
     * @throws AddressException an entry is not a complete address
     */
    public EmailAddressSet( String addresses ) throws AddressException {
        if ( addresses != null ) {
            for ( InternetAddress a : InternetAddress.parse( addresses ) ) add( new EmailAddress( a ) );
        }
    }

    public InternetAddress[] getInternetAddressArray() {
        return( stream().map( EmailAddress::getInternetAddress ).toArray( InternetAddress[]::new ) );
    }

    /**
     * The addresses bound to a record, grouped by that record.
     */
    public Map<RecordConnection, InternetAddress[]> getInternetAddressMap() {
        Map<RecordConnection, List<InternetAddress>> lists = new LinkedHashMap<>();
        for ( EmailAddress a : this ) {
            if ( a.record != null ) lists.computeIfAbsent( a.record, r -> new ArrayList<>() ).add( a.getInternetAddress() );
        }
        Map<RecordConnection, InternetAddress[]> map = new LinkedHashMap<>();
        lists.forEach( ( r, l ) -> map.put( r, l.toArray( new InternetAddress[0] ) ) );
        return( map );
    }

    public EmailAddressSet getAddressSetWithRecord() {
        return( filter( true ) );
    }

    public EmailAddressSet getAddressSetWithNoRecord() {
        return( filter( false ) );
    }

    private EmailAddressSet filter( boolean withRecord ) {
        EmailAddressSet set = new EmailAddressSet();
        for ( EmailAddress a : this ) if ( ( a.record != null ) == withRecord ) set.add( a );
        return( set );
    }

    /**
     * A copy whose addresses belong to no record.
     */
    public EmailAddressSet newEmailAddressSetWithNoRecordIds() {
        EmailAddressSet set = new EmailAddressSet();
        set.addWithRecordAndName( this, null, null );
        return( set );
    }

    /**
     * Adds copies of the addresses bound to the record.
     */
    public void addWithRecord( EmailAddressSet addresses, RecordConnection record ) {
        addWithRecordAndName( addresses, record, null );
    }

    /**
     * Adds copies of the addresses bound to the record and, when the name is given, named after
     * it.
     */
    public void addWithRecordAndName( EmailAddressSet addresses, RecordConnection record, String name ) {
        for ( EmailAddress a : addresses ) {
            EmailAddress x = new EmailAddress();
            x.address = a.address;
            x.name = name == null ? a.name : name;
            x.record = record;
            add( x );
        }
    }

    /**
     * Adds the addresses of a message part as they are; null adds nothing.
     */
    public void addAll( InternetAddress[] addresses ) {
        if ( addresses == null ) return;
        for ( InternetAddress a : addresses ) {
            EmailAddress x = new EmailAddress();
            x.address = a.getAddress();
            x.name = a.getPersonal();
            add( x );
        }
    }

    /**
     * Removes the addresses found in the collection, given as addresses or as plain address texts
     * (compared ignoring case), e.g. the blocked addresses of the settings.
     */
    @Override
    public boolean removeAll( Collection<?> c ) {
        return( removeIf( a -> c.contains( a ) || c.stream().anyMatch( o -> o instanceof String && ( (String) o ).equalsIgnoreCase( a.address ) ) ) );
    }

    @Override
    public String toString() {
        return( stream().map( EmailAddress::toString ).collect( Collectors.joining( ", " ) ) );
    }
}
