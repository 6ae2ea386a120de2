/*
 * Defines three fixed e-mail states as shared constants, each carrying a numeric code, a localized
 * name and an icon.
 */
package net.norvoto.ws.email;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.ws.type.IconType;

public class EmailType extends IconType {

	public EmailType(Integer code, String name, Icon icon) {
		super(code, name, icon);
	}

	/**
	 * Codes 1 to 3 must match get, which maps a stored code back to its constant, or to null for
	 * any other code.
	 */
	public static final EmailType DRAFT_TYPE = new EmailType(1, EmailBundle.getString("EMAIL_DRAFT"), Email.getDraftIcon(22));
	public static final EmailType SENT_TYPE = new EmailType(2, EmailBundle.getString("EMAIL_SENT"), Email.getSentIcon(22));
	public static final EmailType UNSENT_TYPE = new EmailType(3, EmailBundle.getString("EMAIL_UNSENT"), Email.getErrorIcon(22));
	
	public static final List<EmailType> ALL_TYPES = Arrays.asList(
		DRAFT_TYPE,
		SENT_TYPE,
		UNSENT_TYPE
	);

	public static EmailType get(Integer i) {
		if (i == null) return null;
		if (i == 1) return DRAFT_TYPE;
		if (i == 2) return SENT_TYPE;
		if (i == 3) return UNSENT_TYPE;
		return null;
	}

	/**
	 * Matches by identity, so any other instance gets the generic e-mail icon.
	 */
	public ImageIcon getIcon(int size) {
		if (this == DRAFT_TYPE) return Email.getDraftIcon(size);
		if (this == SENT_TYPE) return Email.getSentIcon(size);
		if (this == UNSENT_TYPE) return Email.getErrorIcon(size);
		return Email.getIcon(size);
	}


}
