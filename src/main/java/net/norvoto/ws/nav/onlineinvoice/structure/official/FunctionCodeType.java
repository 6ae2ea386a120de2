/*
 * Overall result of a call, read through BasicResultType.getFuncCode.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FunctionCodeType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
@XmlEnum
public enum FunctionCodeType {

    OK,
    ERROR;

}
