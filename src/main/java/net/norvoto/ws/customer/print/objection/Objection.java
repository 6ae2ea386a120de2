/*
 * Plain mutable holder for the values printed on one objection record. ObjectionFiller writes its
 * public fields directly, and any field stays null when no source supplies a value.
 */
package net.norvoto.ws.customer.print.objection;

import java.math.BigDecimal;
import java.util.Date;

public class Objection {
	public String jegyzokonyvSorszam;
	public String fogyasztoNev;
	public String fogyasztoCim;
	
	public String termekMegnevezes;
	public BigDecimal termekVetelar;
	
	public Date teljesitesIdo;
	public Date bejelentesIdo;
	
	public String hibaLeiras;
	public String fogyasztoiJog;
	public String rendezesModja;
	public String elutasitasIndoka;
	
	public String beazonositasiAdatok;
	
	public Date vallalkozasAtvetelIdo;
	public Date fogyasztoAtveteliIdo;
	
	public Date felveteliIdo;
	
	public Boolean javitatlanIgeny;
	
	public String cseretermekKiadasa;
}
