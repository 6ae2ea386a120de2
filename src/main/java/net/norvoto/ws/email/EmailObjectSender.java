/*
 * Saves a database object to a file in a temporary directory and mails it as an attachment, either
 * by opening an editable e-mail or by sending a chosen template. The two shorter overloads derive
 * the default record from the object and delegate to the full method. Any exception is logged and
 * reported to the user as an error message.
 */
package net.norvoto.ws.email;

import java.io.File;
import java.util.Arrays;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.file.FileSaverInterface;
import net.norvoto.ws.print.HTMLPage;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

public class EmailObjectSender
{
	public static void sendFileWithDefaultBody(DatabaseObjectInterface mainObject,
			EmailTemplate template, EmailAddressSet addressSet)
	{
		sendFileWithDefaultBody(mainObject, template, addressSet, null,
				mainObject == null ? null : new RecordConnection(mainObject));
	}






	public static void sendFileWithDefaultBody(DatabaseObjectInterface mainObject,
			EmailTemplate template, EmailAddressSet addressSet, HTMLPage htmlPage)
	{
		sendFileWithDefaultBody(mainObject, template, addressSet, htmlPage,
				mainObject == null ? null : new RecordConnection(mainObject));
	}






	/**
	 * Prefers the object's own file export and falls back to the HTML page. When neither yields a
	 * file, no e-mail is created.
	 */
	public static void sendFileWithDefaultBody(Object mainObject, EmailTemplate template,
		EmailAddressSet addressSet, HTMLPage htmlPage, RecordConnection defaultRecord)
	{
		try (var tempDir = new TempDir("saveemailfile"))
		{
			// An object that is not a DatabaseObjectInterface fails this cast; the exception is
			// caught below and reported as an error.
			var dbo = (DatabaseObjectInterface)mainObject;
			File file = null;

			if (mainObject instanceof FileSaverInterface)
			{
				file = ((FileSaverInterface)mainObject).saveAsFileInDir(tempDir);
			}
			else if (htmlPage != null)
			{
				file = htmlPage.saveAsFileInDir(dbo, tempDir);
			}

			if (file != null)
			{
				var templateObject = EmailTemplateObjects.getTemplateObjects().getForObjectClass(mainObject.getClass());
				String subject;

				if (mainObject instanceof EmailDataInterface)
				{
					var data = (EmailDataInterface)mainObject;
					subject = data.getEmailSubject();
				}
				else
				{
					// Without its own subject, an object named Order with id 42 gets the subject
					// "Order (42)".
					subject = dbo.getObjectName() + " (" + dbo.getId() + ")";
				}

				// With no template, or a template whose id is below 1, the user gets an editable
				// e-mail with the file attached and a short body naming it.
				if (template == null || template.id < 1)
				{
					var params = new CreateEmailParameters();
					params.object = templateObject;
					params.addresses = addressSet;
					params.subject = subject;
					params.content = EmailBundle.getString("EMAIL_ATTACHED_RECORD") + ": " + file.getName();
					params.contentEditable = true;
					params.attachements = Arrays.asList(file.getPath());
					params.defaultRecord = defaultRecord;
					Database.getInstance().getUserEntityHandler().create(Email.class, new Object[]{params});
				}
				else
				{
					var email = new Email();
					email.set(template);
					// A stored template is sent directly with the file attached, passing false for
					// the flag that the menu factory fills with hasMoreElements.
					EmailLogic.send(email, template, addressSet, Arrays.asList(file.getPath()), defaultRecord,
						false);
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Send HTML record via e-mail.", ex);
			Io.showErrorMessage(EmailBundle.getString("EMAIL_SEND_RECORD_VIA_EMAIL"),
					EmailBundle.getString("EMAIL_ERROR_BY_CREATING"));
		}
	}
}
