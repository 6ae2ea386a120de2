/*
 * The two ways the invoicing software can run; the XML carries each constant's name unchanged.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SoftwareOperationType")
@XmlEnum
public enum SoftwareOperationType {

    LOCAL_SOFTWARE,
    ONLINE_SERVICE;

}
