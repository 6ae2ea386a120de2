/*
 * Maps rows of the INVOICE table to Invoice objects and back, and offers static queries over those
 * rows. load fills an Invoice from a result row, including its items, a DataTable of extra fields
 * and the online invoice (NAV) status. store sends incoming invoices to storeIncomming and every
 * other type to storeOutgoing; each one updates when the invoice already has an id and inserts
 * otherwise. Inserts zip the archive bytes into a blob, read back the generated key, store child
 * rows under the new id, and afterwards store the DataTable. The static methods build SQL
 * conditions from a RecordConnection, reference numbers or dates, and return lists, counts, sums
 * or the unzipped archive.
 */
package net.norvoto.ws.invoice;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceData;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceState;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.units.PaymentDateType;
import net.norvoto.ws.units.PaymentType;

public class InvoiceEntityHandler extends EntityLogic< Invoice >{
	
	/**
	 * Column list for new outgoing invoices. The binding calls in storeOutgoing carry no index, so
	 * they must follow this column order exactly.
	 */
	private static final String INSERT_STATEMENT =
		"INSERT INTO INVOICE ( UNIQUE_ID,CONNECTED_INVOICE_ID,TYPE,MODIFICATION_INDEX,DEPOSIT,CASH_ACCOUNTING,RANGE_ID,BILINGUAL,FOREIGN_CURRENCY,CURRENCY_CODE,REFERENCE_NUMBER,CUSTOMER_ID,SELLER_ID,BUYER_ID,CUSTOMER_NAME,CUSTOMER_ADDRESS,CUSTOMER_VAT_NUMBER,CONNECTION_ID,CONNECTION_KEY,ARCHIVE,CREATION_TIME,DELIVERY_TIME,DEADLINE,PAYED,PAYED_SUM,PAYMENT_TIME,PAYMENT_TYPE,CANCELLATION_TIME,CANCELLER,NET_SUM,TAX_SUM,ROUNDED_GROSS_SUM,NOTES,NAV_STATE,NAV_TRANSACTION_ID,NAV_TIME,NAV_REQUEST,NAV_RESPONSE,NAV_TECHNICAL,NAV_WARNINGS,NAV_ERRORS,NAV_EXCEPTIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Once an outgoing invoice exists, only its type, modification index, payment, cancellation
	 * and NAV columns change. Amounts, customer data and archive keep their inserted values.
	 */
	private static final String UPDATE_STATEMENT =
		"UPDATE INVOICE SET TYPE=?,MODIFICATION_INDEX=?,PAYED=?,PAYED_SUM=?,PAYMENT_TIME=?,CANCELLATION_TIME=?,CANCELLER=?,NAV_STATE=?,NAV_TRANSACTION_ID=?,NAV_TIME=?,NAV_REQUEST=?,NAV_RESPONSE=?,NAV_TECHNICAL=?,NAV_WARNINGS=?,NAV_ERRORS=?,NAV_EXCEPTIONS=? WHERE INVOICE_ID=?";
	
	/**
	 * Incoming invoices are inserted without the unique id, connected invoice, range, deposit,
	 * cash accounting, connection and cancellation columns, so those columns take whatever the
	 * table supplies.
	 */
	private static final String INSERT_INCOMMING_STATEMENT =
		"INSERT INTO INVOICE ( TYPE,MODIFICATION_INDEX,BILINGUAL,FOREIGN_CURRENCY,CURRENCY_CODE,REFERENCE_NUMBER,CUSTOMER_ID,BUYER_ID,SELLER_ID,CUSTOMER_NAME,CUSTOMER_ADDRESS,CUSTOMER_VAT_NUMBER,ARCHIVE,CREATION_TIME,DEADLINE,DELIVERY_TIME,PAYED,PAYED_SUM,PAYMENT_TIME,PAYMENT_TYPE,NET_SUM,TAX_SUM,ROUNDED_GROSS_SUM,NOTES,NAV_STATE,NAV_TRANSACTION_ID,NAV_TIME,NAV_REQUEST,NAV_RESPONSE,NAV_TECHNICAL,NAV_WARNINGS,NAV_ERRORS,NAV_EXCEPTIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Rewrites almost every incoming-invoice column except ARCHIVE, because incoming invoices stay
	 * editable. storeIncomming re-stores their items after this runs.
	 */
	private static final String UPDATE_INCOMMING_STATEMENT =
		"UPDATE INVOICE SET TYPE=?,MODIFICATION_INDEX=?,BILINGUAL=?,FOREIGN_CURRENCY=?,CURRENCY_CODE=?,REFERENCE_NUMBER=?,CUSTOMER_ID=?,BUYER_ID=?,SELLER_ID=?,CUSTOMER_NAME=?,CUSTOMER_ADDRESS=?,CUSTOMER_VAT_NUMBER=?,CREATION_TIME=?,DEADLINE=?,DELIVERY_TIME=?,PAYED=?,PAYED_SUM=?,PAYMENT_TIME=?,PAYMENT_TYPE=?,NET_SUM=?,TAX_SUM=?,ROUNDED_GROSS_SUM=?,NOTES=?,NAV_STATE=?,NAV_TRANSACTION_ID=?,NAV_TIME=?,NAV_REQUEST=?,NAV_RESPONSE=?,NAV_TECHNICAL=?,NAV_WARNINGS=?,NAV_ERRORS=?,NAV_EXCEPTIONS=? WHERE INVOICE_ID=?";
		
	/**
	 * Fills x from the current row of r. The id is read first because the item list is loaded by
	 * it. Range and blocks are cleared and the archive is left null, so archive bytes must be
	 * fetched with getArchiveForInvoice. The NAV message columns each hold several messages joined
	 * by ONLINE_INVOICE_MESSAGES_SEPARATOR and are split back into lists, the inverse of the
	 * concat done when storing.
	 */
	@Override
	public void load( final ResultSet r, final Invoice x ) throws Exception {
		x.id						= (Integer)r.getObject( "INVOICE_ID" );
		x.uniqueId					= r.getString( "UNIQUE_ID" );
		x.connectedInvoiceId		= (Integer)r.getObject( "CONNECTED_INVOICE_ID" );
		x.type						= InvoiceType.valueOf( (Integer)r.getObject( "TYPE" ) );
		x.modificationIndex			= (Integer)r.getObject( "MODIFICATION_INDEX" );
		// A NULL modification index is read as 1: a row with NULL gives 1, and a row with 3 stays
		// 3.
		x.modificationIndex			= ( x.modificationIndex == null ) ? 1 : x.modificationIndex;
		x.sellerId					= (Integer)r.getObject( "SELLER_ID" );
		x.buyerId					= (Integer)r.getObject( "BUYER_ID" );
		x.customerName				= r.getString( "CUSTOMER_NAME" );
		x.customerAddress			= r.getString( "CUSTOMER_ADDRESS" );
		x.customerVatNumber			= r.getString( "CUSTOMER_VAT_NUMBER" );
		// The range object is dropped here; only its id is kept from the row.
		x.setRange					( null );
		x.rangeId					= (Integer)r.getObject( "RANGE_ID" );
		// getBoolean returns false for SQL NULL, so unset flag columns read as false.
		x.bilingual					= r.getBoolean( "BILINGUAL" );
		x.foreign					= r.getBoolean( "FOREIGN_CURRENCY" );
		x.currencyCode				= r.getString( "CURRENCY_CODE" );
		x.deposit					= r.getBoolean( "DEPOSIT" );
		x.cashAccounting			= r.getBoolean( "CASH_ACCOUNTING" );
		x.connection				= RecordConnection.load( r );
		x.referenceNumber			= (String)r.getObject( "REFERENCE_NUMBER" );
		x.customerId				= (Integer)r.getObject( "CUSTOMER_ID" );
		
		x.archive					= null;
		
		x.deliverTime				= (Date)r.getObject( "DELIVERY_TIME" );
		x.deadline					= (Date)r.getObject( "DEADLINE" );
		x.invoiceDate				= (Date)r.getObject( "CREATION_TIME" );
		x.paid						= r.getBoolean( "PAYED" );
		x.paidSum					= r.getBigDecimal( "PAYED_SUM" );
		x.paymentTime				= (Date)r.getObject( "PAYMENT_TIME" );
		x.paymentType				= PaymentType.valueOf( r.getString( "PAYMENT_TYPE" ) );
		
		x.cancellationTime			= r.getTimestamp( "CANCELLATION_TIME" );
		// The canceller is resolved to a User only when authentication is enabled; otherwise
		// x.canceller keeps its previous value.
		if( DatabaseConfiguration.isAuthenticationEnabled() )
			x.canceller				= Database.getInstance().getUserHandler().getUser( (Integer)r.getObject( "CANCELLER" ) );
		
		x.setBlocks					(null);
		x.items						= InvoiceItem.loadList( x.id );
		x.netSum					= r.getBigDecimal( "NET_SUM" );
		x.taxSum					= r.getBigDecimal( "TAX_SUM" );
		x.roundedGrossSum			= r.getBigDecimal( "ROUNDED_GROSS_SUM" );
		x.notes						= r.getString( "NOTES" );
		
		// Extra invoice fields live in a DataTable keyed by the invoice id and are read from the
		// same row.
		x.data						= new DataTable( "INVOICE" );
		x.data.setRecordId			( x.id );
		x.data.load					( r );
		
		OnlineInvoiceData data		= new OnlineInvoiceData();
		// getInt returns 0 for a NULL state column, and that 0 is what valueOf receives.
		data.state					= OnlineInvoiceState.valueOf( r.getInt( "NAV_STATE" ) );
		data.transactionId			= (String)r.getObject( "NAV_TRANSACTION_ID" );
		data.registration			= r.getTimestamp( "NAV_TIME" );
		data.request				= (String)r.getObject( "NAV_REQUEST" );
		data.response				= (String)r.getObject( "NAV_RESPONSE" );
		
		data.technicalMessages		= StringUtils.split( (String)r.getObject( "NAV_TECHNICAL" ), Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR );
		data.warningMessages		= StringUtils.split( (String)r.getObject( "NAV_WARNINGS" ), Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR );
		data.errorMessages			= StringUtils.split( (String)r.getObject( "NAV_ERRORS" ), Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR );
		data.exceptions				= StringUtils.split( (String)r.getObject( "NAV_EXCEPTIONS" ), Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR );
		
		x.onlineInvoice				= data;
		// The base load runs last, after every invoice field has been set.
		super.load					(r, x);
	}
	
	/**
	 * Incoming invoices use their own column set and stay editable after insert; all other types
	 * go through the outgoing path.
	 */
	@Override
	public boolean store( final Invoice x ) {
		if( x.type == InvoiceType.INCOMMING_INVOICE )
			return storeIncomming( x );
		else
			return storeOutgoing( x );
	}
		
	/**
	 * Updates the payment, cancellation and NAV columns when x.id is set. Otherwise it inserts the
	 * full invoice together with its items and blocks. In both cases the DataTable is then stored
	 * under the id. It returns false only when the archive is too large; the result of
	 * updateWithRetry does not affect the return value.
	 */
	private boolean storeOutgoing( Invoice x ){
		if( x.id != null ){
			Database.getInstance().updateWithRetry(
				"Update invoice.", () -> {
					PreparedStatement p = Database.getInstance().prepareStatement( UPDATE_STATEMENT );
					try{
						PreparedStatementExtension pse = new PreparedStatementExtension( p );
						// The extension's setInt takes an Integer, so a missing type binds as SQL
						// NULL.
						pse.setInt			( ( x.type == null ) ? null : x.type.getId() );
						pse.setInt			( x.modificationIndex );
						pse.setShort		( ( short ) ( x.paid ? 1 : 0 ) );
						pse.setBigDecimal	( x.paidSum );
						pse.setDate			( x.paymentTime );
						// A cancelled or cancellation-type invoice with no cancellation time gets
						// the current time. Other types write whatever cancellationTime holds,
						// including null. x itself is not changed.
						pse.setDate			( ( x.cancellationTime == null && ( x.type == InvoiceType.CANCELLED_NORMAL || x.type == InvoiceType.CANCELLED_CORRECTION || x.type == InvoiceType.CANCELLATION ) ) ? new Date() : x.cancellationTime );
						if( DatabaseConfiguration.isAuthenticationEnabled() ){
							final User u = Database.getInstance().getUserHandler().getUser();
							// With authentication on, a cancelled-type invoice without a canceller
							// is credited to the logged-in user (null if none). Otherwise the
							// existing canceller's id or null is written. Example: type
							// CANCELLATION with canceller null and current user id 7 writes 7.
							pse.setInt		( ( x.canceller == null && ( x.type == InvoiceType.CANCELLED_NORMAL || x.type == InvoiceType.CANCELLED_CORRECTION || x.type == InvoiceType.CANCELLATION ) ) ? ( ( u == null ) ? null : u.getId() ) : ( ( x.canceller == null ) ? null : x.canceller.getId() ) );
						}else
							pse.setInt		( null );
						pse.setInt			( x.onlineInvoice.state.id );
						pse.setString		( x.onlineInvoice.transactionId, false );
						pse.setDate			( x.onlineInvoice.registration );
						// Request and response texts are cut to their column lengths before
						// binding.
						pse.setString		( StringUtils.maximizeString( x.onlineInvoice.request, Invoice.ONLINE_INVOICE_REQUEST_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( x.onlineInvoice.response, Invoice.ONLINE_INVOICE_RESPONSE_LENGTH, true ), false );
						// Each message list is joined with the separator and then cut to the
						// column length, so messages beyond the limit are lost.
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.technicalMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.warningMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.errorMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.exceptions ), Invoice.ONLINE_INVOICE_EXCEPTIONS_LENGTH, true ), false );
						pse.setInt			( x.id );
						p.executeUpdate();
					}finally{
						if( p != null )
							p.close();
					}
					return true;
				}
			);
		}else{
			// The size check runs before any database work, so an oversized archive leaves no row
			// behind.
			if( !isArchiveSizeOk( x ) )
				return false;
			
			Database.getInstance().updateWithRetry(
				"Insert invoice.", () -> {
					// The archive is stored zipped, and a null or empty byte array is stored as a
					// NULL blob. The stream closes when the insert attempt ends.
					try( ByteArrayInputStream archiveInputStream = ( ( x.archive == null ) || ( x.archive.length == 0 ) ) ? null : ( new ByteArrayInputStream( ZipUtils.zipByteArray( x.archive ) ) ) ){
						final PreparedStatement p = Database.getInstance().prepareStatement( INSERT_STATEMENT, Statement.RETURN_GENERATED_KEYS );
						try{
							final PreparedStatementExtension pse = new PreparedStatementExtension( p );
							// A fresh unique id is generated on each insert attempt and written
							// back into x.
							pse.setString		( x.uniqueId = InvoiceUtils.createUniqueId(), false );
							pse.setInt			( x.connectedInvoiceId );
							pse.setInt			( ( x.type == null ) ? null : x.type.getId() );
							pse.setInt			( x.modificationIndex );
							pse.setShort		( ( short ) ( x.deposit ? 1 : 0 ) );
							pse.setShort		( ( short ) ( x.cashAccounting ? 1 : 0 ) );
							pse.setInt			( ( x.getRange() == null ) ? null : x.getRange().getId() );
							pse.setShort		( ( short ) ( x.bilingual ? 1 : 0 ) );
							pse.setShort		( ( short ) ( x.foreign ? 1 : 0 ) );
							// The currency code column is always filled from Format's standard
							// suffix, not from x.currencyCode.
							pse.setString		( Format.getStandardCurrencySuffix(), false );
							pse.setString		( x.referenceNumber, false );
							pse.setInt			( x.customerId );
							pse.setInt			( x.sellerId );
							pse.setInt			( x.buyerId );
							pse.setString		( x.customerName, false );
							pse.setString		( x.customerAddress, false );
							pse.setString		( x.customerVatNumber, false );
							pse.setInt			( x.connection == null ? null : x.connection.getId() );
							pse.setString		( x.connection == null ? null : x.connection.getKey(), false );
							pse.setBlob			( archiveInputStream );
							pse.setDate			( x.invoiceDate );
							pse.setDate			( x.deliverTime );
							pse.setDate			( x.deadline );
							pse.setShort		( ( short ) ( x.paid ? 1 : 0 ) );
							pse.setBigDecimal	( x.paidSum );
							// When no payment time is set and the payment type is date-based, the
							// current time is used and also written back into x.paymentTime.
							pse.setDate			( ( x.paymentTime == null && x.paymentType.getPaymentTimeType() == PaymentDateType.DATE ) ? ( x.paymentTime = new Date() ) : ( x.paymentTime ) );
							pse.setString		( StringUtils.maximizeString( x.paymentType.getTypeName(), Invoice.PAYMENT_TYPE_LENGTH, true ), false );
							pse.setDate			( ( x.cancellationTime == null && ( x.type == InvoiceType.CANCELLED_NORMAL || x.type == InvoiceType.CANCELLED_CORRECTION || x.type == InvoiceType.CANCELLATION ) ) ? new Date() : x.cancellationTime );
							if( DatabaseConfiguration.isAuthenticationEnabled() ){
								final User u = Database.getInstance().getUserHandler().getUser();
								pse.setInt		( ( x.canceller == null && ( x.type == InvoiceType.CANCELLED_NORMAL || x.type == InvoiceType.CANCELLED_CORRECTION || x.type == InvoiceType.CANCELLATION ) ) ? ( ( u == null ) ? null : u.getId() ) : ( ( x.canceller == null ) ? null : x.canceller.getId() ) );
							}else
								pse.setInt		( null );
							pse.setBigDecimal	( x.netSum );
							pse.setBigDecimal	( x.taxSum );
							// The rounded gross sum is recalculated just before binding, so the
							// stored value matches the current amounts.
							x.calcRoundedSum();
							pse.setBigDecimal	( x.roundedGrossSum );
							pse.setString		( StringUtils.maximizeString( x.notes, Invoice.NOTES_LENGTH, true ), false );
							pse.setInt			( x.onlineInvoice.state.getId() );
							pse.setString		( x.onlineInvoice.transactionId, false );
							pse.setDate			( x.onlineInvoice.registration );
							pse.setString		( StringUtils.maximizeString( x.onlineInvoice.request, Invoice.ONLINE_INVOICE_REQUEST_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( x.onlineInvoice.response, Invoice.ONLINE_INVOICE_RESPONSE_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.technicalMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.warningMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.errorMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.exceptions ), Invoice.ONLINE_INVOICE_EXCEPTIONS_LENGTH, true ), false );
							p.executeUpdate();
							// The generated key becomes the invoice id; if the driver returns no
							// key, x.id stays null and the child rows are skipped.
							if ( x.id == null ) {
								try( final ResultSet keys = p.getGeneratedKeys() ) {
									if ( keys != null && keys.next() )
										x.id = keys.getInt( 1 );
								}
							}
						}finally{
							if( p != null )
								p.close();
						}
						// Children are stored only after the invoice row has an id, since each
						// child needs that id as its foreign key.
						if( x.id != null ){
							if( x.items != null )
								for( InvoiceItem b : x.items ){
									// Clearing the child id makes the entity handler insert it as
									// a new row under this invoice.
									b.setId			( null );
									b.setInvoiceId	( x.id );
									Database.getInstance().getEntityHandler().store( b );
								}
							if( x.getBlocks() != null )
								for( InvoiceBlock b : x.getBlocks() ){
									b.setId			( null );
									b.setInvoiceId	( x.id );
									Database.getInstance().getEntityHandler().store( b );
								}
							// System data is reloaded after the children are written, using the
							// new id.
							loadSystemData( x );
						}
					}
					return true;
				}
			);
		}
		// The DataTable is stored outside the retry block, under the id that was found or created;
		// a missing table is created empty first.
		if( x.id != null ){
			if( x.data == null )
				x.data = new DataTable( "INVOICE" );
			x.data.setRecordId	( x.id );
			x.data.store		();
		}
		return true;
	}
	/**
	 * A null archive passes. An archive longer than MAX_ARCHIVE_SIZE shows an error dialog and
	 * fails; one exactly at the limit passes.
	 */
	private boolean isArchiveSizeOk( Invoice x ){
		if( x.archive == null )
			return true;
		if( x.archive.length > InvoiceDataStructure.MAX_ARCHIVE_SIZE ){
			Io.showErrorMessage( InvoiceBundle.getString("INVOICE_CREATE_INVOICE"), InvoiceBundle.getString("INVOICE_TOO_LARGE_ARCHIVE") );
			return false;
		}
		return true;
	}
	/**
	 * Same update-or-insert split as storeOutgoing, but with the incoming column set. Items are
	 * written after either branch instead of only after an insert, and blocks are not stored.
	 */
	private boolean storeIncomming( Invoice x ){
		if( x.id != null ){
			// Existing items are deleted before the update because every item in x.items is
			// inserted again as a new row further down.
			x.deleteItemsForIncommingInvoice();
			Database.getInstance().updateWithRetry(
				"Update invoice.", () -> {
					PreparedStatement p = Database.getInstance().prepareStatement( UPDATE_INCOMMING_STATEMENT );
					try{
						PreparedStatementExtension pse = new PreparedStatementExtension( p );
						pse.setInt			( ( x.type == null ) ? null : x.type.getId() );
						pse.setInt			( x.modificationIndex );
						pse.setShort		( ( short ) ( x.bilingual ? 1 : 0 ) );
						pse.setShort		( ( short ) ( x.foreign ? 1 : 0 ) );
						pse.setString		( Format.getStandardCurrencySuffix(), false );
						pse.setString		( x.referenceNumber, false );
						pse.setInt			( x.customerId );
						pse.setInt			( x.buyerId );
						pse.setInt			( x.sellerId );
						pse.setString		( x.customerName, false );
						pse.setString		( x.customerAddress, false );
						pse.setString		( x.customerVatNumber, false );
						pse.setDate			( x.invoiceDate );
						pse.setDate			( x.deadline );
						pse.setDate			( x.deliverTime );
						pse.setShort		( ( short ) ( x.paid ? 1 : 0 ) );
						pse.setBigDecimal	( x.paidSum );
						pse.setDate			( x.paymentTime );
						// A missing payment type binds as NULL, unlike the outgoing insert, which
						// dereferences it.
						pse.setString		( ( x.paymentType == null ) ? null : StringUtils.maximizeString( x.paymentType.getTypeName(), Invoice.PAYMENT_TYPE_LENGTH, true ), false );
						pse.setBigDecimal	( x.netSum );
						pse.setBigDecimal	( x.taxSum );
						x.calcRoundedSum();
						pse.setBigDecimal	( x.roundedGrossSum );
						pse.setString		( StringUtils.maximizeString( x.notes, Invoice.NOTES_LENGTH, true ), false );
						pse.setInt			( x.onlineInvoice.state.id );
						pse.setString		( x.onlineInvoice.transactionId, false );
						pse.setDate			( x.onlineInvoice.registration );
						pse.setString		( StringUtils.maximizeString( x.onlineInvoice.request, Invoice.ONLINE_INVOICE_REQUEST_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( x.onlineInvoice.response, Invoice.ONLINE_INVOICE_RESPONSE_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.technicalMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.warningMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.errorMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
						pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.exceptions ), Invoice.ONLINE_INVOICE_EXCEPTIONS_LENGTH, true ), false );
						pse.setInt			( x.id );
						p.executeUpdate();
					}finally{
						if( p != null )
							p.close();
					}
					return true;
				}
			);
		}else{
			if( !isArchiveSizeOk( x ) )
				return false;
			
			Database.getInstance().updateWithRetry(
				"Update invoice.", () -> {
					// The archive is zipped as on the outgoing path; null or empty bytes become a
					// NULL blob.
					try( ByteArrayInputStream archiveInputStream = ( ( x.archive == null ) || ( x.archive.length == 0 ) ) ? null : ( new ByteArrayInputStream( ZipUtils.zipByteArray( x.archive ) ) ) ){
						final PreparedStatement p = Database.getInstance().prepareStatement( INSERT_INCOMMING_STATEMENT, Statement.RETURN_GENERATED_KEYS );
						try{
							final PreparedStatementExtension pse = new PreparedStatementExtension( p );
							pse.setInt			( ( x.type == null ) ? null : x.type.getId() );
							pse.setInt			( x.modificationIndex );
							pse.setShort		( ( short ) ( x.bilingual ? 1 : 0 ) );
							pse.setShort		( ( short ) ( x.foreign ? 1 : 0 ) );
							pse.setString		( Format.getStandardCurrencySuffix(), false );
							pse.setString		( x.referenceNumber, false );
							pse.setInt			( x.customerId );
							pse.setInt			( x.buyerId );
							pse.setInt			( x.sellerId );
							pse.setString		( x.customerName, false );
							pse.setString		( x.customerAddress, false );
							pse.setString		( x.customerVatNumber, false );
							pse.setBlob			( archiveInputStream );
							pse.setDate			( x.invoiceDate );
							pse.setDate			( x.deadline );
							pse.setDate			( x.deliverTime );
							pse.setShort		( ( short ) ( x.paid ? 1 : 0 ) );
							pse.setBigDecimal	( x.paidSum );
							pse.setDate			( x.paymentTime );
							pse.setString		( ( x.paymentType == null ) ? null : StringUtils.maximizeString( x.paymentType.getTypeName(), Invoice.PAYMENT_TYPE_LENGTH, true ), false );
							pse.setBigDecimal	( x.netSum );
							pse.setBigDecimal	( x.taxSum );
							x.calcRoundedSum();
							pse.setBigDecimal	( x.roundedGrossSum );
							pse.setString		( StringUtils.maximizeString( x.notes, Invoice.NOTES_LENGTH, true ), false );
							pse.setInt			( x.onlineInvoice.state.id );
							pse.setString		( x.onlineInvoice.transactionId, false );
							pse.setDate			( x.onlineInvoice.registration );
							pse.setString		( StringUtils.maximizeString( x.onlineInvoice.request, Invoice.ONLINE_INVOICE_REQUEST_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( x.onlineInvoice.response, Invoice.ONLINE_INVOICE_RESPONSE_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.technicalMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.warningMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.errorMessages ), Invoice.ONLINE_INVOICE_MESSAGES_LENGTH, true ), false );
							pse.setString		( StringUtils.maximizeString( StringUtils.concat( Invoice.ONLINE_INVOICE_MESSAGES_SEPARATOR, x.onlineInvoice.exceptions ), Invoice.ONLINE_INVOICE_EXCEPTIONS_LENGTH, true ), false );
							p.executeUpdate();
							// The generated key is read only when x.id is still null, so a retried
							// attempt keeps an id obtained earlier.
							if ( x.id == null ) {
								try( final ResultSet keys = p.getGeneratedKeys() ) {
									if ( keys != null && keys.next() )
										x.id = keys.getInt( 1 );
								}
							}
						}finally{
							if( p != null )
								p.close();
						}
						if( x.id != null )
							loadSystemData( x );
					}
					return true;
				}
			);
		}
		// Items are re-inserted under the id for both new and updated incoming invoices, each with
		// its id cleared first.
		if( x.id != null ){
			if( x.items != null ){
				for( InvoiceItem b : x.items ){
					b.setId			( null );
					b.setInvoiceId	( x.id );
					Database.getInstance().getEntityHandler().store( b );
				}
			}
			if( x.data == null )
				x.data = new DataTable( "INVOICE" );
			x.data.setRecordId	( x.id );
			x.data.store		();
		}
		return true;
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal.
	private static String escapeQuotes( String value ){
		// Doubling quotes keeps a value such as O'Neil inside a single SQL literal, as O''Neil.
		return ( value == null ) ? null : value.replace( "'", "''" );
	}
	
	/**
	 * Returns invoices whose reference number starts with prefix and lies between the two bounds
	 * inclusive, ordered by id. The bounds compare as strings: with prefix "A", first "A1" and
	 * last "A9", the number "A10" is included because "A10" sorts before "A9".
	 */
	public static List< Invoice > loadList( String prefix, String firstReferenceNumber, String lastReferenceNumber ){
		return Database.getInstance().getEntityHandler().loadList( Invoice.class, "REFERENCE_NUMBER LIKE '" + escapeQuotes( prefix ) + "%' AND REFERENCE_NUMBER >= '" + escapeQuotes( firstReferenceNumber ) + "' AND REFERENCE_NUMBER <= '" + escapeQuotes( lastReferenceNumber ) + "' ORDER BY INVOICE_ID" );
	}
	
	public static List< Invoice > loadList( Date start, Date end ){
		// Both bounds are inclusive and are written in Timestamp's text form yyyy-mm-dd
		// hh:mm:ss.fffffffff inside TIMESTAMP().
		return Database.getInstance().getEntityHandler().loadList( Invoice.class, "CREATION_TIME >= TIMESTAMP('" + new Timestamp( start.getTime() ).toString() + "') AND CREATION_TIME <= TIMESTAMP('" + new Timestamp( end.getTime() ).toString() + "') ORDER BY INVOICE_ID" );
	}
	
	/**
	 * Passes a null type array, so the type condition is built from null.
	 */
	public static List< Invoice > loadList( RecordConnection c ){
		return loadList( c, null, (InvoiceType[])null );
	}
	
	public static List< Invoice > loadList( RecordConnection c, InvoiceType... types ){
		return loadList( c, null, types );
	}
	
	/**
	 * Sums net plus tax over the deposit invoices of normal types linked to the connection.
	 */
	public static BigDecimal getInvoicedDeposit( RecordConnection c ){
		final BigDecimal result = Database.getInstance().queryWithRetry(
			"Get invoiced deposit.", () -> {
				try( final Statement st = Database.getInstance().createStatement(); final ResultSet r = st.executeQuery( "SELECT SUM(NET_SUM+TAX_SUM) FROM INVOICE WHERE " + c.getCondition() + " AND DEPOSIT=1 AND " + InvoiceType.getNormalTypeCondition() ) ){
					if( r.next() ){
						final BigDecimal d = r.getBigDecimal( 1 );
						// SUM yields NULL when no rows match, so that case returns zero.
						return ( d == null ) ? BigDecimal.ZERO : d;
					}
				}
				return BigDecimal.ZERO;
			}
		);
		// A null result from queryWithRetry also becomes zero, so callers always get a number.
		return ( result != null ) ? result : BigDecimal.ZERO;
	}
	
	/**
	 * A connection missing its id or key returns an empty list without querying. A null deposit
	 * applies no deposit filter; true or false adds DEPOSIT=1 or DEPOSIT=0.
	 */
	public static List< Invoice > loadList( RecordConnection c, Boolean deposit, InvoiceType... types ){
		if( c == null || c.getId() == null || c.getKey() == null )
			return new ArrayList<>();
		return Database.getInstance().getEntityHandler().loadList( Invoice.class, InvoiceType.getTypeCondition( null, types ) + " AND " + c.getCondition() + ( ( deposit == null ) ? "" : ( " AND DEPOSIT=" + ( deposit ? "1" : "0" ) ) ) );
	}
	
	/**
	 * Marks unpaid normal-type invoices of a complete connection as paid. Only rows whose
	 * PAYMENT_TIME is NULL are touched. Failures are logged and not thrown.
	 */
	public static void setInvoicesPaid( RecordConnection c, Date payDate ){
		if( (c != null) && (c.getId() != null) && (c.getKey() != null) )
			try {
				// Without a date only the PAYED flag is set and PAYMENT_TIME stays NULL, so these
				// rows still match on later calls.
				if( payDate == null )
					Database.getInstance().getQueryExecutor().executeUpdate( "UPDATE INVOICE SET PAYED=1 WHERE " + InvoiceType.getNormalTypeCondition() + " AND PAYMENT_TIME IS NULL AND " + c.getCondition() );
				else
					Database.getInstance().getQueryExecutor().executeUpdate( "UPDATE INVOICE SET PAYMENT_TIME='" + (new Timestamp( payDate.getTime() ) ).toString() + "',PAYED=1 WHERE " + InvoiceType.getNormalTypeCondition() + " AND PAYMENT_TIME IS NULL AND " + c.getCondition() );
			} catch (Exception e) {
				Log.error( "Set invoiced paid.", e );
			}
	}
	
	/**
	 * Returns -1 for a null connection, which callers can tell apart from a real count of 0. The
	 * deposit flag always filters, here as a primitive.
	 */
	public static int getCount( RecordConnection c, boolean deposit, InvoiceType... types ){
		if( c == null )
			return -1;
		return Database.getInstance().getRecordCount( Invoice.TABLE_NAME, "(" + InvoiceType.getTypeCondition( null, types ) + " AND " + ( deposit ? "DEPOSIT=1" : "DEPOSIT=0" ) + " AND " + c.getCondition() + ")" );
	}
	
	/**
	 * Reads the stored archive blob and unzips it, the inverse of the zipping done on insert. It
	 * returns null when the invoice has no id, no row or no blob.
	 */
	public static byte[] getArchiveForInvoice( Invoice invoice ){
		if( invoice.id == null )
			return null;
		return Database.getInstance().queryWithRetry(
			"Load invoice archive.", () -> {
				byte[] bytes = null;
				try( final Statement st = Database.getInstance().createStatement(); final ResultSet r = st.executeQuery( "SELECT ARCHIVE FROM INVOICE WHERE INVOICE_ID =" + invoice.id ) ){
					if( r.next() ){
						final Blob blob = r.getBlob( 1 );
						if( blob == null )
							return null;
						// Blob positions start at 1, and the blob length is cast to int to read
						// the whole blob in one call.
						bytes = ZipUtils.unzipByteArray( blob.getBytes( 1, (int)( blob.length() ) ) );
						return bytes;
					}
				}
				return null;
			}
		);
	}
	
	/**
	 * Returns the reference numbers that match the prefix pattern, with the prefix cut off and
	 * sorted. An optional extra SQL condition is joined with AND.
	 */
	public static List< String > getInvoiceNumbers(String prefix, String condition) throws SQLException {
		final List< String > results = Database.getInstance().queryWithRetry(
			"Get invoice numbers.", () -> {
				final List< String > numbers = new ArrayList<>();
				final int prefixLength = prefix.length();
				try( final PreparedStatement statement = Database.getInstance().prepareStatement( "SELECT REFERENCE_NUMBER FROM INVOICE WHERE TYPE<>6 AND REFERENCE_NUMBER LIKE ?" + ( ( condition == null ) ? "" : ( " AND " + condition ) ) ) ){
					statement.setString( 1, prefix + "%" );
					try( ResultSet r = statement.executeQuery() ){
						// Cutting prefixLength characters leaves the part after the prefix: with
						// prefix "INV-", "INV-0042" becomes "0042".
						while( r.next() )
							numbers.add( r.getString( 1 ).substring( prefixLength ) );
					}
				}
				// The order is text order ignoring case, not numeric: "10" sorts before "9".
				numbers.sort( new InvoiceNumberComparator() );
				return numbers;
			}
		);
		// A null result from the retry wrapper becomes an empty list.
		return ( results != null ) ? results : new ArrayList<>();
	}
	
	/**
	 * Compares invoice numbers as case-insensitive strings, so "a12" and "A12" compare equal.
	 */
	private static class InvoiceNumberComparator implements Comparator< String > {

		@Override
		public int compare( String o1, String o2 ) {
			return o1.compareToIgnoreCase( o2 );
		}
		
	}
	
}
