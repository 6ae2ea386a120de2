/*
 * Root element form of the metrics response, declared in the metrics namespace. It adds no fields
 * of its own.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QueryServiceMetricsResponse", namespace = "http://schemas.nav.gov.hu/OSA/3.0/metrics")
public class QueryServiceMetricsResponse
    extends QueryServiceMetricsResponseType
{


}
