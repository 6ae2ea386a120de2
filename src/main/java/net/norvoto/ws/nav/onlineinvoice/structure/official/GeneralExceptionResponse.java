package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the common namespace, sent when a request fails before any processing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "GeneralExceptionResponse", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
public class GeneralExceptionResponse
    extends BasicResultType
{

}
