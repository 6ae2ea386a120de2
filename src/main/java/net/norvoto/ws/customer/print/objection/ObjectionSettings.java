/*
 * Holds the objection printout options as public fields that map one-to-one onto entries in the
 * database settings store, all under the "printout.objection." prefix. load reads every entry with
 * a default and store writes back the same keys. A key must be spelled the same in both methods,
 * or a value would be saved under one name and read back under another. The fields ending in Kulcs
 * are string keys with an empty default.
 */
package net.norvoto.ws.customer.print.objection;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;

public class ObjectionSettings {

    /**
     * Ends with a dot, so KEY + "copies" yields "printout.objection.copies". This differs from the
     * printout's KEY constant, which has no trailing dot.
     */
    public static final String KEY = "printout.objection.";

    public int masolatok;
    public boolean sorszamozas;
    public boolean automatikusSorszam;
    public String sorszamMentesKulcs;
    public String sorszamElotag;
    public int kovetkezoSorszam;
    public String foSzoveg;
    public String labjegyzet;
    public boolean fejlecLogo;
    public String felvetelDatumaKulcs;
    public String fogyasztoNeveKulcs;
    public String fogyasztoCimeKulcs;
    public String termekNevKulcs;
    public String termekVetelarKulcs;
    public String teljesitesDatumKulcs;
    public String hibajelentesDatumKulcs;
    public String hibaLeirasKulcs;
    public String fogyasztoJogKulcs;
    public String rendezesModjaKulcs;
    public String termekazonositoAdatokKulcs;
    public String termekAtvetelDatumKulcs;
    public String termekAtadasDatumKulcs;
    public String javitatlanIgenyKulcs;
    public String cseretermekKiadasaKulcs;

    /**
     * Overwrites every field from storage. Missing entries fall back to defaults: 2 for copies,
     * false for both numbering flags, "JK" for the id prefix, 1 for the next id, true for the
     * header logo, and the ObjectionDefaultTexts values for the two note texts.
     */
    public void load() {
        final SimpleSettingsInterface settings = Database.getInstance().getSettings();
        masolatok = settings.get(KEY + "copies", 2);
        sorszamozas = settings.get(KEY + "numbering", false);
        automatikusSorszam = settings.get(KEY + "autoNumbering", false);
        sorszamElotag = settings.get(KEY + "idPrefix", "JK");
        kovetkezoSorszam = settings.get(KEY + "nextId", 1);
        sorszamMentesKulcs = settings.get(KEY + "saveId.key", "");
        foSzoveg = settings.get(KEY + "mainNotes", ObjectionDefaultTexts.getDefaultMainNotes());
        labjegyzet = settings.get(KEY + "footerNotes", ObjectionDefaultTexts.getDefaultFooterNotes());
        fejlecLogo = settings.get(KEY + "headerLogo", true);
        felvetelDatumaKulcs = settings.get(KEY + "registrationDate.key", "");
        fogyasztoNeveKulcs = settings.get(KEY + "customerName.key", "");
        fogyasztoCimeKulcs = settings.get(KEY + "customerAddress.key", "");
        termekNevKulcs = settings.get(KEY + "productName.key", "");
        termekVetelarKulcs = settings.get(KEY + "productPrice.key", "");
        teljesitesDatumKulcs = settings.get(KEY + "deliveryDate.key", "");
        hibajelentesDatumKulcs = settings.get(KEY + "reportDate.key", "");
        hibaLeirasKulcs = settings.get(KEY + "errorDescription.key", "");
        fogyasztoJogKulcs = settings.get(KEY + "consumerLaw.key", "");
        rendezesModjaKulcs = settings.get(KEY + "resolutionMode.key", "");
        termekazonositoAdatokKulcs = settings.get(KEY + "productIdentifiers.key", "");
        termekAtvetelDatumKulcs = settings.get(KEY + "productTakeOverDate.key", "");
        termekAtadasDatumKulcs = settings.get(KEY + "productHandoverDate.key", "");
        javitatlanIgenyKulcs = settings.get(KEY + "unrepairedNeed.key", "");
        cseretermekKiadasaKulcs = settings.get(KEY + "exchangeProductRelease.key", "");
    }

    /**
     * Writes all fields back under the keys load reads. Fields never loaded are saved as their
     * Java defaults: 0, false or null.
     */
    public void store() {
        final SimpleSettingsInterface settings = Database.getInstance().getSettings();
        settings.set(KEY + "copies", masolatok);
        settings.set(KEY + "numbering", sorszamozas);
        settings.set(KEY + "autoNumbering", automatikusSorszam);
        settings.set(KEY + "idPrefix", sorszamElotag);
        settings.set(KEY + "nextId", kovetkezoSorszam);
        settings.set(KEY + "saveId.key", sorszamMentesKulcs);
        settings.set(KEY + "mainNotes", foSzoveg);
        settings.set(KEY + "footerNotes", labjegyzet);
        settings.set(KEY + "headerLogo", fejlecLogo);
        settings.set(KEY + "registrationDate.key", felvetelDatumaKulcs);
        settings.set(KEY + "customerName.key", fogyasztoNeveKulcs);
        settings.set(KEY + "customerAddress.key", fogyasztoCimeKulcs);
        settings.set(KEY + "productName.key", termekNevKulcs);
        settings.set(KEY + "productPrice.key", termekVetelarKulcs);
        settings.set(KEY + "deliveryDate.key", teljesitesDatumKulcs);
        settings.set(KEY + "reportDate.key", hibajelentesDatumKulcs);
        settings.set(KEY + "errorDescription.key", hibaLeirasKulcs);
        settings.set(KEY + "consumerLaw.key", fogyasztoJogKulcs);
        settings.set(KEY + "resolutionMode.key", rendezesModjaKulcs);
        settings.set(KEY + "productIdentifiers.key", termekazonositoAdatokKulcs);
        settings.set(KEY + "productTakeOverDate.key", termekAtvetelDatumKulcs);
        settings.set(KEY + "productHandoverDate.key", termekAtadasDatumKulcs);
        settings.set(KEY + "unrepairedNeed.key", javitatlanIgenyKulcs);
        settings.set(KEY + "exchangeProductRelease.key", cseretermekKiadasaKulcs);
    }


}
