package net.norvoto.ws.invoice;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;

import net.norvoto.ws.system.Io;

/**
 * Static helper; it cannot be instantiated.
 */
public class YearCloser
{
	private YearCloser()
	{
	}
	
	/**
	 * Automatically close all previous year ranges.
	 * @param ranges List of invoice ranges
	 */
	public static void autoCloseYear( Collection<InvoiceRange> ranges )
	{
		// Get previous year
		String year = String.valueOf( Calendar.getInstance().get( Calendar.YEAR ) - 1 );
		
		// Walk through ranges
		for( InvoiceRange range : ranges )
		{
			// Open ranges whose prefix contains the previous year's digits anywhere are offered
			// for closing. Each range is closed only after the user confirms it.
			if( !range.closed && range.getPrefix().contains( year ) && Io.showQuestionDialog( InvoiceBundle.getString( "INVOICE_CLOSE_RANGE" ), MessageFormat.format( InvoiceBundle.getString( "AUTO_CLOSE_INVOICE_RANGE_QUESTION" ), range.getPrefix() ) ) )
				// Close range
				range.close();
		}
	}
}
