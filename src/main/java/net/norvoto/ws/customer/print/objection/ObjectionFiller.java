/*
 * Fills an Objection in a fixed order. First come the numbering settings and the current time,
 * then the customer's name and address. Next come values from the fields provider, looked up by
 * keys held in the settings. Last, an optional extended filler may overwrite anything. store()
 * writes the automatic number into its mapped field and advances the counter, and isIdFilled()
 * reports whether that field already holds a number.
 */
package net.norvoto.ws.customer.print.objection;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.format.Format;

public class ObjectionFiller {
	
	/**
	 * Null when the single-argument constructor is used; fill then skips the extension step.
	 */
	private ObjectionFillerInterface extendedFiller;
	
	private ObjectionFields fieldsProvider;
	
	private Customer customer;
	
	public ObjectionFiller(final ObjectionFillerInterface extendedFiller, final ObjectionFields fields) {
		this(fields);
		this.extendedFiller = extendedFiller;
	}
	
	public ObjectionFiller(final ObjectionFields fields) {
		this.fieldsProvider = fields;
	}
	
	public void setFieldsProvider(ObjectionFields fieldsProvider) {
		this.fieldsProvider = fieldsProvider;
	}
	
	/**
	 * Keeps the first Customer found. It updates only this class's customer, not the fields
	 * provider or the extended filler. With no Customer present, the earlier one stays.
	 */
	public void setObjects(final Collection<AbstractDatabaseObject> objects) {
		for (AbstractDatabaseObject object : objects) {
			if (object instanceof Customer) {
				customer = (Customer) object;
				return;
			}
		}
	}
	
	/**
	 * With numbering off, the number is cleared. With automatic numbering, it is the prefix plus
	 * the next counter value, e.g. prefix "K-" and counter 12 give "K-12". Otherwise the existing
	 * value is kept.
	 */
	public void fill(Objection o, ObjectionSettings settings) {
		if (! settings.sorszamozas) {
			o.jegyzokonyvSorszam = null;
		} else if (settings.automatikusSorszam) {
			o.jegyzokonyvSorszam = settings.sorszamElotag + settings.kovetkezoSorszam;
		}
		
		// Both times default to now and may be replaced by mapped fields below.
		o.felveteliIdo = new Date();
		o.bejelentesIdo = new Date();
		
		if (customer != null) {
			o.fogyasztoNev = customer.getName();
			o.fogyasztoCim = customer.getAddress();
		}
		
		// Each lookup passes the current value as its default. A null key, a missing field, or an
		// empty or unconvertible value therefore leaves the value unchanged. The number can come
		// from its mapped field even when numbering is off.
		if (fieldsProvider != null) {
			List<ObjectionField> fields = fieldsProvider.getFields();
			
			o.jegyzokonyvSorszam = getStringValueForKey(fields, settings.sorszamMentesKulcs, o.jegyzokonyvSorszam);
			o.felveteliIdo = getDateValueForKey(fields, settings.felvetelDatumaKulcs, o.felveteliIdo);
			
			o.fogyasztoNev = getStringValueForKey(fields, settings.fogyasztoNeveKulcs, o.fogyasztoNev);
			o.fogyasztoCim = getStringValueForKey(fields, settings.fogyasztoCimeKulcs, o.fogyasztoCim);
			
			o.termekMegnevezes = getStringValueForKey(fields, settings.termekNevKulcs, o.termekMegnevezes);
			o.termekVetelar = getBigDecimalValueForKey(fields, settings.termekVetelarKulcs, o.termekVetelar);
			
			o.teljesitesIdo = getDateValueForKey(fields, settings.teljesitesDatumKulcs, o.teljesitesIdo);
			o.bejelentesIdo = getDateValueForKey(fields, settings.hibajelentesDatumKulcs, o.bejelentesIdo);
			
			o.hibaLeiras = getStringValueForKey(fields, settings.hibaLeirasKulcs, o.hibaLeiras);
			
			o.fogyasztoiJog = getStringValueForKey(fields, settings.fogyasztoJogKulcs, o.fogyasztoiJog);
			o.rendezesModja = getStringValueForKey(fields, settings.rendezesModjaKulcs, o.rendezesModja);
			
			o.beazonositasiAdatok = getStringValueForKey(fields, settings.termekazonositoAdatokKulcs, o.beazonositasiAdatok);
			
			o.vallalkozasAtvetelIdo = getDateValueForKey(fields, settings.termekAtvetelDatumKulcs, o.vallalkozasAtvetelIdo);
			o.fogyasztoAtveteliIdo = getDateValueForKey(fields, settings.termekAtadasDatumKulcs, o.fogyasztoAtveteliIdo);
			
			o.javitatlanIgeny = getBooleanValueForKey(fields, settings.javitatlanIgenyKulcs, o.javitatlanIgeny);
			o.cseretermekKiadasa = getStringValueForKey(fields, settings.cseretermekKiadasaKulcs, o.cseretermekKiadasa);
		}
		
		// Runs last, so its values override everything set above.
		if (extendedFiller != null) {
			extendedFiller.fill(o);
		}
	}
	
	/**
	 * Empty text counts as absent, so a blank field never erases an existing value.
	 */
	private String getStringValueForKey(final List<ObjectionField> fields, final String key, final String defaultValue) {
		final ObjectionField field = getFieldForKey(fields, key);
		if ((field == null) || (StringUtils.isNullOrEmpty(field.getStringValue()))) {
			return defaultValue;
		}
		return field.getStringValue();
	}
	
	/**
	 * A Date is used as is, and text is parsed with the application's date format. Other types, or
	 * text that fails to parse, give the default.
	 */
	private Date getDateValueForKey(final List<ObjectionField> fields, final String key, final Date defaultValue) {
		final ObjectionField field = getFieldForKey(fields, key);
		if (field == null) {
			return defaultValue;
		}
		
		Object value = field.getValue();
		if (value instanceof Date) {
			return (Date) value;
		} else if (value instanceof String) {
			try {
				return Format.getDateFormat().parse((String) value);
			} catch (ParseException e) {
				return defaultValue;
			}
		}
		
		return defaultValue;
	}
	
	private Boolean getBooleanValueForKey(final List<ObjectionField> fields, final String key, final Boolean defaultValue) {
		final ObjectionField field = getFieldForKey(fields, key);
		if (field == null) {
			return defaultValue;
		}
		
		Object value = field.getValue();
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof Number) {
			// Only the int part is checked: 1.7 gives 1 and so true, while 2 and 0 give false.
			return ((Number) value).intValue() == 1;
		} else if (value instanceof String) {
			String s = (String) value; 
			// Accepts 1/true/igen/igaz and 0/false/nem/hamis, ignoring case. Any other text,
			// including text with surrounding spaces, keeps the default.
			if (s.equalsIgnoreCase("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("igen") || s.equalsIgnoreCase("igaz")) {
				return Boolean.TRUE;
			} else if (s.equalsIgnoreCase("0") || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("nem") || s.equalsIgnoreCase("hamis")) {
				return Boolean.FALSE;
			}
		}
		
		return defaultValue;
	}
	
	private BigDecimal getBigDecimalValueForKey(final List<ObjectionField> fields, final String key, final BigDecimal defaultValue) {
		final ObjectionField field = getFieldForKey(fields, key);
		if (field == null) {
			return defaultValue;
		}
		
		Object value = field.getValue();
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		} else if (value instanceof Number) {
			// Other numbers go through their double value, so Integer 5 becomes 5.0.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		} else if (value instanceof String) {
			try {
				return new BigDecimal((String) value);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * A null key means the setting is unmapped. The first field with an equal key wins.
	 */
	private ObjectionField getFieldForKey(final List<ObjectionField> fields, final String key) {
		if (key == null) {
			return null;
		}
		
		for (ObjectionField field : fields) {
			if (Objects.equals(field.getKey(), key)) {
				return field;
			}
		}
		
		return null;
	}

	/**
	 * Loads fresh settings instead of using the ones given to fill. With automatic numbering, it
	 * saves prefix plus counter into the mapped field, then increments and saves the counter even
	 * when no field is mapped. Each call therefore uses up one number.
	 */
	public void store() {
		if (fieldsProvider == null) {
			return;
		}

		ObjectionSettings settings = new ObjectionSettings();
		settings.load();
		
		if (settings.sorszamozas && settings.automatikusSorszam) {
			ObjectionField field = getFieldForKey(fieldsProvider.getFields(), settings.sorszamMentesKulcs);
			if (field != null) {
				field.setStringValue(settings.sorszamElotag + settings.kovetkezoSorszam);
				field.store();
			}
			
			settings.kovetkezoSorszam += 1;
			settings.store();
		}
	}
	
	/**
	 * True only when the number setting maps to a field whose printed string is non-empty. A value
	 * set without a string counts as empty.
	 */
	public boolean isIdFilled() {
		if (fieldsProvider == null) {
			return false;
		}

		ObjectionSettings settings = new ObjectionSettings();
		settings.load();
		
		ObjectionField field = getFieldForKey(fieldsProvider.getFields(), settings.sorszamMentesKulcs);
		if ((field == null) || (StringUtils.isNullOrEmpty(field.stringValue))) {
			return false;
		}
		
		return true;
	}
	
}
