/*
 * Builds and sends one MIME email over SMTP or SMTPS as a Callable task, then reports the outcome
 * in public fields that the caller reads from the returned instance. call runs sendEmailPart. That
 * method configures a JavaMail session from the settings and assembles either a single HTML body
 * or a mixed multipart of HTML plus files from the temp folder. It then sends through a transport
 * and polls until the transport listener sets finished or the time budget runs out. The sending
 * thread and the listener share delivered, error, exception and finished, and whichever sets
 * finished first decides the result.
 */
package net.norvoto.ws.email;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.event.TransportEvent;
import jakarta.mail.event.TransportListener;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.system.Log;

public class EmailPartSender implements Callable<EmailPartSender> {

    /**
     * The value is in milliseconds and serves two purposes: JavaMail's connection and socket
     * timeouts, and the whole wait budget counted from the start of sendEmailPart. For example, a
     * connect that takes 15000 ms leaves only 5000 ms to wait for the delivery notification.
     */
    private static final long TIMEOUT = 20000L;
    
    public final String subject;
    public final InternetAddress[] from;
    public final InternetAddress[] to;
    public final InternetAddress[] replyTo;
    public final InternetAddress[] cc;
    public final InternetAddress[] bcc;
    public final EmailSettings settings;
    public final Set<Attachement> attachements;
    public final File tempFolder;
    public final String content;
    
    public boolean delivered = false;
    public boolean error = false;
    public Exception exception;

    /**
     * The listener writes delivered, error and exception before it writes finished, and finished
     * is volatile. So once the polling loop sees finished as true, it also sees those values.
     */
    public volatile boolean finished = false;
    
    /**
     * The parameters list replyTo before to. The arrays and the set are stored as given, without
     * being copied.
     */
    public EmailPartSender(String subject, InternetAddress[] from, InternetAddress[] replyTo, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, EmailSettings settings, Set<Attachement> attachements, File tempFolder, String content) {
        this.subject = subject;
        this.from = from;
        this.replyTo = replyTo;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.settings = settings;
        this.attachements = attachements;
        this.tempFolder = tempFolder;
        this.content = content;
    }
    /**
     * Never throws: any failure while building or sending is caught, marked as not delivered with
     * error=true, stored in exception and logged. The same instance is returned, so a Future
     * result carries the status.
     */
    @Override
    
    public EmailPartSender call() {

        try {sendEmailPart(); } 
        catch (Exception ex) { finished = true; delivered = false; error = true; exception = ex; Log.error("Email part sender error.", ex); }
        return this;
    }

    private void sendEmailPart() throws MessagingException, FileNotFoundException, IOException {
        
        long start = System.currentTimeMillis();
        // The prefix chooses the property namespace so that it matches the transport name, "smtps"
        // or "smtp", requested below. Properties under the other prefix would not be read by that
        // transport.
        String protocol = settings.isSSL() ? "mail.smtps" : "mail.smtp";
        // System properties are passed as defaults, so JVM-wide mail settings still apply to every
        // key not set here.
        Properties props = new Properties(System.getProperties());
        props.put(protocol + ".starttls.enable", String.valueOf(settings.isStartTLSEnabled()));
        props.put(protocol + ".host", settings.getHost());
        props.put(protocol + ".user", settings.getName());
        props.put(protocol + ".password", new String(settings.getPassword()));
        props.put(protocol + ".port", String.valueOf(settings.getPort()));
        props.put(protocol + ".auth", String.valueOf(settings.isAuthenticationEnabled()));
        props.put(protocol + ".ssl.protocols", "TLSv1.2");
        props.setProperty(protocol + ".connectionpooltimeout", String.valueOf(TIMEOUT));
        props.setProperty(protocol + ".connectiontimeout", String.valueOf(TIMEOUT));
        props.setProperty(protocol + ".timeout", String.valueOf(TIMEOUT));
        // A new session is created on each send, and its authenticator returns the same name and
        // password that connect uses below.
        Session session = Session.getInstance(props, new PasswordAuthenticator(settings.getName(), new String(settings.getPassword())));

        MimeMessage message = new MimeMessage(session);
        
        // Messages do not always have a sent-date associated with them. Let's specify a date.
        message.setSentDate(new Date());
        // Only the first from address is used. When the array is empty, the sender comes from the
        // settings instead.
        if(from.length > 0) message.setFrom(from[0]);
        else message.setFrom(settings.getFrom());
        
        message.setReplyTo(replyTo);
        // A null recipient array is skipped, so that header is left unset.
        if(to != null) message.setRecipients(Message.RecipientType.TO, to);
        if(cc != null) message.setRecipients(Message.RecipientType.CC, cc);
        if(bcc != null) message.setRecipients(Message.RecipientType.BCC, bcc);
        message.setSubject(subject, "UTF-8");

        // Without attachments, the message is a single HTML part and no multipart is built.
        if(attachements == null || attachements.isEmpty()) 
            message.setText(content, "UTF-8", "html"); 
        else {

            // Create a multipart message
            Multipart multipart = new MimeMultipart("mixed");

            // Set text message part
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(content, "UTF-8", "text/html");      
            // This replaces the content just given to setText with the same string, typed
            // explicitly as text/html with a UTF-8 charset. The next line pins the transfer
            // encoding to 8bit.
            messageBodyPart.setContent(content, "text/html; charset=UTF-8");
            messageBodyPart.setHeader("Content-Transfer-Encoding", "8bit");
            // After the HTML body, each attachment is looked up in the temp folder as
            // fileName.extension. For example, file "invoice" with extension "pdf" is read from
            // tempFolder/invoice.pdf.
            multipart.addBodyPart(messageBodyPart);

            // Part two is attachments
            for(Attachement a : attachements)
                addAttachment(multipart, tempFolder + "/" + a.getFileName() + "." + a.getExtension());

            // Set the complete message parts
            message.setContent(multipart);
        }

        // The listener is registered before connect so no event is missed; the transport is closed
        // when the block ends, after the notification came, as closing ends its event queue.
        try(Transport transport = session.getTransport(settings.isSSL() ? "smtps" : "smtp")) {
            transport.addTransportListener(new SendingListener());
            transport.connect(settings.getHost(), settings.getPort(), settings.getName(), new String(settings.getPassword()));
            // getAllRecipients includes the To, Cc and Bcc addresses set above. The delivery
            // result arrives later as a listener event, which is why the wait loop follows.
            transport.sendMessage(message, message.getAllRecipients());
            // Wait for the delivery notification, at most TIMEOUT milliseconds
            while(!finished && System.currentTimeMillis()-start<TIMEOUT) { try { Thread.sleep(100); } catch (InterruptedException ex) { break; } }
        }
        // Reached with finished still false when no notification came within the budget or the
        // sleep was interrupted. That case counts as a failure with no exception attached.
        if(!finished) { finished=true; delivered=false; error=true; exception=null; }
    }
            

    /**
     * Hands the session the fixed name and password each time it asks for credentials.
     */
    private class PasswordAuthenticator extends Authenticator {
        
        private final String userName;
        private final String password;
        
        public PasswordAuthenticator(String userName, String password) { this.userName = userName; this.password = password; }
        @Override
        protected PasswordAuthentication getPasswordAuthentication() { return new PasswordAuthentication(userName, password); }
    }

    /**
     * Maps transport events to the outcome fields. Partial delivery counts as success, and only
     * the first event, or the timeout path, sets the result.
     */
    private class SendingListener implements TransportListener {

        /**
         * Invoked when a message has successfully been delivered.
         */        
        @Override
        public void messageDelivered(TransportEvent e) { 
            // If finished is already true, the result is kept, including a failure the timeout
            // path recorded before this event arrived.
            if(finished) return;
            delivered=true; error=false; exception=null; finished=true; 
        }
        /**
         * Invoked when a message has not been delivered.
         */
        @Override
        public void messageNotDelivered(TransportEvent te) {
            if(finished) return;
            delivered=false; error=true; exception=null; finished=true; 
        }
        /**
         * Invoked when some, but not all of the recipients addressed by a message has an error.
         */
        @Override
        public void messagePartiallyDelivered(TransportEvent te) {
            if(finished) return;
            // Delivery to at least some recipients counts as delivered, with no error.
            delivered=true; error=false; exception=null; finished=true; 
        }
    }

    /**
     * A file that cannot be attached is logged and skipped, so the email is still sent without it
     * instead of the whole send failing.
     */
    private void addAttachment(Multipart multipart, String filename) {
        
        try {
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.attachFile(filename);
        multipart.addBodyPart(messageBodyPart);
        } catch (Exception ex) { Log.error("Attache file to e-mail: " + filename, ex); }
    }
}
