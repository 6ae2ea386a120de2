/*
 * Checks that XmlUtils turns a JAXB-bound object into XML and back while validating against an XML
 * Schema, refuses data that breaks that schema, pretty-prints XML text, and does not read an
 * external entity's file into a field. Each test writes the schema into the JUnit temp folder and
 * passes it to XmlUtils as a file URL.
 */
package net.norvoto.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlUtilsTest {

    /**
     * Field access binds the public fields directly: customer becomes one customer element and
     * each list item becomes its own line element, in the order the schema's sequence requires.
     */
    @XmlRootElement(name = "receipt")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Receipt {
        public String customer;
        public List<BigDecimal> line = new ArrayList<>();
    }

    /**
     * The schema allows a customer of at most 10 characters followed by one or more decimal line
     * elements; minOccurs defaults to 1, so a receipt without a line is invalid.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='receipt'><xs:complexType><xs:sequence>"
            + "<xs:element name='customer'><xs:simpleType><xs:restriction base='xs:string'>"
            + "<xs:maxLength value='10'/></xs:restriction></xs:simpleType></xs:element>"
            + "<xs:element name='line' type='xs:decimal' maxOccurs='unbounded'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @TempDir
    Path tmp;

    /**
     * Gives every receipt the same two lines, so only the customer name decides whether it meets
     * the schema.
     */
    private static Receipt receipt(String customer) {
        Receipt r = new Receipt();
        r.customer = customer;
        r.line.add(new BigDecimal("12.50"));
        r.line.add(new BigDecimal("3"));
        return r;
    }

    @Test
    void objectIsWrittenValidatedAndReadBack() throws Exception {
        URL schema = Files.writeString(tmp.resolve("receipt.xsd"), XSD).toUri().toURL();
        // The nine-character name with a non-ASCII letter fits under maxLength 10 and has to come
        // out as the literal letter in the UTF-8 text, not as a character reference.
        String xml = XmlUtils.marshal(receipt("Győr Kft."), true, "UTF-8", null, schema);
        assertTrue(xml.contains("<customer>Győr Kft.</customer>"), xml);

        Receipt back = (Receipt) XmlUtils.unmarshal(xml, Receipt.class, null, schema);
        assertEquals("Győr Kft.", back.customer);
        // BigDecimal.equals also compares scale, so this checks that 12.50 comes back with two
        // decimals and not as 12.5.
        assertEquals(List.of(new BigDecimal("12.50"), new BigDecimal("3")), back.line);
    }

    @Test
    void objectBreakingTheSchemaIsRefused() throws Exception {
        URL schema = Files.writeString(tmp.resolve("receipt.xsd"), XSD).toUri().toURL();
        // This 19-character name is over the schema's maxLength of 10, so validation fails while
        // marshalling.
        assertThrows(JAXBException.class, () -> XmlUtils.marshal(receipt("A name far too long"), false, "UTF-8", null, schema));
        // Valid XML, but it has no line element, so the schema refuses it when it is read.
        String noLines = "<receipt><customer>Bt.</customer></receipt>";
        assertThrows(JAXBException.class, () -> XmlUtils.unmarshal(noLines, Receipt.class, null, schema));
    }

    @Test
    void answerIsIndentedAndNonXmlLeftAsItIs() {
        String formatted = XmlUtils.formatXml("<?xml version=\"1.0\"?><a><b>1</b><c/></a>");
        // The XML declaration is dropped and children are indented by two spaces; trim removes any
        // trailing line break.
        assertEquals("<a>\n  <b>1</b>\n  <c/>\n</a>", formatted.trim());
        // Text that does not parse as XML is returned unchanged rather than raising an error.
        assertEquals("not xml", XmlUtils.formatXml("not xml"));
    }

    @Test
    void externalEntitiesAreNotRead() throws Exception {
        Path secret = Files.writeString(tmp.resolve("secret.txt"), "secret");
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE receipt [<!ENTITY x SYSTEM \"" + secret.toUri() + "\">]>"
                + "<receipt><customer>&x;</customer></receipt>";
        // Read without a schema, through the two-argument overload.
        Receipt r = (Receipt) XmlUtils.unmarshal(xml, Receipt.class);
        // Passes whether the reference is left empty or dropped, as long as the file's text never
        // reaches the field.
        assertTrue(r.customer == null || !r.customer.contains("secret"));
    }
}
