/*
 * Models one invoice line as a database entity stored in INVOICE_ITEM, with public fields for
 * names, codes, quantity, unit, net price, tax rate and discount rate. Net, tax and gross amounts
 * per unit and per line are computed on demand rather than stored. Their discounted variants
 * multiply by one plus the discount rate. Most derived getters return null when a value they need
 * is null. loadList reads the items of one invoice through the database entity handler, and set
 * copies another item's values through the setters.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.commons.NumberUtils;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.units.TaxRate;

/**
 * The annotation names the table and the handler class for this entity.
 */
@Entity(tableName=InvoiceItem.TABLE_NAME,handler=InvoiceItemEntityHandler.class)
public class InvoiceItem extends AbstractDatabaseObject<InvoiceItemInterface> implements InvoiceItemInterface {

	/**
	 * Both constructors pass this to the superclass, but the query in loadList spells the table
	 * name as a literal, so a rename must change both.
	 */
	static final String TABLE_NAME = "INVOICE_ITEM";

	public String itemName;

	public String description;

	/**
	 * The display-name methods ignore these parsed properties and use only propertiesString.
	 */
	public Properties properties;

	public String propertiesString;

	public Integer invoiceId;

	public Integer itemId;

	public Integer masterItemId;

	/**
	 * The primitive flags start false and discountRate starts at ZERO, so on a new item the
	 * reduced getters multiply by exactly one.
	 */
	public boolean deposit = false;

	public InvoiceItemType type;

	public String code;

	public String itemNumber;

	public String classificationNumber;

	public String factoryNumber;

	public String erasingCode;

	public BigDecimal quantity;

	public BigDecimal maximum;

	public String unit;

	public BigDecimal price;

	public TaxRate taxRate;

	/**
	 * Stored as a signed fraction: the reduced getters multiply by one plus this value, so -0.1
	 * means ten percent off. It must not be null when a reduced getter runs, because they call add
	 * on it directly.
	 */
	public BigDecimal discountRate = BigDecimal.ZERO;

	public boolean intermediated = false;

	public static ImageIcon getIcon(int size) {
		return TangoIcon.get("categories/product-service", size);
	}

	public InvoiceItem() {
		super(TABLE_NAME);
	}

	/**
	 * Copy constructor: field initializers supply the defaults first, then set overwrites the
	 * copied values.
	 */
	public InvoiceItem(InvoiceItemInterface x) {
		super(TABLE_NAME);
		set(x);
	}

	/**
	 * Resets the assigned fields to the defaults a new instance gets, with deposit false and
	 * discount ZERO, after the superclass clear.
	 */
	@Override
	public void clear() {
		super.clear();
		id = null;
		itemName = null;
		description = null;
		properties = null;
		invoiceId = null;
		itemId = null;
		masterItemId = null;
		deposit = false;
		type = null;
		code = null;
		itemNumber = null;
		classificationNumber = null;
		factoryNumber = null;
		erasingCode = null;
		quantity = null;
		unit = null;
		price = null;
		taxRate = null;
		discountRate = BigDecimal.ZERO;
	}

	/**
	 * Copies through the setters. id, properties, propertiesString and intermediated are not
	 * copied. A null argument throws NullPointerException on the first call.
	 */
	@Override
	public void set(InvoiceItemInterface i) {
		setInvoiceId						(i.getInvoiceId());
		setItemId							(i.getItemId());
		setMasterItemId						(i.getMasterItemId());
		setDeposit							(i.isDeposit());
		setDenomination						(i.getDenomination());
		setDescription						(i.getDescription());
		setType								(i.getType());
		setCode								(i.getCode());
		setItemNumber						(i.getItemNumber());
		setClassificationNumber				(i.getClassificationNumber());
		setFactoryNumber					(i.getFactoryNumber());
		setErasingCode						(i.getErasingCode());
		setQuantity							(i.getQuantity());
		setMaximum							(i.getMaximum());
		setUnit								(i.getUnit());
		setNetPrice							(i.getNetPrice());
		setTaxRate							(i.getTaxRate());
		setDiscountRate						(i.getDiscountRate());
	}

	/**
	 * Compares the text fields, unit, tax rate and discount, and ignores quantity, description,
	 * ids and the deposit flag. Price counts only when distinguishPrice is true, so with it false
	 * two lines of the same product at different prices are similar. A null item is never similar.
	 */
	public boolean isSimilarTo(InvoiceItem item, boolean distinguishPrice) {
		if(item == null) return false;
		if(!StringUtils.equalsEssentially(itemName, item.itemName)) return false;
		if(!StringUtils.equalsEssentially(code, item.code)) return false;
		if(!StringUtils.equalsEssentially(itemNumber, item.itemNumber)) return false;
		if(!StringUtils.equalsEssentially(classificationNumber, item.classificationNumber)) return false;
		if(!StringUtils.equalsEssentially(factoryNumber, item.factoryNumber)) return false;
		if(!StringUtils.equalsEssentially(unit, item.unit)) return false;
		if(!Objects.equals(taxRate, item.taxRate)) return false;
		if(!NumberUtils.scaleSafeEquals(discountRate, item.discountRate)) return false;
		if(distinguishPrice && !NumberUtils.scaleSafeEquals(price, item.price)) return false;
		return true;
	}

	public InvoiceItemType getType() {
		return type;
	}

	public void setType(InvoiceItemType type) {
		this.type = type;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal q) {
		quantity = q;
	}

	public String getClassificationNumber() {
		return classificationNumber;
	}

	public void setClassificationNumber(String classificationNumber) {
		this.classificationNumber = classificationNumber;
	}

	public String getFactoryNumber() {
		return factoryNumber;
	}

	public void setFactoryNumber(String factoryNumber) {
		this.factoryNumber = factoryNumber;
	}

	public String getErasingCode() {
		return erasingCode;
	}

	public void setErasingCode(String erasingCode) {
		this.erasingCode = erasingCode;
	}

	public String getDenomination() {
		return itemName;
	}

	/**
	 * Adds propertiesString in brackets when it is non-empty. For example, name "Desk" with "oak"
	 * gives "Desk (oak)". A null name becomes an empty string, so only " (oak)" remains.
	 */
	public String getDenominationWithProperties() {
		StringBuilder string = new StringBuilder();
		if(propertiesString != null && !propertiesString.isEmpty()) {
			if(string.length() > 0) {
				string.append(", ");
			}
			string.append(propertiesString);
		}
		return (itemName == null ? "" : itemName) + (string.length() > 0 ? " (" + string.toString() + ")" : "");
	}

	/**
	 * Builds exactly the same text as getDenominationWithProperties.
	 */
	public String getDenominationWithPropertiesAndInvoiceData() {
		StringBuilder string = new StringBuilder();
		if(propertiesString != null && !propertiesString.isEmpty()) {
			if(string.length() > 0) {
				string.append(", ");
			}
			string.append(propertiesString);
		}
		return (itemName == null ? "" : itemName) + (string.length() > 0 ? " (" + string.toString() + ")" : "");
	}

	public void setDenomination(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getNetPrice() {
		return price;
	}

	/**
	 * No rounding is applied. If getTaxRateValue returns 0.27, a price of 100 gives 127.00,
	 * because the scale grows with the factor.
	 */
	public BigDecimal getGrossPrice() {
		if(price != null && taxRate != null) {
			return price.multiply(taxRate.getTaxRateValue().add(BigDecimal.ONE));
		} else {
			return null;
		}
	}

	public BigDecimal getNetSum() {
		if(price != null && quantity != null) {
			return price.multiply(quantity);
		} else {
			return null;
		}
	}

	/**
	 * Line gross total: price times quantity times one plus the tax rate value. For example, 100
	 * times 3 at 0.27 gives 381.00.
	 */
	public BigDecimal getGrossSum() {
		if(price != null && quantity != null && taxRate != null) {
			return price.multiply(quantity).multiply(taxRate.getTaxRateValue().add(BigDecimal.ONE));
		} else {
			return null;
		}
	}
	
	/**
	 * Tax on a single unit. getTaxSum below applies the same rate to the whole quantity.
	 */
	public BigDecimal getTax() {
		if(price != null && taxRate != null) {
			return price.multiply(taxRate.getTaxRateValue());
		} else {
			return null;
		}
	}
	
	public BigDecimal getTaxSum() {
		if(price != null && taxRate != null && quantity != null) {
			return price.multiply(quantity).multiply(taxRate.getTaxRateValue());
		} else {
			return null;
		}
	}

	public void setNetPrice(BigDecimal price) {
		this.price = price;
	}

	public TaxRate getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(TaxRate taxRate) {
		this.taxRate = taxRate;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getObjectName() {
		return "Tétel";
	}

	public Icon getObjectIcon(int size) {
		return getIcon(size);
	}

	/**
	 * A null invoiceId returns an empty list without touching the database. Otherwise the query
	 * runs inside updateWithRetry. The list is cleared at the start of the lambda, so a repeated
	 * run does not keep rows twice. Rows arrive in INVOICE_ITEM_ID order, and the entity handler
	 * loads each one into a fresh item.
	 */
	public static List<InvoiceItem> loadList(Integer invoiceId) {
		List<InvoiceItem> list = new ArrayList<>();
		if(invoiceId != null) {
			Database.getInstance().updateWithRetry("Load invoice item list", () -> {
				list.clear();
				try(Statement st = Database.getInstance().createStatement()) {
					try(ResultSet r = st.executeQuery("SELECT * FROM INVOICE_ITEM WHERE INVOICE_ID=" + invoiceId + " ORDER BY INVOICE_ITEM_ID")) {
						while(r.next()) {
							InvoiceItem i = new InvoiceItem();
							Database.getInstance().getEntityHandler().load(r, i);
							list.add(i);
						}
					}
				}
				return true;
			});
		}
		return list;
	}

	public Integer getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(Integer invoiceId) {
		this.invoiceId = invoiceId;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public BigDecimal getDiscountRate() {
		return discountRate;
	}

	/**
	 * Turns the stored fraction into a percentage, so -0.1 gives -10.0. A null rate counts as
	 * zero.
	 */
	@Override
	public BigDecimal getDiscountPercentage() {
		return discountRate == null ? BigDecimal.ZERO : discountRate.multiply(new BigDecimal("100"));
	}

	@Override
	public void setDiscountRate(BigDecimal discountRate) {
		this.discountRate = discountRate;
	}

	/**
	 * Discounted unit net price: 1000 at rate -0.1 gives 1000 times 0.9, which is 900.0. Like the
	 * other reduced getters, it returns null when its base value is null.
	 */
	public BigDecimal getReducedNetPrice() {
		BigDecimal x = getNetPrice();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	public BigDecimal getReducedGrossPrice() {
		BigDecimal x = getGrossPrice();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	@Override
	public BigDecimal getReducedTax() {
		BigDecimal x = getTax();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	@Override
	public BigDecimal getReducedTaxSum() {
		BigDecimal x = getTaxSum();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	public BigDecimal getReducedNetSum() {
		BigDecimal x = getNetSum();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	public BigDecimal getReducedGrossSum() {
		BigDecimal x = getGrossSum();
		return x == null ? null : x.multiply(getDiscountRate().add(BigDecimal.ONE));
	}

	/**
	 * The discount amount alone, signed like the rate: a gross line total of 381.00 at -0.1 gives
	 * -38.100.
	 */
	public BigDecimal getDiscountGrossSum() {
		BigDecimal x = getGrossSum();
		return x == null ? null : x.multiply(getDiscountRate());
	}

	/**
	 * Returns zeroString for a zero percentage when zeroString is given. Otherwise it returns the
	 * percentage, negated if positive is true, rounded HALF_UP to scale, in plain notation plus
	 * suffix. For rate -0.125, positive true, scale 0 and suffix "%", -12.500 becomes 12.500,
	 * which gives "13%".
	 */
	public String getDiscountString(boolean positive, int scale, String suffix, String zeroString) {
		BigDecimal d = getDiscountPercentage();
		if(zeroString != null && BigDecimal.ZERO.compareTo(d) == 0) {
			return zeroString;
		} else {
			if(positive) {
				d = d.negate();
			}
			d = d.setScale(scale, RoundingMode.HALF_UP);
			return d.toPlainString() + suffix;
		}
	}

	public boolean isDeposit() {
		return deposit;
	}

	public void setDeposit(boolean deposit) {
		this.deposit = deposit;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getPropertiesString() {
		return propertiesString;
	}

	public void setPropertiesString(String propertiesString) {
		this.propertiesString = propertiesString;
	}

	/**
	 * Name and quantity, with null printed for unset values, as in "Desk(3)".
	 */
	@Override
	public String toString() {
		return itemName + "(" + quantity + ")";
	}

	/**
	 * Maximum lengths for the text fields; nothing in this class checks them.
	 */
	public static final int NAME_LENGTH = 128;
	public static final int DESCRIPTION_LENGTH = 1024;
	public static final int PROPERTIES_LENGTH = 8192;
	public static final int CODE_LENGTH = 32;
	public static final int ITEM_NUMBER_LENGTH = 32;
	public static final int CLASSIFICATION_NUMBER_LENGTH = 32;
	public static final int FACTORY_NUMBER_LENGTH = 32;
	public static final int ERASING_CODE_LENGTH = 32;
	public static final int UNIT_LENGTH = 32;

	public boolean isIntermediated() {
		return intermediated;
	}

	public void setIntermediated(boolean intermediated) {
		this.intermediated = intermediated;
	}

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public Integer getMasterItemId() {
		return masterItemId;
	}

	public void setMasterItemId(Integer masterItemId) {
		this.masterItemId = masterItemId;
	}

}
