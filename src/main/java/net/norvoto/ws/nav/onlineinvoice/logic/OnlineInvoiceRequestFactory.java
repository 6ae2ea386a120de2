/*
 * Static builders for the request objects of the token exchange, manage invoice, invoice query,
 * transaction status and taxpayer query calls. Each builder creates its request and passes it to
 * fillBasicData, then sets its own fields. fillBasicData fills the shared header, user and
 * software parts. It takes one timestamp and uses it in both the header and the request signature.
 * Only the manage invoice path passes an operation type and Base64 invoice data through, and these
 * switch createUserHeader to the manage invoice signature.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import net.norvoto.commons.XmlUtils;
import net.norvoto.commons.code.Base64Coder;
import net.norvoto.ws.nav.onlineinvoice.structure.ManageInvoiceToken;
import net.norvoto.ws.nav.onlineinvoice.structure.Software;
import net.norvoto.ws.nav.onlineinvoice.structure.TechnicalUser;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BasicHeaderType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BasicOnlineInvoiceRequestType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.CryptoType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceNumberQueryType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceOperationListType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryInvoiceDataRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTransactionStatusRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SoftwareOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SoftwareType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TokenExchangeRequest;
import net.norvoto.ws.nav.onlineinvoice.structure.official.UserHeaderType;
import net.norvoto.ws.system.Info;

public class OnlineInvoiceRequestFactory {
    /**
     * Passes null operation type and invoice data, so createUserHeader signs this request with the
     * simple signature.
     */
    public static TokenExchangeRequest createTokenExchangeRequest(TechnicalUser technicalUser, Software software, String requestId ) throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, NoSuchAlgorithmException, UnsupportedEncodingException {
        TokenExchangeRequest tokenRequest = new TokenExchangeRequest();
        fillBasicData(tokenRequest, technicalUser, software, requestId, null, null);
        return tokenRequest;
    }

    public static ManageInvoiceRequest createManageCreationRequest(TechnicalUser technicalUser, Software software, String requestId,
                                                                   ManageInvoiceToken token, String invoiceXml, ManageInvoiceOperationType manageInvoiceOperationType
    )
        throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, JAXBException, NoSuchAlgorithmException, UnsupportedEncodingException {
        ManageInvoiceRequest manageInvoiceRequest = new ManageInvoiceRequest();
        // The Base64 form of the UTF-8 bytes feeds only the signature in createUserHeader. The
        // operation list gets the raw UTF-8 bytes below.
        String invoiceCreationBase64 = Base64Coder.encodeString(invoiceXml, "UTF-8");
        fillBasicData(manageInvoiceRequest, technicalUser, software, requestId, manageInvoiceOperationType, invoiceCreationBase64);
        // The token must be non-null, since its value field is read directly.
        manageInvoiceRequest.setExchangeToken(token.value);
        // The XML is encoded as UTF-8 a second time here, so the bytes sent match the bytes that
        // were Base64-encoded for the signature.
        manageInvoiceRequest.setInvoiceOperations(
                createInvoiceOperation(
                        manageInvoiceOperationType,
                        invoiceXml.getBytes("UTF-8")
                )
        );
        return manageInvoiceRequest;
    }

    /**
     * Wraps exactly one operation with index 1 and marks the content as not compressed, which
     * matches the raw, unzipped bytes passed in.
     */
    public static InvoiceOperationListType createInvoiceOperation(ManageInvoiceOperationType operationType, byte[] invoiceData) {
        InvoiceOperationListType invoiceOperationList = new InvoiceOperationListType();
        invoiceOperationList.setCompressedContent(false);
        InvoiceOperationType invoiceOperationType = new InvoiceOperationType();
        invoiceOperationType.setIndex(1);
        invoiceOperationType.setInvoiceOperation(operationType);
        invoiceOperationType.setInvoiceData(invoiceData);
        invoiceOperationList.getInvoiceOperation().add(invoiceOperationType);
        return invoiceOperationList;
    }

    /**
     * A query request with the simple signature that carries the given invoice number query object
     * as it is.
     */
    public static QueryInvoiceDataRequest createInvoiceQueryRequest(TechnicalUser technicalUser, Software software, String requestId,
                                                                  InvoiceNumberQueryType queryData
        ) throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, NoSuchAlgorithmException, UnsupportedEncodingException {
        QueryInvoiceDataRequest queryRequest = new QueryInvoiceDataRequest();
        fillBasicData(queryRequest, technicalUser, software, requestId, null, null);
        queryRequest.setInvoiceNumberQuery(queryData);
        return queryRequest;
    }

    public static QueryTransactionStatusRequest createTransactionStatusRequest(TechnicalUser technicalUser, Software software, String requestId, String transactionId
    ) throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, NoSuchAlgorithmException, UnsupportedEncodingException {
        QueryTransactionStatusRequest queryRequest = new QueryTransactionStatusRequest();
        fillBasicData(queryRequest, technicalUser, software, requestId, null, null);
        queryRequest.setTransactionId(transactionId);
        // Asks for the status only, without the original request echoed back.
        queryRequest.setReturnOriginalRequest(false);
        return queryRequest;
    }

    /**
     * The full taxNumber argument is put in the query. Only the technical user's own tax number is
     * cut to 8 characters in the header.
     */
    public static QueryTaxpayerRequest createQueryTaxpayerRequest(TechnicalUser technicalUser, Software software, String requestId, String taxNumber
    ) throws DatatypeConfigurationException, IllegalAccessException, InstantiationException, NoSuchAlgorithmException, UnsupportedEncodingException {
        QueryTaxpayerRequest queryRequest = new QueryTaxpayerRequest();
        fillBasicData(queryRequest, technicalUser, software, requestId, null, null);
        queryRequest.setTaxNumber(taxNumber);
        return queryRequest;
    }

    /**
     * Needs a technical user and software that are both non-null. All their fields used are read
     * directly.
     */
    private static void fillBasicData(BasicOnlineInvoiceRequestType basicOnlineInvoiceRequestType , TechnicalUser technicalUser,
                                      Software software, String requestId,
                                      ManageInvoiceOperationType operationType, String invoiceBase64
    ) throws DatatypeConfigurationException, InstantiationException, IllegalAccessException, NoSuchAlgorithmException, UnsupportedEncodingException {
        BasicHeaderType basicHeaderType = new BasicHeaderType();
        // The request version is fixed here for every request type this class builds.
        basicHeaderType.setRequestVersion("3.0");
        basicHeaderType.setRequestId(requestId);
        // The timestamp is created once and passed to createUserHeader, so the header and the
        // signature carry the same instant. Calling the clock a second time could make them
        // differ.
        XMLGregorianCalendar timestamp = XmlUtils.createXmlGregorianDateTime(true);
        basicHeaderType.setTimestamp(timestamp);
        basicOnlineInvoiceRequestType.setHeader(basicHeaderType);
        basicOnlineInvoiceRequestType.setUser(createUserHeader(technicalUser, timestamp, requestId, operationType, invoiceBase64));
        basicOnlineInvoiceRequestType.setSoftware(createSoftwareHeader(software));
    }

    /**
     * Builds the user block: the login, the password hash labelled SHA-512, the request signature
     * labelled SHA3-512, and the first 8 characters of the tax number.
     */
    private static UserHeaderType createUserHeader(TechnicalUser technicalUser, XMLGregorianCalendar timestamp, String requestId,
                                                   ManageInvoiceOperationType operationType, String invoiceBase64
            ) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        UserHeaderType userHeaderType = new UserHeaderType();
        userHeaderType.setLogin(technicalUser.login);
        String passwordHash = OnlineInvoiceUtils.hashPassword(technicalUser.password);
        userHeaderType.setPasswordHash(createCryptoType(passwordHash, "SHA-512"));
        String encodedRequestSignature;
        // Both values must be non-null to take the manage invoice signature.
        // createManageCreationRequest passes both, and every other builder passes null, null. A
        // manage request with a null operation type therefore falls back to the simple signature.
        if(operationType != null && invoiceBase64 != null) {  // ManageInvoice
            encodedRequestSignature = OnlineInvoiceUtils.createManageInvoiceRequestSignature(requestId,
                    timestamp,
                    technicalUser.signingKey,
                    operationType,
                    invoiceBase64
            );
            if(Info.getInstance().isDebug()) System.out.println("ENCODED SIGNATURE: "+encodedRequestSignature);
        } else { // all other requests
            encodedRequestSignature = OnlineInvoiceUtils.createSimpleRequestSignature(requestId, timestamp, technicalUser.signingKey);
            if(Info.getInstance().isDebug()) System.out.println("ENCODED SIGNATURE: "+encodedRequestSignature);
        }
        userHeaderType.setRequestSignature(createCryptoType(encodedRequestSignature, "SHA3-512"));
        // Keeps the first 8 characters, so "12345678-2-42" becomes "12345678". A tax number
        // shorter than 8 characters throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException.
        userHeaderType.setTaxNumber(technicalUser.taxNumber.substring(0,8));

        return userHeaderType;
    }

    /**
     * Pairs a value with the name of the algorithm that produced it, as used for both the password
     * hash and the signature.
     */
    private static CryptoType createCryptoType(String value, String cryptoTypeValue) {
        CryptoType cryptoType = new CryptoType();

        cryptoType.setValue(value);
        cryptoType.setCryptoType(cryptoTypeValue);
        return cryptoType;
    }

    /**
     * Copies the software description field by field, and it needs software to be non-null.
     */
    private static SoftwareType createSoftwareHeader(Software software) {
        SoftwareType softwareType = new SoftwareType();
        softwareType.setSoftwareId(software.softwareId);
        softwareType.setSoftwareName(software.softwareName);
        // The operation mode is always LOCAL_SOFTWARE, whatever the Software object holds.
        softwareType.setSoftwareOperation(SoftwareOperationType.LOCAL_SOFTWARE);
        softwareType.setSoftwareMainVersion(software.softwareMainVersion);
        softwareType.setSoftwareDevName(software.softwareDevName);
        softwareType.setSoftwareDevContact(software.softwareDevContact);
        softwareType.setSoftwareDevCountryCode(software.softwareDevCountryCode);
        softwareType.setSoftwareDevTaxNumber(software.softwareDevTaxnumber);
        return softwareType;
    }
}
