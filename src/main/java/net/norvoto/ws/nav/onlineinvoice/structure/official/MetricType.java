/*
 * Wraps one metric definition in the metrics namespace; the field has no accessors, so only JAXB
 * fills or reads it.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetricType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/metrics", propOrder = {
    "metricDefinition"
})
public class MetricType {

    @XmlElement(required = true)
    protected MetricDefinitionType metricDefinition;

}
