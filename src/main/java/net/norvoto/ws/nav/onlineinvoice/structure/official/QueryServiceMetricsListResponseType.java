/*
 * Holds a list of metric definitions in the metrics namespace. Unlike the invoice responses, it
 * extends no base type.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryServiceMetricsListResponseType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/metrics", propOrder = {
    "metricDefinition"
})
@XmlSeeAlso({
    QueryServiceMetricsListResponse.class
})
public class QueryServiceMetricsListResponseType {

    protected List<MetricDefinitionType> metricDefinition;

    // Created on first call, so it is never null. An empty list marshals to no elements at all.
    public List<MetricDefinitionType> getMetricDefinition() {
        if (metricDefinition == null) {
            metricDefinition = new ArrayList<MetricDefinitionType>();
        }
        return this.metricDefinition;
    }

}
