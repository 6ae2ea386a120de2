/*
 * Static helpers for the online invoice protocol. They hash passwords, sign requests, decrypt
 * exchange tokens, build request ids, read validation results out of responses and convert invoice
 * data such as units and street lines. Both signature methods go through formatTimestamp and hash,
 * so each formats the timestamp as UTC seconds and gives capital hex output. Every result reader
 * routes its list through extract, which keeps the response's order, so the messages and codes at
 * one index come from the same entry.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import javax.xml.datatype.XMLGregorianCalendar;

import net.norvoto.commons.code.CypherUtils;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;
import net.norvoto.ws.nav.onlineinvoice.structure.TechnicalUser;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BusinessResultCodeType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.BusinessValidationResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.DetailedAddressType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.GeneralErrorResponseType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ProcessingResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TechnicalValidationResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.UnitOfMeasureType;

/**
 * Hashing, signing and decoding rules of the online invoice interface, and helpers to read its
 * messages.
 */
public class OnlineInvoiceUtils {

    /**
     * No instances; every member is static.
     */
    private OnlineInvoiceUtils() {
    }

    /**
     * Decrypts the exchange token with the technical user's exchange key (AES, ECB mode). A wrong
     * key ends in a BadPaddingException.
     */
    public static String decodeExchangeToken(byte[] encodedToken, String exchangeKey) throws Exception {
        // The key is the raw UTF-8 bytes of the exchange key string, so for AES it has to come to
        // 16, 24 or 32 bytes. ECB takes no IV, so the key and the encoded bytes are all the call
        // needs.
        byte[] token = CypherUtils.decrypt("AES/ECB/PKCS5Padding", exchangeKey.getBytes(StandardCharsets.UTF_8), encodedToken);
        return new String(token, StandardCharsets.UTF_8);
    }

    /**
     * SHA-512 hash of the password in capital hexadecimal digits.
     */
    public static String hashPassword(char[] password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The digest runs over the password's UTF-8 bytes. SHA-512 yields 64 bytes, which hash
        // renders as 128 capital hex characters.
        return hash("SHA-512", new String(password).getBytes("UTF-8"));
    }

    /**
     * SHA3-512 hash of the request id, the UTC timestamp (yyyyMMddHHmmss) and the signing key.
     */
    public static String createSimpleRequestSignature(String requestId, XMLGregorianCalendar timestamp, String signingKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The parts are plainly concatenated with no separators. For example, id RID1, a 14 digit
        // timestamp and key K are hashed as the one string RID1, then the digits, then K.
        return hash("SHA3-512", (requestId + formatTimestamp(timestamp) + signingKey).getBytes("UTF-8"));
    }

    /**
     * Like the simple signature, followed by the SHA3-512 hash of the operation name and the base64
     * invoice data of the single operation.
     */
    public static String createManageInvoiceRequestSignature(String requestId, XMLGregorianCalendar timestamp, String signingKey,
            ManageInvoiceOperationType operationType, String invoiceBase64) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The inner hash comes first: the enum constant's name followed directly by the base64
        // text, rendered as 128 capital hex characters.
        String operationHash = hash("SHA3-512", (operationType.name() + invoiceBase64).getBytes("UTF-8"));
        // The inner hash's hex text goes after the key, so the outer input is the simple
        // signature's input plus 128 characters.
        return hash("SHA3-512", (requestId + formatTimestamp(timestamp) + signingKey + operationHash).getBytes("UTF-8"));
    }

    private static String formatTimestamp(XMLGregorianCalendar timestamp) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // these methods are static.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // UTC is used whatever the calendar's own offset is. A time of 10:15:30 at +01:00
        // therefore ends in 091530.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timestamp.toGregorianCalendar().getTime());
    }

    /**
     * Shared by all three hash methods. An algorithm name the platform does not know throws
     * NoSuchAlgorithmException.
     */
    private static String hash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(data));
    }

    /**
     * "RID", the current time to the millisecond and the counter, at most 30 characters.
     */
    public static String createUniqueRequestId(int number) {
        // Uses local time in the default time zone to the millisecond (17 digits), then the number
        // in decimal. Number 7 gives RID, 17 digits and 7, which is 21 characters. Two calls in
        // the same millisecond differ only by the number.
        return "RID" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + number;
    }

    /**
     * The password array is passed by reference and TechnicalUser stores it unchanged, so the
     * settings and the user share one array.
     */
    public static TechnicalUser createTechnicalUser(OnlineInvoiceSettings settings, String taxNumber) {
        return new TechnicalUser(settings.login, settings.password, taxNumber, settings.signingKey, settings.exchangeKey);
    }

    /**
     * For a general error response, whose message list getter never returns null, so an absent
     * list yields an empty array.
     */
    public static String[] extractTechnicalMessagesFromProcessingResults(GeneralErrorResponseType result) {
        return extract(result.getTechnicalValidationMessages(), TechnicalValidationResultType::getMessage);
    }

    public static String[] extractTechnicalCodesFromProcessingResults(GeneralErrorResponseType result) {
        return extract(result.getTechnicalValidationMessages(), TechnicalValidationResultType::getValidationErrorCode);
    }

    /**
     * Same extraction for a ProcessingResultType. Messages and codes come back in matching order.
     */
    public static String[] extractTechnicalMessagesFromProcessingResults(ProcessingResultType result) {
        return extract(result.getTechnicalValidationMessages(), TechnicalValidationResultType::getMessage);
    }

    public static String[] extractTechnicalCodesFromProcessingResults(ProcessingResultType result) {
        return extract(result.getTechnicalValidationMessages(), TechnicalValidationResultType::getValidationErrorCode);
    }

    /**
     * Keeps only business messages whose result code equals code, in their original order. Passing
     * ERROR, for example, skips WARN and INFO entries.
     */
    public static String[] extractBusinessMessagesFromProcessingResults(ProcessingResultType result, BusinessResultCodeType code) {
        return extract(filter(result, code), BusinessValidationResultType::getMessage);
    }

    public static String[] extractBusinessCodesFromProcessingResults(ProcessingResultType result, BusinessResultCodeType code) {
        return extract(filter(result, code), BusinessValidationResultType::getValidationErrorCode);
    }

    /**
     * Enum constants compare by identity. A null code matches only entries whose result code is
     * null.
     */
    private static List<BusinessValidationResultType> filter(ProcessingResultType result, BusinessResultCodeType code) {
        List<BusinessValidationResultType> list = new ArrayList<>();
        for (BusinessValidationResultType message : result.getBusinessValidationMessages()) {
            if (message.getValidationResultCode() == code) {
                list.add(message);
            }
        }
        return list;
    }

    private static <T> String[] extract(List<T> messages, Function<T, String> value) {
        // An empty list gives an empty array. Null messages or codes pass through as null array
        // entries.
        return messages.stream().map(value).toArray(String[]::new);
    }

    /**
     * Maps the usual Hungarian unit abbreviations to the standard units. An empty unit gives null,
     * any other unit OWN, to be sent as free text.
     */
    public static UnitOfMeasureType unitFromString(String unit) {
        // A unit of only whitespace counts as blank and gives null.
        if (unit == null || unit.trim().isEmpty()) {
            return null;
        }
        // The unit is trimmed, lower-cased and stripped of one trailing dot. So "Db." becomes "db"
        // and maps to PIECE, while "db.." becomes "db." and falls to OWN.
        switch (unit.trim().toLowerCase().replaceAll("\\.$", "")) {
            case "db":
            case "darab":
                return UnitOfMeasureType.PIECE;
            case "kg":
                return UnitOfMeasureType.KILOGRAM;
            case "t":
            case "tonna":
                return UnitOfMeasureType.TON;
            case "kwh":
                return UnitOfMeasureType.KWH;
            case "nap":
                return UnitOfMeasureType.DAY;
            case "óra":
                return UnitOfMeasureType.HOUR;
            case "perc":
                return UnitOfMeasureType.MINUTE;
            case "hó":
            case "hónap":
                return UnitOfMeasureType.MONTH;
            case "l":
            case "liter":
                return UnitOfMeasureType.LITER;
            case "km":
                return UnitOfMeasureType.KILOMETER;
            // Both the plain and the superscript spelling give the same unit.
            case "m3":
            case "m³":
                return UnitOfMeasureType.CUBIC_METER;
            case "m":
                return UnitOfMeasureType.METER;
            case "fm":
                return UnitOfMeasureType.LINEAR_METER;
            case "karton":
                return UnitOfMeasureType.CARTON;
            case "csomag":
                return UnitOfMeasureType.PACK;
            // Anything unmatched gives OWN rather than null.
            default:
                return UnitOfMeasureType.OWN;
        }
    }

    /**
     * Street name, public place category, number, building, staircase, floor and door, the empty
     * ones left out, e.g. "Fő utca 12 B 2 3 4".
     */
    public static String getDetailedAddressStreet(DetailedAddressType address) {
        // Parts are joined in the order listed, street name first and door last.
        StringBuilder street = new StringBuilder();
        for (String part : new String[] { address.getStreetName(), address.getPublicPlaceCategory(), address.getNumber(),
                address.getBuilding(), address.getStaircase(), address.getFloor(), address.getDoor() }) {
            // Null and whitespace-only parts are skipped; each kept part is trimmed.
            if (part != null && !part.trim().isEmpty()) {
                // A space goes only before a part that is not the first one kept, so there is no
                // leading or trailing space. If every part is blank, the result is an empty
                // string.
                street.append(street.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return street.toString();
    }
}
