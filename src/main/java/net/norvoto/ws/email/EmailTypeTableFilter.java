/*
 * A table filter that offers exactly the e-mail states, copied into a List<IconType> because a
 * List<EmailType> is not one.
 */
package net.norvoto.ws.email;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;

public class EmailTypeTableFilter extends IconTypeTableFilter {

	private static final long serialVersionUID = -1086734622054414168L;

	public EmailTypeTableFilter() {
		List<IconType> list = new ArrayList<>();
		list.addAll(EmailType.ALL_TYPES);
		setTypes(list);
	}

}
