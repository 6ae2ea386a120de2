/*
 * Drives a client for an online invoice web service. Each request method builds a request object
 * through OnlineInvoiceRequestFactory, marshals it to XML, posts it over HTTPS to a URL from
 * OnlineInvoiceUrls, formats and unmarshals the reply, and checks its result block. Any exception
 * in a request method goes through handleException, which logs it and rethrows it as one of four
 * exception types, decoding the service's error body when the HTTP call itself fails.
 * manageInvoice chains three calls on one instance: a token exchange, the management request
 * carrying the decoded token, then a transaction status query. The last request, response,
 * transaction ID and error lists stay in fields read through getters, and the request methods are
 * synchronized so these fields and the request counter change under one lock.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import icon.tango.TangoIcon;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.swing.ImageIcon;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.XmlUtils;
import net.norvoto.commons.network.HttpServiceException;
import net.norvoto.commons.network.HttpsService;
import net.norvoto.ws.nav.NavBundle;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.ConnectionErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.OnlineInvoiceException;
import net.norvoto.ws.nav.onlineinvoice.exception.ServerErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.SettingsErrorException;
import net.norvoto.ws.nav.onlineinvoice.structure.ManageInvoiceToken;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceConfig;
import net.norvoto.ws.nav.onlineinvoice.structure.Software;
import net.norvoto.ws.nav.onlineinvoice.structure.TechnicalUser;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BasicResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BusinessResultCodeType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.FunctionCodeType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.GeneralErrorResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.GeneralErrorResponseType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.GeneralExceptionResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceData;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDataResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceNumberQueryType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceStatusType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ProcessingResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryInvoiceDataRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryInvoiceDataResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTransactionStatusRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTransactionStatusResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TokenExchangeRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TokenExchangeResponse;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

import org.xml.sax.SAXException;

public class OnlineInvoiceLogic
{
  /**
   * Set once in the constructor and checked by checkSettings before any request can be built; each
   * request factory call receives it together with software.
   */
  private final TechnicalUser  user;
  private final Software       software;
  /**
   * One handler shared by every marshal call in this class; see Validator for how it reacts to
   * schema events.
   */
  private final Validator      validator = new Validator();
  /**
   * Per-instance counter fed to createUniqueRequestId; it starts at 0 and only grows, so
   * successive requests from one instance pass different sequence numbers.
   */
  private int                  requestNumber;

  /**
   * Last-call state: request and response are cleared at the start of each request method and
   * filled as it proceeds, so after a failure they show how far the call got; manageRequest is
   * only set by manageInvoice.
   */
  private String               request;
  private String               manageRequest;
  private String               response;
  /**
   * Filled only by the check methods and handleException and never cleared at the start of a call,
   * so after a successful call they may still hold lists from an earlier one.
   */
  private String[]             technicalErrors;
  private String[]             businessErrors;
  private String[]             businessWarnings;
  /**
   * Cleared and later set by manageInvoice, and set by queryTransactionStatus from its argument.
   */
  private String               transactionId;

  /**
   * Static icon lookup at the given size; it needs no instance or settings.
   */
  public static ImageIcon getIcon(int size)
  {
    return TangoIcon.get("apps/system-software-update", size);
  }

  /**
   * Creates an online invoice logic instance.
   *
   * @param user technical user's (machine user's) data
   * @param software software data
   *
   * @throws SettingsErrorException
   * @throws ClientErrorException
   */
  public OnlineInvoiceLogic(TechnicalUser user, Software software) throws SettingsErrorException, ClientErrorException
  {
    this.user = user;
    this.software = software;
    requestNumber = 0;
    // Validates both data sets right away, so construction fails with a settings or client error
    // instead of yielding an instance that cannot build requests; the first failing check wins.
    checkSettings();
  }

  /**
   * Sends the given invoice management request and queries its transaction status.
   *
   * @param invoice invoice to manage
   * @param operationType operation type
   *
   * @return invoice status
   *
   * @throws ConnectionErrorException
   * @throws ClientErrorException
   * @throws SettingsErrorException
   * @throws ServerErrorException
   */
   public synchronized InvoiceStatusType manageInvoice(InvoiceData invoice, ManageInvoiceOperationType operationType) throws ConnectionErrorException, ClientErrorException, SettingsErrorException, ServerErrorException
   {
    try
    {
      // Clearing all four fields first means the getters never report leftovers from an earlier
      // call if this one fails early.
      request = null;
      response = null;
      transactionId = null;
      manageRequest = null;

      // Create Exchange key-based management token.
      TokenExchangeResponse tokenExchangeResponse = tokenExchange();
      // Token lifetime in milliseconds, computed as validity end minus validity start; a token
      // valid from 12:00:00 to 12:05:00 gives 300000.
      long validationPeriod = tokenExchangeResponse.getTokenValidityTo().toGregorianCalendar().getTime().getTime() - tokenExchangeResponse.getTokenValidityFrom().toGregorianCalendar().getTime().getTime();
      byte[] encodedToken = tokenExchangeResponse.getEncodedExchangeToken();
      // The exchange token arrives encoded and is decoded with the user's exchange key; if this
      // throws BadPaddingException, handleException turns it into a settings error.
      String decodedExchangeToken = OnlineInvoiceUtils.decodeExchangeToken(encodedToken, user.exchangeKey);
      ManageInvoiceToken token = new ManageInvoiceToken(decodedExchangeToken, validationPeriod);

      // Create request.
      String invoiceXml = XmlUtils.marshal(invoice, true, "UTF-8", validator, new URL[] {
        InvoiceData.class.getResource("common.xsd"),
        InvoiceData.class.getResource("invoiceBase.xsd"),
        InvoiceData.class.getResource("invoiceData.xsd")
      });
      // The invoice was just marshalled against the three invoice schemas stored next to
      // InvoiceData, and that XML is embedded in the manage request below; it is printed only in
      // test or debug mode.
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(invoiceXml);
      }
      // Takes a fresh request ID after the token exchange already took one, so the two requests
      // carry consecutive sequence numbers from the counter.
      ManageInvoiceRequest manageInvoiceRequest = OnlineInvoiceRequestFactory.createManageCreationRequest(user, software, nextRequestId(), token, invoiceXml, operationType);
      HttpsService manageInvoice = new HttpsService(OnlineInvoiceUrls.createManageInvoiceUrl(), "text/xml", "UTF-8", 30000);

      // Store and display (optionally) request.
      manageRequest = request = XmlUtils.marshal(manageInvoiceRequest, true, "UTF-8", validator, new URL[0]);
      // manageRequest keeps this XML because the status query below overwrites request, so after
      // return getRequest shows the status query and getManageRequest the management call.
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(request);
      }

      // Send request and format response.
      response = manageInvoice.request(request);
      // Formatting replaces the raw reply, so the stored, printed and parsed text are the same
      // indented XML.
      response = XmlUtils.formatXml(response);

      // Display, validate and store response.
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(response);
      }
      // A non-OK result throws inside checkBasicResults, before transactionId is set.
      ManageInvoiceResponse queryResponse = (ManageInvoiceResponse) XmlUtils.unmarshal(response, ManageInvoiceResponse.class);
      checkBasicResults(queryResponse.getResult(), "Manage invoice");
      // Stored before the status query, so getTransactionId still reports it if that query fails.
      transactionId = queryResponse.getTransactionId();

      // The nested call takes the same lock again, since Java monitors are reentrant, and
      // overwrites request and response; it throws if the processing result carries technical or
      // business errors.
      ProcessingResultType statusResponse = queryTransactionStatus(transactionId);
      InvoiceStatusType invoiceStatus = statusResponse.getInvoiceStatus();

      return invoiceStatus;
    } catch (Exception ex)
    {
      handleException("Manage invoice", ex);
    }

    // Reached only when handleException returns without throwing, which happens when an HTTP error
    // body decodes to an OK result with no validation messages; the other request methods end the
    // same way.
    return null;
  }

  /**
   * Performs a token exchange.
   *
   * @return token exchange response
   *
   * @throws OnlineInvoiceException
   */
  public synchronized TokenExchangeResponse tokenExchange() throws OnlineInvoiceException
  {
    try
    {
      // Unlike manageInvoice it does not clear transactionId or manageRequest; inside
      // manageInvoice they are already cleared, and a standalone call leaves their earlier values.
      request = null;
      response = null;

      // Create request.
      TokenExchangeRequest tokenRequest = OnlineInvoiceRequestFactory.createTokenExchangeRequest(user, software, nextRequestId());
      HttpsService tokenExchange = new HttpsService(OnlineInvoiceUrls.createTokenExchangeUrl(), "text/xml", "UTF-8", 30000);

      // Store and display (optionally) request.
      request = XmlUtils.marshal(tokenRequest, true, "UTF-8", validator, new URL[0]);
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(request);
      }

      // Send request and format response.
      response = tokenExchange.request(request);
      response = XmlUtils.formatXml(response);

      // Validate and store response.
      TokenExchangeResponse queryResponse = (TokenExchangeResponse) XmlUtils.unmarshal(response, TokenExchangeResponse.class);
      // Unlike the request, the response is not printed here; a non-OK result throws before the
      // token response is handed back.
      checkBasicResults(queryResponse.getResult(), "Token exchange");

      return queryResponse;
    } catch (Exception ex)
    {
      handleException("Token exchange", ex);
    }

    return null;
  }

  /**
   * Queries transaction status.
   *
   * @param transactionId transactionId
   *
   * @return query response's processing result
   *
   * @throws OnlineInvoiceException
   */
  public synchronized ProcessingResultType queryTransactionStatus(String transactionId) throws OnlineInvoiceException
  {
    try
    {
      // The argument is stored first, so getTransactionId reports the ID being queried even if the
      // request fails.
      this.transactionId = transactionId;
      request = null;
      response = null;

      // Create request.
      QueryTransactionStatusRequest invoiceDataRequest = OnlineInvoiceRequestFactory.createTransactionStatusRequest(user, software, nextRequestId(), transactionId);
      HttpsService manageInvoice = new HttpsService(OnlineInvoiceUrls.createQueryInvoiceStatusUrl(), "text/xml", "UTF-8", 30000);

      // Store and display (optionally) request.
      request = XmlUtils.marshal(invoiceDataRequest, true, "UTF-8", validator, new URL[0]);
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(request);
      }

      // Send request and format response.
      response = manageInvoice.request(request);
      response = XmlUtils.formatXml(response);

      // Display, validate and store response.
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(response);
      }
      QueryTransactionStatusResponse queryResponse = (QueryTransactionStatusResponse) XmlUtils.unmarshal(response, QueryTransactionStatusResponse.class);
      checkBasicResults(queryResponse.getResult(), "Query invoice status");

      // Parse invoice status result list (processing result list).
      List<ProcessingResultType> processingResults = queryResponse.getProcessingResults().getProcessingResult();
      // An empty list is a client error with the full formatted response appended to its details;
      // thrown inside the try, it is logged by handleException and rethrown unchanged.
      if (processingResults.isEmpty())
      {
        throw new ClientErrorException("Query invoice status", NavBundle.getString("SYSTEM_ERROR"), "Invoice status result list is empty; " + response);
      }
      // Only the first processing result is checked and returned; any further entries are ignored.
      ProcessingResultType result = processingResults.iterator().next();
      // Overwrites technicalErrors, businessErrors and businessWarnings from this result, so
      // warnings stay readable after a successful return.
      checkValidationResults(result, "Query invoice status");

      return result;
    } catch (Exception ex)
    {
      handleException("Query invoice status", ex);
    }

    return null;
  }

  /**
   * Queries an existing invoice's data result.
   *
   * @param query invoice query parameters
   *
   * @return invoice data result
   *
   * @throws OnlineInvoiceException
   */
  public synchronized InvoiceDataResultType queryInvoiceResult(InvoiceNumberQueryType query) throws OnlineInvoiceException
  {
    try
    {
      // The round trip happens in queryInvoiceData; exceptions it already mapped pass through
      // handleException again here, are logged a second time under this operation name and
      // rethrown as the same type.
      QueryInvoiceDataResponse queryResponse = queryInvoiceData(query);

      return queryResponse.getInvoiceDataResult();
    } catch (Exception ex)
    {
      handleException("Query invoice result for invoice", ex);
    }

    return null;
  }

  /**
   * Queries an exising invoice.
   *
   * @param query invoice query parameters
   *
   * @return invoice data result
   *
   * @throws OnlineInvoiceException
   */
  public synchronized InvoiceData queryInvoice(InvoiceNumberQueryType query) throws OnlineInvoiceException
  {
    try
    {
      QueryInvoiceDataResponse queryResponse = queryInvoiceData(query);
      InvoiceDataResultType queryResult = queryResponse.getInvoiceDataResult();
      // The invoice payload comes back as bytes, read as UTF-8 text and then unmarshalled into an
      // InvoiceData object.
      String invoiceXml = new String(queryResult.getInvoiceData(), "UTF-8");
      InvoiceData invoice = (InvoiceData) XmlUtils.unmarshal(invoiceXml, InvoiceData.class);

      return invoice;
    } catch (Exception ex)
    {
      handleException("Query invoice data for invoice", ex);
    }

    return null;
  }

  /**
   * Queries an exising invoice's data.
   *
   * @param query invoice query parameters
   *
   * @return query invoice data response
   *
   * @throws OnlineInvoiceException
   */
  public synchronized QueryInvoiceDataResponse queryInvoiceData(InvoiceNumberQueryType query) throws OnlineInvoiceException
  {
    try
    {
      request = null;
      response = null;

      // Create request.
      QueryInvoiceDataRequest invoiceDataRequest = OnlineInvoiceRequestFactory.createInvoiceQueryRequest(user, software, nextRequestId(), query);
      HttpsService manageInvoice = new HttpsService(OnlineInvoiceUrls.createQueryInvoiceDataUrl(), "text/xml", "UTF-8", 30000);

      // Store request.
      request = XmlUtils.marshal(invoiceDataRequest, true, "UTF-8", validator, new URL[0]);

      // Send request and format response.
      response = manageInvoice.request(request);
      // Neither the request nor the response is printed by this method, even in test or debug
      // mode.
      response = XmlUtils.formatXml(response);

      // Validate and unmarshal response.
      QueryInvoiceDataResponse queryResponse = (QueryInvoiceDataResponse) XmlUtils.unmarshal(response, QueryInvoiceDataResponse.class);
      // Only the basic result is checked; the invoice payload is left for queryInvoice or
      // queryInvoiceResult to read.
      checkBasicResults(queryResponse.getResult(), "Query invoice data for invoice");

      return queryResponse;
    } catch (Exception ex)
    {
      handleException("Query invoice data for invoice", ex);
    }

    return null;
  }

  /**
   * Queries the given taxpayer's data.
   *
   * @param taxNumber taxpayer's tax number
   *
   * @return query taxpayer response
   *
   * @throws OnlineInvoiceException
   */
  public synchronized QueryTaxpayerResponse queryTaxpayer(String taxNumber) throws OnlineInvoiceException
  {
    try
    {
      request = null;
      response = null;

      // Create request.
      QueryTaxpayerRequest taxpayerRequest = OnlineInvoiceRequestFactory.createQueryTaxpayerRequest(user, software, nextRequestId(), taxNumber);
      HttpsService queryTaxpayer = new HttpsService(OnlineInvoiceUrls.createQueryTaxpayerUrl(), "text/xml", "UTF-8", 30000);

      // Store and display (optionally) request.
      request = XmlUtils.marshal(taxpayerRequest, true, "UTF-8", validator, new URL[0]);
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(request);
      }

      // Send request and format response.
      response = queryTaxpayer.request(request);
      response = XmlUtils.formatXml(response);

      // Validate and unmarshal response.
      QueryTaxpayerResponse queryResponse = (QueryTaxpayerResponse) XmlUtils.unmarshal(response, QueryTaxpayerResponse.class);
      // A non-OK result throws before the response object is returned.
      checkBasicResults(queryResponse.getResult(), "Query taxpayer");

      return queryResponse;
    } catch (Exception ex)
    {
      handleException("Query taxpayer", ex);
    }

    return null;
  }

  /**
   * Queries the taxpayer data of the given tax number.
   *
   * @param taxNumber taxpayer's tax number
   *
   * @return query taxpayer response
   *
   * @throws OnlineInvoiceException
   */
  public synchronized QueryTaxpayerResponse queryTaxNumber(String taxNumber) throws OnlineInvoiceException
  {
    try
    {
      // Builds the same taxpayer request through the same factory and URL as queryTaxpayer and
      // reports failures under the same operation name, so the two calls behave alike.
      request = null;
      response = null;

      // Create request.
      QueryTaxpayerRequest taxpayerRequest = OnlineInvoiceRequestFactory.createQueryTaxpayerRequest(user, software, nextRequestId(), taxNumber);
      HttpsService queryTaxpayer = new HttpsService(OnlineInvoiceUrls.createQueryTaxpayerUrl(), "text/xml", "UTF-8", 30000);

      // Store and display (optionally) request.
      request = XmlUtils.marshal(taxpayerRequest, true, "UTF-8", validator, new URL[0]);
      if (OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug())
      {
        System.out.println(request);
      }

      // Send request and format response.
      response = queryTaxpayer.request(request);
      response = XmlUtils.formatXml(response);

      // Validate and unmarshal response.
      QueryTaxpayerResponse queryResponse = (QueryTaxpayerResponse) XmlUtils.unmarshal(response, QueryTaxpayerResponse.class);
      checkBasicResults(queryResponse.getResult(), "Query taxpayer");

      return queryResponse;
    } catch (Exception ex)
    {
      handleException("Query taxpayer", ex);
    }

    return null;
  }

  /**
   * Checks user and software data.
   * 
   * @throws SettingsErrorException
   * @throws ClientErrorException
   */
  private void checkSettings() throws SettingsErrorException, ClientErrorException
  {
    // User data is checked before software data, so when both are invalid only the user problem is
    // reported.
    checkUserData();
    checkSoftwareData();
  }

  /**
   * Checks technical user (machine user) data.
   *
   * @throws SettingsErrorException
   * @throws ClientErrorException
   */
  private void checkUserData() throws SettingsErrorException, ClientErrorException
  {
    // Each check stores an English description in response and passes the same text as exception
    // details; a missing user is a client error, while missing credentials below are settings
    // errors.
    if (user == null)
    {
      response = "Null technical user data.";
      throw new ClientErrorException( "Online invoice logic construction", 
      "Üres technikai felhasználói adatok.", response);
    }

    if (StringUtils.isNullOrEmpty(user.login))
    {
      response = "Empty technical user login name.";
      throw new SettingsErrorException( "Online invoice logic construction", 
        "A technikai felhasználó neve üres.", response);
    }

    // The password is an array, so emptiness is checked by null and length rather than through
    // StringUtils.
    if (user.password == null || user.password.length == 0)
    {
      response = "Empty technical user login password.";
      throw new SettingsErrorException( "Online invoice logic construction",
      "A technikai felhasználó jelszava üres.", response);
    }

    // Tax numbers shorter than 8 characters are rejected and longer ones pass: '1234567' fails,
    // while '12345678' and '123456789' pass. Unlike the credential checks this raises a client
    // error.
    if ((StringUtils.isNullOrEmpty(user.taxNumber) || user.taxNumber.length() < 8))
    {
      response = "Wrong technical user tax number: " + user.taxNumber;
      throw new ClientErrorException( "Online invoice logic construction", 
      "A technikai felhasználó adószáma hibás.", response);
    }

    if (StringUtils.isNullOrEmpty(user.signingKey))
    {
      response = "Empty technical user signing key: " + user.signingKey;
      throw new SettingsErrorException( "Online invoice logic construction", 
        "A technikai felhasználó aláírókulcsa üres.", response);
    }

    if (StringUtils.isNullOrEmpty(user.exchangeKey))
    {
      response = "Empty technical user exchange key: " + user.exchangeKey;
      throw new SettingsErrorException( "Online invoice logic construction", 
        "A technikai felhasználó cserekulcsa üres.", response);
    }
  }

  /**
   * Checks software data validity.
   *
   * @throws ClientErrorException
   */
  private void checkSoftwareData() throws ClientErrorException
  {
    if (software == null)
    {
      response = "Null software data.";
      throw new ClientErrorException( "Online invoice logic construction", 
        "Üres szoftveradatok.", response);
    }

    // The software ID must be exactly 18 characters; 17 or 19 both fail, as do null and empty.
    if (StringUtils.isNullOrEmpty(software.softwareId) || software.softwareId.length() != 18)
    {
      response = "Wrong software id: " + software.softwareId;
      throw new ClientErrorException( "Online invoice logic construction", 
        "Hibás szoftverazonosító.", response);
    }

    // The developer tax number is optional: null or empty passes, but a present value must be
    // exactly 8 characters.
    if ((!StringUtils.isNullOrEmpty(software.softwareDevTaxnumber)) && software.softwareDevTaxnumber.length() != 8)
    {
      response = "Wrong software developer tax number: " + software.softwareDevTaxnumber;
      throw new ClientErrorException( "Online invoice logic construction", 
        "A fejlesztő adószáma hibás.", response);
    }
  }

  /**
   * Handles the given exception for the different online invoice operations.
   * 
   * @param operation operation
   * @param exception exception
   * 
   * @throws ConnectionErrorException
   * @throws ClientErrorException
   * @throws SettingsErrorException
   * @throws ServerErrorException
   */
  private void handleException(String operation, Exception exception) throws ConnectionErrorException, ClientErrorException, SettingsErrorException, ServerErrorException
  {
    // Logs the operation, the message and the cause's message, one level deep, before mapping the
    // exception.
    Log.error(operation + " failed (" + exception.getMessage() + ")");

    if (exception.getCause() != null)
    {
      Log.error("Cause: " + exception.getCause().getMessage());
    }

    // The four service exception types are rethrown unchanged, so exceptions already mapped by a
    // nested call keep their type; branch order matters because an object matching an earlier test
    // never reaches a later one.
    if (exception instanceof ClientErrorException)
    {
      throw (ClientErrorException) exception;
    } else if (exception instanceof ConnectionErrorException)
    {
      throw (ConnectionErrorException) exception;
    } else if (exception instanceof ServerErrorException)
    {
      throw (ServerErrorException) exception;
    } else if (exception instanceof SettingsErrorException)
    {
      throw (SettingsErrorException) exception;
    } else if (exception instanceof BadPaddingException)
    {
      // Records a fixed business message before throwing, so getBusinessErrors explains the
      // failure; the original exception stays attached as cause.
      businessErrors = new String[] { "Érvénytelen XML-cserekulcs." };
      throw new SettingsErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), exception.getMessage(), exception);
    } else if (exception instanceof IOException)
    {
      // Remaining I/O failures count as connection errors, while interruption and XML parsing
      // failures below become client errors.
      throw new ConnectionErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), exception.getMessage(), exception);
    } else if (exception instanceof InterruptedException)
    {
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), exception.getMessage(), exception);
    } else if (exception instanceof SAXException)
    {
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), exception.getMessage(), exception);
    } else if (exception instanceof HttpServiceException)
    {
      // HTTP failures are decoded from their response body; this branch can return without
      // throwing, as described where the request methods return null.
      handleServiceException(operation, (HttpServiceException) exception);
    } else
    {
      // Any other type, such as a JAXB marshalling failure or a runtime exception, becomes a
      // client error with the original as cause.
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), exception.getMessage(), exception);
    }
  }

  /**
   * Handles service (HTTP) exceptions.
   * 
   * @param operation operation
   * @param serviceException service exception
   * 
   * @throws ClientErrorException
   * @throws SettingsErrorException
   * @throws ServerErrorException
   */
  private void handleServiceException(String operation, HttpServiceException serviceException) throws ClientErrorException, SettingsErrorException, ServerErrorException
  {
    try
    {
      // 504 (Gateway Timeout) is reported as a server error.
      if (serviceException.code == 504)
      {
        throw new ServerErrorException(operation, String.valueOf(serviceException.code), "Gateway timeout.");
      }
      
      // checkBasicResults and checkValidationResults throw service exception types, which the
      // JAXBException and ClassCastException catches do not intercept, so those leave this method
      // unchanged.
      try
      {
        // Try the error response first, then fall back to the exception response.
        GeneralErrorResponse errorResponse = (GeneralErrorResponse) XmlUtils.unmarshal(serviceException.response, GeneralErrorResponse.class);
        // response is replaced only after unmarshalling succeeded, so getResponse then shows the
        // service's error body.
        response = serviceException.response;
        checkBasicResults(errorResponse.getResult(), operation);
        // If the result is OK and no validation messages exist, nothing throws and the method
        // returns normally.
        checkValidationResults(errorResponse, operation);
      } catch (JAXBException|ClassCastException e)
      {
        GeneralExceptionResponse errorResponse = (GeneralExceptionResponse) XmlUtils.unmarshal(serviceException.response, GeneralExceptionResponse.class);
        response = serviceException.response;
        // The exception response is itself passed as the basic result, so only its function code,
        // error code and message are examined.
        checkBasicResults(errorResponse, operation);
      }
    }
    catch (JAXBException|ClassCastException ex2)
    {
      // When neither form can be unmarshalled, the decoding error becomes a client error with the
      // original as cause.
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), ex2.getMessage(), ex2);
    }
  }

  /**
   * Checks basic response results.
   * 
   * @param result result
   * @param operation operation
   * 
   * @throws ClientErrorException
   * @throws SettingsErrorException
   * @throws ServerErrorException
   */
  private void checkBasicResults(BasicResultType result, String operation) throws ClientErrorException, SettingsErrorException, ServerErrorException
  {
    // An OK function code returns at once and leaves the error fields untouched.
    if (result.getFuncCode() == FunctionCodeType.OK)
    {
      return;
    }

    Log.error(operation + " failed (" + result.getErrorCode() + ", " + result.getMessage() + ")");

    // The error code selects the exception type: request-format and query-parameter codes give
    // client errors and set technicalErrors; signature, token, credential and registration codes
    // give settings errors and set businessErrors; availability codes give server errors. For
    // example, MAINTENANCE_MODE yields a ServerErrorException carrying the service's message.
    switch (result.getErrorCode())
    {
      case "INVALID_REQUEST":
      case "INVALID_PASSWORD_HASH_CRYPTO":
      case "INVALID_REQUEST_SIGNATURE_HASH_CRYPTO":
      case "INVALID_REQUEST_VERSION":
      case "INVALID_HEADER_VERSION":
      case "REQUEST_ID_NOT_UNIQUE":
      case "INDEX_NOT_SEQUENTIAL":
      case "REQUEST_VERSION_NOT_ALLOWED":
      case "BAD_QUERY_PARAM_OVERLAP":
      case "BAD_QUERY_PARAM_RANGE_EXCEEDED":
      case "BAD_QUERY_PARAM_EQ_NOT_STANDALONE":
      case "BAD_QUERY_PARAM_OPERATOR_COLLISION":
      case "BAD_QUERY_PARAM_SUPPLIER_NOT_EXPECTED":
      case "BAD_QUERY_PARAM_SUPPLIER_EXPECTED":
      case "OPERATION_FAILED":
        // Client errors.
        technicalErrors = new String[] { result.getMessage() };
        throw new ClientErrorException(operation, result.getMessage(), result.getErrorCode(), null);

      case "INVALID_REQUEST_SIGNATURE":
        // Need correct invoice signing key.
        businessErrors = new String[] { "Érvénytelen XML aláírókulcs." };
        // Here businessErrors holds a fixed local message, while the exception carries the
        // service's own message and error code.
        throw new SettingsErrorException(operation, result.getMessage(), result.getErrorCode(), null);
      case "INVALID_EXCHANGE_TOKEN":
        // Need correct invoice exchange key.
        businessErrors = new String[] { "Érvénytelen XML cserekulcs." };
        throw new SettingsErrorException(operation, result.getMessage(), result.getErrorCode(), null);
      case "INVALID_SECURITY_USER":
        // Wrong credentials.
        businessErrors = new String[] { "Érvénytelen felhasználói név vagy jelszó." };
        throw new SettingsErrorException(operation, result.getMessage(), result.getErrorCode(), null);
      case "NOT_REGISTERED_CUSTOMER":
      case "INVALID_CUSTOMER":
      case "INVALID_USER_RELATION":
      case "FORBIDDEN":
        // User, technical user or software not connected correctly, or wrong.
        businessErrors = new String[] { result.getMessage() };
        throw new SettingsErrorException(operation, result.getMessage(), result.getErrorCode(), null);

      case "MAINTENANCE_MODE":
      case "SERVICE_UNAVAILABLE":
      case "INTERNAL_SERVER_ERROR":
        // Server/service down or being in maintenance state.
        businessErrors = new String[] { result.getMessage() };
        throw new ServerErrorException(operation, result.getMessage(), result.getErrorCode(), null);
    }

    // Default is bad client.
    technicalErrors = new String[] { result.getMessage() };
    // Codes not listed in the switch fall through to this client error, with the service message
    // stored in technicalErrors.
    throw new ClientErrorException(operation, result.getMessage(), result.getErrorCode(), null);
  }

  /**
   * Checks validation results.
   *
   * @param result result
   * @param operation operation
   *
   * @throws ClientErrorException
   */
  private void checkValidationResults(GeneralErrorResponseType result, String operation) throws ClientErrorException
  {
    // Extract processing error messages.
    String[] errors = OnlineInvoiceUtils.extractTechnicalMessagesFromProcessingResults(result);
    // technicalErrors is overwritten only when messages exist, so an empty result leaves earlier
    // values in place.
    if (errors.length > 0)
    {
      technicalErrors = errors;
    }

    // Extract processing error codes.
    String[] technicalErrorCodes = OnlineInvoiceUtils.extractTechnicalCodesFromProcessingResults(result);

    // If any, throw client error.
    if (errors.length > 0)
    {
      // Codes are joined with ';' here, whereas the processing-result overload joins them with
      // ','.
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), StringUtils.concat(";", technicalErrorCodes), null);
    }
  }

  /**
   * Checks validation results.
   *
   * @param result result
   * @param operation operation
   *
   * @throws ClientErrorException
   */
  private void checkValidationResults(ProcessingResultType result, String operation) throws ClientErrorException
  {
    // Extract processing error messages.
    technicalErrors = OnlineInvoiceUtils.extractTechnicalMessagesFromProcessingResults(result);

    // Extract processing error codes.
    String[] technicalErrorCodes = OnlineInvoiceUtils.extractTechnicalCodesFromProcessingResults(result);

    // Extract business error messages.
    businessErrors = OnlineInvoiceUtils.extractBusinessMessagesFromProcessingResults(result, BusinessResultCodeType.ERROR);

    // Extract business error codes.
    String[] businessErrorCodes = OnlineInvoiceUtils.extractBusinessCodesFromProcessingResults(result, BusinessResultCodeType.ERROR);

    // Extract business warnings.
    businessWarnings = OnlineInvoiceUtils.extractBusinessMessagesFromProcessingResults(result, BusinessResultCodeType.WARN);

    // If any, throw client error.
    if (technicalErrors.length > 0)
    {
      // Technical errors take precedence: when both kinds are present, only the technical codes
      // reach the exception, although businessErrors has already been stored.
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), StringUtils.concat(",", technicalErrorCodes), null);
    }

    // Warnings never throw on their own; they are only stored for getBusinessWarnings.
    if (businessErrors.length > 0)
    {
      throw new ClientErrorException(operation, NavBundle.getString("SYSTEM_ERROR"), StringUtils.concat(",", businessErrorCodes), null);
    }
  }

  /**
   * Validation event handler that stops on any validation event.
   */
  private class Validator implements ValidationEventHandler
  {
    /**
     * JAXB treats a false return as a request to abort, so the first schema violation ends the
     * marshal with an exception that handleException then maps to a client error.
     */
    @Override
    public boolean handleEvent(ValidationEvent event)
    {
      return false;
    }
  }

  /**
   * Generates the next unique request ID.
   *
   * @return request ID
   */
  private String nextRequestId()
  {
    // Post-increment passes the current count and then advances it: the first call uses 0, the
    // second 1. The counter belongs to the instance, so two instances start from the same number.
    return OnlineInvoiceUtils.createUniqueRequestId(requestNumber++);
  }

  /**
   * @return the last request
   */
  public String getRequest()
  {
    return request;
  }

  /**
   * @return the last manage request
   */
  public String getManageRequest()
  {
    // Only manageInvoice sets this, so it keeps the management XML after the status query has
    // replaced request.
    return manageRequest;
  }

  /**
   * @return the last response
   */
  public String getResponse()
  {
    return response;
  }

  /**
   * @return last technical errors if any
   */
  public String[] getTechnicalErrors()
  {
    // Returns the stored array itself rather than a copy, so callers see the same object this
    // instance holds.
    return technicalErrors;
  }

  /**
   * @return last business errors if any
   */
  public String[] getBusinessErrors()
  {
    return businessErrors;
  }

  /**
   * @return last business warnings if any
   */
  public String[] getBusinessWarnings()
  {
    return businessWarnings;
  }

  /**
   * @return the last transaction ID used
   */
  public String getTransactionId()
  {
    // After manageInvoice this is the ID from the management response, which the status query
    // stores again.
    return transactionId;
  }
}
