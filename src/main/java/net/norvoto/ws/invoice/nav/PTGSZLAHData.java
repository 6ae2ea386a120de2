/*
 * Keeps 32 text fields in four groups by name prefix (bevallo, szekhely, levelezes, penzatvetel)
 * and moves them between memory and the Settings store. Each field uses the key "PTGSZLA."
 * followed by its own name, the same in load and save. load() first works out the dateline city's
 * name and postcode and the company's name and VAT number, then reads every field, passing those
 * values as the second argument of Settings.get for a few keys and an empty string for the rest.
 * Callers edit the fields through the plain accessors between load() and save(), and save() writes
 * every field back under its key.
 */
package net.norvoto.ws.invoice.nav;

import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.system.GeneralSettings;
import net.norvoto.ws.system.Settings;

public class PTGSZLAHData {
	
	/**
	 * The bevallo group: bevalloNev and bevalloAdoszam get the company's name and hyphen-free VAT
	 * number as their Settings.get second argument in load, while bevalloUgyintezo and
	 * bevalloTelefon get an empty string.
	 */
	private String bevalloNev;
	private String bevalloAdoszam;
	private String bevalloUgyintezo;
	private String bevalloTelefon;
	/**
	 * The szekhely group: only the postcode and city take the dateline-city values in load; the
	 * other seven fields get an empty string.
	 */
	private String szekhelyIranyitoszam;
	private String szekhelyVaros;
	private String szekhelyKozteruletNeve;
	private String szekhelyKozteruletJellege;
	private String szekhelyHazszam;
	private String szekhelyEpulet;
	private String szekhelyLepcsohaz;
	private String szekhelyEmelet;
	private String szekhelyAjto;
	/**
	 * The levelezes group is handled in load exactly like the szekhely group, so both start with
	 * the same postcode and city arguments until one of them is edited and saved.
	 */
	private String levelezesIranyitoszam;
	private String levelezesVaros;
	private String levelezesKozteruletNeve;
	private String levelezesKozteruletJellege;
	private String levelezesHazszam;
	private String levelezesEpulet;
	private String levelezesLepcsohaz;
	private String levelezesEmelet;
	private String levelezesAjto;
	/**
	 * The penzatvetel group has one field more than the two address groups, penzatvetelUzletNeve,
	 * which gets an empty string in load like the street-level fields.
	 */
	private String penzatvetelUzletNeve;
	private String penzatvetelIranyitoszam;
	private String penzatvetelVaros;
	private String penzatvetelKozteruletNeve;
	private String penzatvetelKozteruletJellege;
	private String penzatvetelHazszam;
	private String penzatvetelEpulet;
	private String penzatvetelLepcsohaz;
	private String penzatvetelEmelet;
	private String penzatvetelAjto;
	
	
	/**
	 * Leaves every field null, so getters return null until load() runs, and save() before load()
	 * hands those nulls to Settings.set.
	 */
	public PTGSZLAHData() {
	}
	
	
	/**
	 * Fills all 32 fields in one pass, overwriting anything set earlier through the setters on
	 * this instance.
	 */
	public void load() {
		
		// irányítószám, város
		String varosNev = GeneralSettings.getDatelineCity();
		City varos = City.findForName(varosNev);
		varosNev = (varos == null ? "" : varos.getCityName());
		String postCode = (varos == null ? "" : varos.getPostcode());

		// A new Company is created and loaded on every call, so the values used here reflect the
		// company data at the moment load() runs.
		Company company = new Company();
		company.load();
		
		String taxNumber = company.getVatNumber();
		// Trims the VAT number and strips every hyphen. For example, " 1234-5-67 " becomes
		// "1234567", and a null number becomes "".
		taxNumber = (taxNumber == null ? "" : taxNumber.trim().replaceAll("-", ""));
		
		String companyName = company.getName();
		// A null company name becomes "" so the value passed to Settings.get is never null.
		companyName = (companyName == null ? "" : companyName);
		
		// Only these two bevallo keys receive company-derived values. The next two receive an
		// empty string.
		bevalloNev = Settings.getInstance().get("PTGSZLA.bevalloNev", companyName);
		bevalloAdoszam = Settings.getInstance().get("PTGSZLA.bevalloAdoszam", taxNumber);
		bevalloUgyintezo = Settings.getInstance().get("PTGSZLA.bevalloUgyintezo", "");
		bevalloTelefon = Settings.getInstance().get("PTGSZLA.bevalloTelefon", "");
		
		// The postcode and city come from the dateline-city lookup above. When the lookup failed,
		// both are "".
		szekhelyIranyitoszam = Settings.getInstance().get("PTGSZLA.szekhelyIranyitoszam", postCode);
		szekhelyVaros = Settings.getInstance().get("PTGSZLA.szekhelyVaros", varosNev);		
		szekhelyKozteruletNeve = Settings.getInstance().get("PTGSZLA.szekhelyKozteruletNeve", "");		
		szekhelyKozteruletJellege = Settings.getInstance().get("PTGSZLA.szekhelyKozteruletJellege", "");		
		szekhelyHazszam = Settings.getInstance().get("PTGSZLA.szekhelyHazszam", "");		
		szekhelyEpulet = Settings.getInstance().get("PTGSZLA.szekhelyEpulet", "");		
		szekhelyLepcsohaz = Settings.getInstance().get("PTGSZLA.szekhelyLepcsohaz", "");		
		szekhelyEmelet = Settings.getInstance().get("PTGSZLA.szekhelyEmelet", "");		
		szekhelyAjto = Settings.getInstance().get("PTGSZLA.szekhelyAjto", "");		
		
		// The same postcode and city values as for szekhely, computed once above and reused here.
		levelezesIranyitoszam = Settings.getInstance().get("PTGSZLA.levelezesIranyitoszam", postCode);
		levelezesVaros = Settings.getInstance().get("PTGSZLA.levelezesVaros", varosNev);		
		levelezesKozteruletNeve = Settings.getInstance().get("PTGSZLA.levelezesKozteruletNeve", "");		
		levelezesKozteruletJellege = Settings.getInstance().get("PTGSZLA.levelezesKozteruletJellege", "");		
		levelezesHazszam = Settings.getInstance().get("PTGSZLA.levelezesHazszam", "");		
		levelezesEpulet = Settings.getInstance().get("PTGSZLA.levelezesEpulet", "");		
		levelezesLepcsohaz = Settings.getInstance().get("PTGSZLA.levelezesLepcsohaz", "");		
		levelezesEmelet = Settings.getInstance().get("PTGSZLA.levelezesEmelet", "");		
		levelezesAjto = Settings.getInstance().get("PTGSZLA.levelezesAjto", "");
		
		penzatvetelUzletNeve = Settings.getInstance().get("PTGSZLA.penzatvetelUzletNeve", "");
		// The third and last group to receive the dateline postcode and city. penzatvetelUzletNeve
		// above gets no such value.
		penzatvetelIranyitoszam = Settings.getInstance().get("PTGSZLA.penzatvetelIranyitoszam", postCode);
		penzatvetelVaros = Settings.getInstance().get("PTGSZLA.penzatvetelVaros", varosNev);		
		penzatvetelKozteruletNeve = Settings.getInstance().get("PTGSZLA.penzatvetelKozteruletNeve", "");		
		penzatvetelKozteruletJellege = Settings.getInstance().get("PTGSZLA.penzatvetelKozteruletJellege", "");		
		penzatvetelHazszam = Settings.getInstance().get("PTGSZLA.penzatvetelHazszam", "");		
		penzatvetelEpulet = Settings.getInstance().get("PTGSZLA.penzatvetelEpulet", "");		
		penzatvetelLepcsohaz = Settings.getInstance().get("PTGSZLA.penzatvetelLepcsohaz", "");		
		penzatvetelEmelet = Settings.getInstance().get("PTGSZLA.penzatvetelEmelet", "");		
		penzatvetelAjto = Settings.getInstance().get("PTGSZLA.penzatvetelAjto", "");		
	}
	
	
	/**
	 * Writes all 32 fields with the same keys load() reads, so renaming a key in only one of the
	 * two methods would stop that value from being read back. Values are stored as they are, with
	 * no trimming or hyphen removal, so a tax number set through the setter keeps whatever
	 * characters it was given.
	 */
	public void save() {
		
		Settings.getInstance().set("PTGSZLA.bevalloNev", bevalloNev);
		Settings.getInstance().set("PTGSZLA.bevalloAdoszam", bevalloAdoszam);
		Settings.getInstance().set("PTGSZLA.bevalloUgyintezo", bevalloUgyintezo);
		Settings.getInstance().set("PTGSZLA.bevalloTelefon", bevalloTelefon);
		
		Settings.getInstance().set("PTGSZLA.szekhelyIranyitoszam", szekhelyIranyitoszam);
		Settings.getInstance().set("PTGSZLA.szekhelyVaros", szekhelyVaros);		
		Settings.getInstance().set("PTGSZLA.szekhelyKozteruletNeve", szekhelyKozteruletNeve);		
		Settings.getInstance().set("PTGSZLA.szekhelyKozteruletJellege", szekhelyKozteruletJellege);		
		Settings.getInstance().set("PTGSZLA.szekhelyHazszam", szekhelyHazszam);		
		Settings.getInstance().set("PTGSZLA.szekhelyEpulet", szekhelyEpulet);		
		Settings.getInstance().set("PTGSZLA.szekhelyLepcsohaz", szekhelyLepcsohaz);		
		Settings.getInstance().set("PTGSZLA.szekhelyEmelet", szekhelyEmelet);		
		Settings.getInstance().set("PTGSZLA.szekhelyAjto", szekhelyAjto);
		
		Settings.getInstance().set("PTGSZLA.levelezesIranyitoszam", levelezesIranyitoszam);
		Settings.getInstance().set("PTGSZLA.levelezesVaros", levelezesVaros);		
		Settings.getInstance().set("PTGSZLA.levelezesKozteruletNeve", levelezesKozteruletNeve);		
		Settings.getInstance().set("PTGSZLA.levelezesKozteruletJellege", levelezesKozteruletJellege);		
		Settings.getInstance().set("PTGSZLA.levelezesHazszam", levelezesHazszam);		
		Settings.getInstance().set("PTGSZLA.levelezesEpulet", levelezesEpulet);		
		Settings.getInstance().set("PTGSZLA.levelezesLepcsohaz", levelezesLepcsohaz);		
		Settings.getInstance().set("PTGSZLA.levelezesEmelet", levelezesEmelet);		
		Settings.getInstance().set("PTGSZLA.levelezesAjto", levelezesAjto);

		Settings.getInstance().set("PTGSZLA.penzatvetelUzletNeve", penzatvetelUzletNeve);
		Settings.getInstance().set("PTGSZLA.penzatvetelIranyitoszam", penzatvetelIranyitoszam);
		Settings.getInstance().set("PTGSZLA.penzatvetelVaros", penzatvetelVaros);		
		Settings.getInstance().set("PTGSZLA.penzatvetelKozteruletNeve", penzatvetelKozteruletNeve);		
		Settings.getInstance().set("PTGSZLA.penzatvetelKozteruletJellege", penzatvetelKozteruletJellege);		
		Settings.getInstance().set("PTGSZLA.penzatvetelHazszam", penzatvetelHazszam);		
		Settings.getInstance().set("PTGSZLA.penzatvetelEpulet", penzatvetelEpulet);		
		Settings.getInstance().set("PTGSZLA.penzatvetelLepcsohaz", penzatvetelLepcsohaz);		
		Settings.getInstance().set("PTGSZLA.penzatvetelEmelet", penzatvetelEmelet);		
		Settings.getInstance().set("PTGSZLA.penzatvetelAjto", penzatvetelAjto);		
	}


	/**
	 * The accessors below only read or replace a field. Nothing reaches the Settings store until
	 * save() is called.
	 */
	public String getPenzatvetelUzletNeve() {
		return penzatvetelUzletNeve;
	}


	public void setPenzatvetelUzletNeve(String penzatvetelUzletNeve) {
		this.penzatvetelUzletNeve = penzatvetelUzletNeve;
	}


	public String getPenzatvetelIranyitoszam() {
		return penzatvetelIranyitoszam;
	}


	public void setPenzatvetelIranyitoszam(String penzatvetelIranyitoszam) {
		this.penzatvetelIranyitoszam = penzatvetelIranyitoszam;
	}


	public String getPenzatvetelVaros() {
		return penzatvetelVaros;
	}


	public void setPenzatvetelVaros(String penzatvetelVaros) {
		this.penzatvetelVaros = penzatvetelVaros;
	}


	public String getPenzatvetelKozteruletNeve() {
		return penzatvetelKozteruletNeve;
	}


	public void setPenzatvetelKozteruletNeve(String penzatvetelKozteruletNeve) {
		this.penzatvetelKozteruletNeve = penzatvetelKozteruletNeve;
	}


	public String getPenzatvetelKozteruletJellege() {
		return penzatvetelKozteruletJellege;
	}


	public void setPenzatvetelKozteruletJellege(String penzatvetelKozteruletJellege) {
		this.penzatvetelKozteruletJellege = penzatvetelKozteruletJellege;
	}


	public String getPenzatvetelHazszam() {
		return penzatvetelHazszam;
	}


	public void setPenzatvetelHazszam(String penzatvetelHazszam) {
		this.penzatvetelHazszam = penzatvetelHazszam;
	}


	public String getPenzatvetelEpulet() {
		return penzatvetelEpulet;
	}


	public void setPenzatvetelEpulet(String penzatvetelEpulet) {
		this.penzatvetelEpulet = penzatvetelEpulet;
	}


	public String getPenzatvetelLepcsohaz() {
		return penzatvetelLepcsohaz;
	}


	public void setPenzatvetelLepcsohaz(String penzatvetelLepcsohaz) {
		this.penzatvetelLepcsohaz = penzatvetelLepcsohaz;
	}


	public String getPenzatvetelEmelet() {
		return penzatvetelEmelet;
	}


	public void setPenzatvetelEmelet(String penzatvetelEmelet) {
		this.penzatvetelEmelet = penzatvetelEmelet;
	}


	public String getPenzatvetelAjto() {
		return penzatvetelAjto;
	}


	public void setPenzatvetelAjto(String penzatvetelAjto) {
		this.penzatvetelAjto = penzatvetelAjto;
	}


	public String getBevalloNev() {
		return bevalloNev;
	}


	public void setBevalloNev(String bevalloNev) {
		this.bevalloNev = bevalloNev;
	}


	public String getBevalloAdoszam() {
		return bevalloAdoszam;
	}


	/**
	 * Unlike the value built in load, a tax number passed here is not trimmed or stripped of
	 * hyphens before save() stores it.
	 */
	public void setBevalloAdoszam(String bevalloAdoszam) {
		this.bevalloAdoszam = bevalloAdoszam;
	}


	public String getBevalloUgyintezo() {
		return bevalloUgyintezo;
	}


	public void setBevalloUgyintezo(String bevalloUgyintezo) {
		this.bevalloUgyintezo = bevalloUgyintezo;
	}


	public String getBevalloTelefon() {
		return bevalloTelefon;
	}


	public void setBevalloTelefon(String bevalloTelefon) {
		this.bevalloTelefon = bevalloTelefon;
	}


	public String getSzekhelyIranyitoszam() {
		return szekhelyIranyitoszam;
	}


	/**
	 * Changes only the szekhely postcode. The levelezes and penzatvetel postcodes stay as they
	 * are, since the groups share only their values from load.
	 */
	public void setSzekhelyIranyitoszam(String szekhelyIranyitoszam) {
		this.szekhelyIranyitoszam = szekhelyIranyitoszam;
	}


	public String getSzekhelyVaros() {
		return szekhelyVaros;
	}


	public void setSzekhelyVaros(String szekhelyVaros) {
		this.szekhelyVaros = szekhelyVaros;
	}


	public String getSzekhelyKozteruletNeve() {
		return szekhelyKozteruletNeve;
	}


	public void setSzekhelyKozteruletNeve(String szekhelyKozteruletNeve) {
		this.szekhelyKozteruletNeve = szekhelyKozteruletNeve;
	}


	public String getSzekhelyKozteruletJellege() {
		return szekhelyKozteruletJellege;
	}


	public void setSzekhelyKozteruletJellege(String szekhelyKozteruletJellege) {
		this.szekhelyKozteruletJellege = szekhelyKozteruletJellege;
	}


	public String getSzekhelyHazszam() {
		return szekhelyHazszam;
	}


	public void setSzekhelyHazszam(String szekhelyHazszam) {
		this.szekhelyHazszam = szekhelyHazszam;
	}


	public String getSzekhelyEpulet() {
		return szekhelyEpulet;
	}


	public void setSzekhelyEpulet(String szekhelyEpulet) {
		this.szekhelyEpulet = szekhelyEpulet;
	}


	public String getSzekhelyLepcsohaz() {
		return szekhelyLepcsohaz;
	}


	public void setSzekhelyLepcsohaz(String szekhelyLepcsohaz) {
		this.szekhelyLepcsohaz = szekhelyLepcsohaz;
	}


	public String getSzekhelyEmelet() {
		return szekhelyEmelet;
	}


	public void setSzekhelyEmelet(String szekhelyEmelet) {
		this.szekhelyEmelet = szekhelyEmelet;
	}


	public String getSzekhelyAjto() {
		return szekhelyAjto;
	}


	public void setSzekhelyAjto(String szekhelyAjto) {
		this.szekhelyAjto = szekhelyAjto;
	}


	/**
	 * The levelezes accessors mirror the szekhely ones field for field. Each pair touches only its
	 * own field.
	 */
	public String getLevelezesIranyitoszam() {
		return levelezesIranyitoszam;
	}


	public void setLevelezesIranyitoszam(String levelezesIranyitoszam) {
		this.levelezesIranyitoszam = levelezesIranyitoszam;
	}


	public String getLevelezesVaros() {
		return levelezesVaros;
	}


	public void setLevelezesVaros(String levelezesVaros) {
		this.levelezesVaros = levelezesVaros;
	}


	public String getLevelezesKozteruletNeve() {
		return levelezesKozteruletNeve;
	}


	public void setLevelezesKozteruletNeve(String levelezesKozteruletNeve) {
		this.levelezesKozteruletNeve = levelezesKozteruletNeve;
	}


	public String getLevelezesKozteruletJellege() {
		return levelezesKozteruletJellege;
	}


	public void setLevelezesKozteruletJellege(String levelezesKozteruletJellege) {
		this.levelezesKozteruletJellege = levelezesKozteruletJellege;
	}


	public String getLevelezesHazszam() {
		return levelezesHazszam;
	}


	public void setLevelezesHazszam(String levelezesHazszam) {
		this.levelezesHazszam = levelezesHazszam;
	}


	public String getLevelezesEpulet() {
		return levelezesEpulet;
	}


	public void setLevelezesEpulet(String levelezesEpulet) {
		this.levelezesEpulet = levelezesEpulet;
	}


	public String getLevelezesLepcsohaz() {
		return levelezesLepcsohaz;
	}


	public void setLevelezesLepcsohaz(String levelezesLepcsohaz) {
		this.levelezesLepcsohaz = levelezesLepcsohaz;
	}


	public String getLevelezesEmelet() {
		return levelezesEmelet;
	}


	public void setLevelezesEmelet(String levelezesEmelet) {
		this.levelezesEmelet = levelezesEmelet;
	}


	public String getLevelezesAjto() {
		return levelezesAjto;
	}


	public void setLevelezesAjto(String levelezesAjto) {
		this.levelezesAjto = levelezesAjto;
	}
}
