/*
 * Builds the default titles, each a new unstored CashTitle with a direction and a localized
 * description from the bundle. Invoices, revenue, purchase payment, wage and the bank transfers
 * are fixed to one direction. Advance and loan use BY_TAKE_IN_AND_OUT, so
 * CashTitleLogic.loadTitles offers them for both certificate types.
 */
package net.norvoto.ws3.cashregister.logic;

import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

/**
 * The default titles installed with a new database. They carry no value.
 */
public class CashTitleFactory {

    private CashTitleFactory() {
    }

    public static CashTitle createIncomingInvoiceTitle() {
        // BY_TAKE_OUT is the title type of TAKE_OUT certificates, so this title is offered only on
        // payment vouchers.
        return createTitle(CashTitleType.BY_TAKE_OUT, "CASH_TITLE_INCOMING_INVOICE");
    }

    public static CashTitle createOutgoingInvoiceTitle() {
        return createTitle(CashTitleType.BY_TAKE_IN, "CASH_TITLE_OUTGOING_INVOICE");
    }

    public static CashTitle createSalesRevenueTitle() {
        return createTitle(CashTitleType.BY_TAKE_IN, "CASH_TITLE_SALES_REVENUE");
    }

    public static CashTitle createPurchasePaymentTitle() {
        return createTitle(CashTitleType.BY_TAKE_OUT, "CASH_TITLE_PURCHASE_PAYMENT");
    }

    public static CashTitle createWageTitle() {
        return createTitle(CashTitleType.BY_TAKE_OUT, "CASH_TITLE_WAGE");
    }

    public static CashTitle createAdvanceTitle() {
        return createTitle(CashTitleType.BY_TAKE_IN_AND_OUT, "CASH_TITLE_ADVANCE");
    }

    public static CashTitle createLoanTitle() {
        return createTitle(CashTitleType.BY_TAKE_IN_AND_OUT, "CASH_TITLE_LOAN");
    }

    public static CashTitle createCashFromBankTitle() {
        return createTitle(CashTitleType.BY_TAKE_IN, "CASH_TITLE_CASH_FROM_BANK");
    }

    public static CashTitle createCashToBankTitle() {
        return createTitle(CashTitleType.BY_TAKE_OUT, "CASH_TITLE_CASH_TO_BANK");
    }

    /**
     * Every call creates a new object, so each result can be stored as its own row; a missing
     * description key throws MissingResourceException.
     */
    private static CashTitle createTitle(CashTitleType type, String descriptionKey) {
        CashTitle title = new CashTitle();
        title.titleType = type;
        title.description = CashRegisterBundle.getString(descriptionKey);
        return title;
    }
}
