/**
 * Types of the tax authority's online invoice interface. Classes without an explicit namespace
 * belong to the api namespace; with qualified element form every element takes the namespace of
 * the type that declares it.
 */
@XmlSchema(namespace = "http://schemas.nav.gov.hu/OSA/3.0/api", elementFormDefault = XmlNsForm.QUALIFIED)
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
