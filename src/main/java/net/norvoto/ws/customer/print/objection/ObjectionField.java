/*
 * Base for a selectable objection field. It holds a fixed key and display name plus a mutable
 * value kept next to its printable string. Subclasses decide how store() writes the value back,
 * and fields sort by display name.
 */
package net.norvoto.ws.customer.print.objection;

import java.text.Collator;

public abstract class ObjectionField implements Comparable<ObjectionField> {
	
	private final String key;
	
	private final String name;
	protected Object value;
	
	protected String stringValue;
	
	/**
	 * Shared placeholder whose store() does nothing. The chooser adds it to every list so that a
	 * blank choice exists.
	 */
	public static ObjectionField EMPTY_FIELD = new ObjectionField("", "", null) {
		@Override
		public void store() { }
	};
	
	public ObjectionField(String key, String name, Object value, String stringValue) {
		this.key = key;
		this.name = name;
		this.value = value;
		this.stringValue = stringValue;
	}
	
	public ObjectionField(String key, String name, String value) {
		this.key = key;
		this.name = name;
		this.value = value;
		this.stringValue = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}
	
	public Object getValue() {
		return value;
	}
	
	public String getStringValue() {
		return stringValue;
	}
	
	/**
	 * Sets the raw value and the printed string to the same text, so later type conversions see a
	 * String.
	 */
	public void setStringValue(String stringValue) {
		this.value = stringValue;
		this.stringValue = stringValue;
	}
	
	public void setValue(Object value, String stringValue) {
		this.value = value;
		this.stringValue = stringValue;
	}
	
	public abstract void store();
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compares display names with the default-locale Collator, so accented names sort by language
	 * rules. A null argument sorts before this field, and a null own name sorts before a non-null
	 * name.
	 */
	@Override
	public int compareTo(ObjectionField o) {
		if (o == null) {
			return 1;
		}
		
		String string = this.toString();
		String otherString = o.toString();
		
		if (string == null) {
			if (otherString == null) {
				return 0;
			} else {
				return -1;
			}
		}
		
		return Collator.getInstance().compare(string, otherString);
	}

}
