/*
 * Describes a metrics reply in the metrics namespace as a result, an optional last-update time and
 * a list of metrics, written in that order. It extends no base type. Each field is bound directly,
 * the scalar ones through plain accessors and the list through a lazily created live list.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryServiceMetricsResponseType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/metrics", propOrder = {
    "result",
    "metricsLastUpdateTime",
    "metric"
})
@XmlSeeAlso({
    QueryServiceMetricsResponse.class
})
public class QueryServiceMetricsResponseType {

    // Required in the mapping, though the setter accepts null.
    @XmlElement(required = true)
    protected BasicResultType result;
    // Written in xs:dateTime lexical form. A null value leaves the element out.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar metricsLastUpdateTime;
    protected List<MetricType> metric;

    public BasicResultType getResult() {
        return result;
    }

    public void setResult(BasicResultType value) {
        this.result = value;
    }

    public XMLGregorianCalendar getMetricsLastUpdateTime() {
        return metricsLastUpdateTime;
    }

    public void setMetricsLastUpdateTime(XMLGregorianCalendar value) {
        this.metricsLastUpdateTime = value;
    }

    // Built on first call, so it never returns null. Callers add metrics to the returned list,
    // since there is no setter.
    public List<MetricType> getMetric() {
        if (metric == null) {
            metric = new ArrayList<MetricType>();
        }
        return this.metric;
    }

}
