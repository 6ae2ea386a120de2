/*
 * Units of measure for invoice lines in the data namespace; the XML carries each constant's name
 * unchanged.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UnitOfMeasureType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data")
@XmlEnum
public enum UnitOfMeasureType {

    PIECE,
    KILOGRAM,
    TON,
    KWH,
    DAY,
    HOUR,
    MINUTE,
    MONTH,
    LITER,
    KILOMETER,
    CUBIC_METER,
    METER,
    LINEAR_METER,
    CARTON,
    PACK,
    OWN;

}
