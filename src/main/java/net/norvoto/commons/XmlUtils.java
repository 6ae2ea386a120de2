package net.norvoto.commons;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.util.JAXBSource;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * XML and JAXB utilities.
 *
 */
public class XmlUtils {

    /**
     * Creates XML datatype date/time {@link XMLGregorianCalendar} object with
     * value of current date and time.
     * 
     * If <b>gmtTime</b> is true, time value is obtained from
     * {@link TimeUtils#getUtcTime()} and timezone is set to GMT (Zulu timezone).
     * 
     * @param gmtTime Whether the result should be GMT date/time.
     * 
     * @throws DatatypeConfigurationException 
     */
    public static XMLGregorianCalendar createXmlGregorianDateTime(boolean gmtTime) throws DatatypeConfigurationException {
        // Current local date and time. The XML value copies this calendar's fields and offset.
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        
        if (gmtTime) {
            // Replaces the instant with TimeUtils.getUtcTime(); the calendar fields are still
            // computed in the local zone.
            cal.setTime(TimeUtils.getUtcTime());
        }
        // DatatypeFactory.newInstance() looks up an implementation on every call.
        XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        
        // Ako je rezultat GMT vremena, moras da obezbedis da ostane
        // GMT i u konvertovanom izlazom objektu...
        if (gmtTime) {
            // setTimezone only relabels the offset, in minutes; it does not shift the hour and
            // minute fields. An offset of 0 prints as "Z".
            xmlDate.setTimezone(0);
        }
        
        return xmlDate;
    }
    
    /**
     * Creates XML datatype date/time {@link XMLGregorianCalendar} object 
     * with date/time value of :<br><b>time</b> parameter 
     * transformed to GMT timezone<br>(if <b>gmtTime</b> is true) , or<br>
     * set as local timezone of the application (for gmtTime<br> 
     * false case).<p>
     *
     * @param time Time to be tranformed into GMT and set to 
     * XMLGregorianCalendar object.<br>
     * @param gmtTime Whether value of time parameter should be transformed to 
     * GMT datetime before converting into XMLGregorianCalendar.<p>
     *  
     * @throws DatatypeConfigurationException 
     */
    public static XMLGregorianCalendar createXmlGregorianDateTime(Date time, 
            boolean gmtTime) throws DatatypeConfigurationException {
        
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();

        if (gmtTime) {
            // The same relabelling applies: the fields of the converted Date, read in the local
            // zone, are marked GMT at setTimezone(0).
            time = TimeUtils.convertToUTC(time);
        }
        // time must be non-null.
        cal.setTime(time);        
      
        XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                
        if (gmtTime) {
            xmlDate.setTimezone(0);
        }
        return xmlDate;
    }

    /**
     * Creates XML datatype  date {@link XMLGregorianCalendar} object
     * with date value of <b>sourceDate</b> parameter.<p>
     *
     * @param sourceDate Date to set as date of return object.<br>
     * @param timeZone Whether timezzone should be set as part
     * of XMLGregorianCalendar object. See also 
     * {@link XMLGregorianCalendar#setTimezone(int) }<p>
     *  
     * @throws DatatypeConfigurationException 
     */
    public static XMLGregorianCalendar createXmlGregorianDate(Date sourceDate, 
            boolean timeZone) throws DatatypeConfigurationException {
        
        // sourceDate must be non-null. The time of day is dropped below, so only the local
        // calendar date survives; near midnight it can differ from the GMT date.
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        cal.setTime(sourceDate);
        
        XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        
        if (!timeZone) {
            // FIELD_UNDEFINED removes the offset, so the value prints as a bare date with no zone
            // suffix.
            xmlDate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
        }
        // Clearing hour, minute, second and fraction (null undefines it) makes the value print as
        // xs:date rather than xs:dateTime.
        xmlDate.setHour(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setMinute(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setSecond(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setFractionalSecond(null);
        
        return xmlDate;
    }

    /**
     * Creates XML datatype  date {@link XMLGregorianCalendar} object
     * with date value of: year, month, day inputs.<p>
     *
     * @param year The '<i>year</i>' of the '<i>date</i>'.
     * @param month The '<i>month</i>' of the '<i>date</i>'.
     * @param day The '<i>day</i>' of the '<i>date</i>'.
     * @param timeZone Whether timezzone should be set as part
     * of XMLGregorianCalendar object. See also 
     * {@link XMLGregorianCalendar#setTimezone(int) }<p>
     *  
     * @throws DatatypeConfigurationException 
     */
    public static XMLGregorianCalendar createXmlGregorianDate(int year, 
            int month, int day, boolean timeZone) throws DatatypeConfigurationException {
        
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        // Calendar months are zero-based: month 0 is January and 11 is December, and 12 rolls into
        // the next year because the calendar is lenient. The current time of day set here is
        // cleared below.
        cal.set(year, month, day);
        
        XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        
        if (!timeZone) {
            xmlDate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
        }
        xmlDate.setHour(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setMinute(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setSecond(DatatypeConstants.FIELD_UNDEFINED);
        xmlDate.setFractionalSecond(null);
        
        return xmlDate;
    }

	/**
	 * Creates XML datatype date/time {@link XMLGregorianCalendar} object
	 * with date value of year, month, day, hour minute, seconds input parameters
	 * and GMT timezone.<p>
	 *
	 * @param year The '<i>year</i>' of the '<i>date</i>'.
	 * @param month The '<i>month</i>' of the '<i>date</i>'.
	 * @param day The '<i>day</i>' of the '<i>date</i>'.
	 * @param hour The '<i>hour</i>' of the '<i>date</i>'.
	 * @param minute The '<i>minute</i>' of the '<i>date</i>'.
	 * @param sec The '<i>sec</i>' of the '<i>date</i>'.
	 *
	 * @throws DatatypeConfigurationException
	 */
	public static XMLGregorianCalendar createXmlGregorianDateTime(int year,
			int month, int day, int hour, int minute, int sec) throws DatatypeConfigurationException {

		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		// Month is zero-based here too. The values are labelled GMT as given, not converted from
		// local time.
		cal.set(year, month, day, hour, minute, sec);
		cal.set(GregorianCalendar.MILLISECOND, 0);

		XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);

		xmlDate.setTimezone(0);

		return xmlDate;
	}

    /**
     * Returns null for a null object. A new JAXBContext is built on each call for the object's
     * runtime class, which must be marshallable as a root element.
     */
    public static String marshal(Object object, String encodingStandard) throws JAXBException {
        if (object == null) {
            return null;
        }
        JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass());
        StringWriter sw = new StringWriter();
        Marshaller marshaller = jaxbContext.createMarshaller();

        // Names the encoding in the XML declaration; the result is still a Java String.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, encodingStandard);
        // Unformatted output puts the whole document on one line.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
        marshaller.marshal(object, sw);
        return sw.toString();
    }
    
    /**
     * Validira <b>object</b> objekat u odnosu
     * na zadatu XSD <b>schemaUrl</b>. Greske validacije se prijavljuju
     * na zadati errorHandler.<p>
     * 
     * @param object XML object za koji je potrebno obaviti validaciju 
     * na zadatu XSD semu.
     * @param schemaUrl XSD shema prema kojoj validirati zadati objekat.
     * @param errorHandler Handler koji prijavljuje moguce greske u vezi sa validacijom.<br>
     * Ako je null, koristi se podrazumevano ponasanje validatora.<br>
     * 
     * @throws JAXBException Pri problemu XML generisanja zadatog objekta.
     * @throws SAXException Pri problemu SAX semantike validacije.
     * @throws IOException Pri problemu IO citanja zadate sheme ili XML sadrzaja
     * zadatog objekta.<br>
     *
     */
    public static void validate(Object object, URL schemaUrl, 
            ErrorHandler errorHandler) throws JAXBException, SAXException, IOException {

        // object must be non-null; it is read through JAXBSource and never turned into a string.
        JAXBContext jc = JAXBContext.newInstance(object.getClass());
        JAXBSource source = new JAXBSource(jc, object);
        
        // This URI selects the W3C XML Schema language, the same value as
        // XMLConstants.W3C_XML_SCHEMA_NS_URI.
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        // The schema, with anything it imports, is loaded from schemaUrl on every call.
        Schema schema = sf.newSchema(schemaUrl);
        
        Validator validator = schema.newValidator();
        // Error handler...
        validator.setErrorHandler(errorHandler);
        // With a null handler, the validator throws a SAXException on the first error and ignores
        // warnings.
        validator.validate(source);
    }
    
    /**
     *
     * @param object
     * @param formatOutput If provided output of marshaling should be formated,
     * i.e. line feeds, white charters etc. are to be added in output stream.
     * If false, whole output is one string, without whites spaces and
     * line feeds.
     * @param encodingType Encoding of the output.
     * @throws JAXBException 
     */
    public static String marshal(Object object, boolean formatOutput, 
            String encodingType) throws JAXBException {
        
        // Null gives null, as in the two-argument marshal.
        if (object == null) {
            return null;
        }
        
        JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass());
        StringWriter sw = new StringWriter();
        Marshaller marshaller = jaxbContext.createMarshaller();

        marshaller.setProperty(Marshaller.JAXB_ENCODING, encodingType);
        // True adds line feeds and indentation.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
        marshaller.marshal(object, sw);
        return sw.toString();
    }

    /**
     * Generates XML content for provided object, validated against 
     * provided schemas during marshalling.
     * 
     * @param object Object to transform into XML structure.
     *  
     * @param formatOutput If provided output of marshaling should be formated,
     * i.e. line feeds, white charters etc. are to be added in output stream.
     * If false, whole output is one string, without whites spaces and
     * line feeds.
     * @param encodingType Encoding of the output.
     * @param validationEventHandler Handler called during marshal process for 
     * validation purposes.
     * @param schemaUrls Schemas to be used for validating the generated XML document.
     * If none is provided, the XML content is not validated against a schema.
     * 
     * @return String xml document of the provided object 
     * and passed validation against marshal event handler.
     * 
     * @throws JAXBException Pri problemu XML generisanja zadatog objekta.
     * @throws SAXException Pri problemu SAX semantike validacije.
     *
     */
    public static String marshal(Object object, boolean formatOutput, 
            String encodingType, 
            ValidationEventHandler validationEventHandler, 
            URL... schemaUrls) throws JAXBException, SAXException {

        // object must be non-null; this overload has no null check.
        JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass());
        StringWriter sw = new StringWriter();
        Marshaller marshaller = jaxbContext.createMarshaller();

        // With no schema URLs, the output is not validated.
        if (schemaUrls.length > 0) {
            SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // All URLs are combined into one Schema.
            Schema schema = sf.newSchema(createUrlSources(schemaUrls));
            marshaller.setSchema(schema);
        }

        // A null handler restores JAXB's default, which stops at the first error. A handler that
        // returns false aborts marshalling with a JAXBException.
        marshaller.setEventHandler(validationEventHandler);

        marshaller.setProperty(Marshaller.JAXB_ENCODING, encodingType);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
        marshaller.marshal(object, sw);
        return sw.toString();
    }

    /**
     *         
     * @param xmlContent String representation of xml content 
     * to unmarshal into Object.
     * 
     * @param xmlClass Java class representing structure of 
     * xml to unmarshall into. 
     * 
     * @return Object representing xml structure of 
     * corresponding xml tree
     * 
     * @throws JAXBException Pri problemu citanja zadatog XML sadrzaja.
     */
    public static Object unmarshal(String xmlContent, Class xmlClass) throws JAXBException {
        // A new JAXBContext is built on each call for xmlClass.
        JAXBContext jaxbContext = JAXBContext.newInstance(xmlClass);

        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();        
        StringReader reader = new StringReader(xmlContent);
        // Parsed through createSafeSource, so external entities and external DTDs are not loaded.
        return unmarshaller.unmarshal(createSafeSource(reader));
    }
    
    /**
     *         
     * @param xmlContent String representation of xml content 
     * to unmarshal into Object.
     * 
     * @param xmlClass Java class representing structure of 
     * xml to unmarshall into. 
     * @param validationEventHandler Handler called during unmarshal process for 
     * validation purposes.
     * @param schemaUrls Schemas to be used for validating the input XML document.
     * If none is provided, the XML content is not validated against a schema.
     * 
     * @return Object representing xml structure of 
     * corresponding xml tree and passed validation against xml schema list 
     * and against unmarshal event handler.
     * 
     * @throws JAXBException Pri problemu citanja zadatog XML sadrzaja.
     * @throws SAXException Pri problemu SAX semantike validacije.
     */
    public static Object unmarshal(String xmlContent, Class xmlClass, 
            ValidationEventHandler validationEventHandler, 
            URL... schemaUrls) throws JAXBException, SAXException {
        
        JAXBContext jaxbContext = JAXBContext.newInstance(xmlClass);

        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();     
        
        if (schemaUrls.length > 0) {
            SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = sf.newSchema(createUrlSources(schemaUrls));
            // Unmarshalling validates against the combined schema and reports errors to the event
            // handler.
            unmarshaller.setSchema(schema);
        }
        // As in marshal, a null handler means JAXB's default, which stops at the first error.
        unmarshaller.setEventHandler(validationEventHandler);        
        StringReader reader = new StringReader(xmlContent);
        return unmarshaller.unmarshal(createSafeSource(reader));
    }

    /**
     * Creates a source for the XML content whose parser does not resolve
     * external entities or DTDs.
     */
    private static Source createSafeSource(Reader reader) throws JAXBException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness is needed for JAXB to match elements by namespace.
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // load-external-dtd is an Apache Xerces feature. A parser that does not recognise any
            // of these names throws SAXException, rethrown as JAXBException, so unmarshalling
            // fails instead of parsing with defaults.
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = spf.newSAXParser().getXMLReader();
            return new SAXSource(xmlReader, new InputSource(reader));
        } catch (ParserConfigurationException | SAXException ex) {
            throw new JAXBException(ex);
        }
    }
    
    private static Source[] createUrlSources(URL... urls) {
        Source[] sources = new Source[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // The URL string serves as the system id, so relative imports and includes inside each
            // schema resolve against it.
            sources[i] = new StreamSource(urls[i].toExternalForm());
        }
        return sources;
    }

    public static String formatXml(String input) {
        // Omits the XML declaration by default.
        return formatXml(input, true);
    }

    public static String formatXml(String input, Boolean omitXmlDeclaration) {
        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities and DTDs are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // An unsupported feature throws ParserConfigurationException; it is caught below and
            // the input comes back unformatted.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Entity references stay as reference nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            final DocumentBuilder db = dbf.newDocumentBuilder();
            // Input that is not well-formed XML ends in the catch below and is returned unchanged.
            final Document document = db.parse(new InputSource(new StringReader(input)));

            OutputFormat format = new OutputFormat();
            format.setIndenting(true);
            // Two-space indentation.
            format.setIndent(2);
            format.setOmitXMLDeclaration(omitXmlDeclaration);
            // A line width of Integer.MAX_VALUE stops the serializer from wrapping long lines.
            format.setLineWidth(Integer.MAX_VALUE);

            Writer outxml = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(outxml, format);
            serializer.serialize(document);

            return outxml.toString();

        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // OK, not well formated, return normal content...
            return input;
        }
    }
}
