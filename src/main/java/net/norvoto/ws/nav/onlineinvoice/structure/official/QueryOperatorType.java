/*
 * Enumerates five query operators. Each is marshalled as its own constant name, since no value
 * overrides are given.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "QueryOperatorType")
@XmlEnum
public enum QueryOperatorType {

	EQ,
	GT,
	GTE,
	LT,
	LTE;

	public String value() {
		return name();
	}

	/**
	 * Unknown text throws IllegalArgumentException.
	 */
	public static QueryOperatorType fromValue(String v) {
		return valueOf(v);
	}

}
