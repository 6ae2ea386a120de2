/*
 * Holds an email template: the sender and reply-to address sets, the subject, the content and the
 * template object it belongs to, handled by the entity handlers named in its annotations. It meets
 * EmailInterface by storing only those fields. Recipients, type, transfer date and contacts are
 * accepted and dropped, and read back as null or 0. Static helpers split and check comma-separated
 * address strings, and templates are ordered by subject.
 */
package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.commons.EmailValidator;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;

/**
 * Email Template.
 */
@UserEntity( handler=EmailTemplateUserEntityHandler.class )
@Entity( tableName=EmailTemplate.TABLE_NAME, handler=EmailTemplateEntityHandler.class )
public class EmailTemplate extends AbstractDatabaseObject<EmailInterface> implements EmailInterface,Comparable<EmailTemplate> {

    public static final String TABLE_NAME = "EMAIL_TEMPLATE";
    
    public static final int SENDER_LENGTH = 1024;
    public static final int SUBJECT_LENGTH = 256;
    public static final int CONTENT_LENGTH = 32672;
    
    public EmailTemplateObjectInterface object;
    public EmailAddressSet sender;
    public EmailAddressSet replyTo;
    public String subject;
    public String content;
    
    public EmailTemplate() {
        super( TABLE_NAME );
    }
    
    public static ImageIcon getIcon( int size ) {
        return( TangoIcon.get( "apps/internet-mail", size ) );
    }
    
    public static ImageIcon getTemplateIcon( int size ) {
        return( TangoIcon.get( "mimetypes/mail-template", size ) );
    }
    
    public static ImageIcon getDraftIcon( int size ) {
        return( TangoIcon.get( "apps/internet-mail", size ) );
    }
    
    public static ImageIcon getSentIcon( int size ) {
        return( TangoIcon.get( "mimetypes/mail-sent", size ) );
    }
    
    @Override
    public void set( EmailInterface x ) {
        if ( !( x instanceof Email ) ) id = x.getId();
        setSender( x.getSender() );
        setReplyTo( x.getReplyTo() );
        setSubject( x.getSubject() );
        setContent( x.getContent() );
        setObject( x.getObject() );
    }

    public EmailTemplateObjectInterface getObject() {
        return object;
    }

    public void setObject( EmailTemplateObjectInterface object ) {
        this.object = object;
    }

    public EmailAddressSet getReplyTo() {
        return replyTo;
    }

    public void setReplyTo( EmailAddressSet replyTo ) {
        this.replyTo = replyTo;
    }

    /**
     * Templates hold no recipients. The recipient, copy and blind-copy setters ignore their
     * argument, and the getters return null.
     */
    public EmailAddressSet getTo() {
        return null;
    }

    public void setTo( EmailAddressSet to ) {
    }

    public EmailAddressSet getCopy() {
        return null;
    }

    public void setCopy( EmailAddressSet copy ) {
    }

    public EmailAddressSet getBlindCopy() {
        return null;
    }

    public void setBlindCopy( EmailAddressSet blindCopy ) {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    
    /* ============================ OBJECT DATA FILL ============================ */

    @Override
    public String getObjectName() {
        return( EmailBundle.getString( "EMAIL_EMAIL" ) );
    }

    @Override
    public Icon getObjectIcon( int size ) {
        return( getIcon( size ) );
    }

    @Override
    public void clear() {
        // super.clear runs first, and then the id and every template field are also set to null.
        super.clear();
        id = null;
        object = null;
        sender = null;
        replyTo = null;
        subject = null;
        content = null;
    }

    @Override
    public EmailType getType() {
        return null;
    }

    @Override
    public void setType( EmailType type ) {
    }

    @Override
    public EmailAddressSet getSender() {
        return( sender );
    }

    @Override
    public void setSender( EmailAddressSet sender ) {
        this.sender = sender;
    }

    @Override
    public Date getTransferDate() {
        return null;
    }

    @Override
    public void setTransferDate( Date transferDate ) {
    }
    
    public static List<String> splitAddresses( String addresses ) {
        addresses = StringUtils.removeSpaces( addresses );
        List<String> list = new ArrayList<>();
        if ( addresses != null ) {
            String[] array = addresses.split( "," );
            for ( String a : array ) if ( EmailValidator.isValidEmailAddress( a ) ) list.add( a );
        }
        return( list );
    }
    
    public static boolean validateAddresses( String addresses, boolean tolerateEmpty ) {
        addresses = StringUtils.removeSpaces( addresses );
        if ( addresses == null || addresses.isEmpty() ) return( tolerateEmpty );
        String[] array = addresses.split( "," );
        for ( String a : array ) {
            if ( !EmailValidator.isValidEmailAddress( a ) ) return( false );
        }
        return( true );
    }

    /**
     * A null other sorts below this template, and a null subject sorts below any non-null one; two
     * null subjects compare equal. Otherwise the subjects are compared by the Collator for the
     * default locale, so the order follows the running locale.
     */
    @Override
    public int compareTo( EmailTemplate o ) {
        if ( o == null ) return( 1 );
        if ( o.getSubject() == null ) return( getSubject() == null ? 0 : 1 );
        if ( getSubject() == null ) return( -1 );
        return( Collator.getInstance().compare( getSubject(), o.getSubject() ) );
    }
    
    /**
     * Returns null when no subject is set.
     */
    @Override
    public String toString() {
        return subject;
    }

    @Override
    public String getContacts() {
        return null;
    }

    @Override
    public int getContactCount() {
        return 0;
    }

    @Override
    public void setContactCount( int contactCount ) {
    }

    @Override
    public void setContacts( String contacts ) {
    }
    
}
