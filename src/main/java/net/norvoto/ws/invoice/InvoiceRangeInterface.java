package net.norvoto.ws.invoice;

/**
 * Values an invoice range is copied from.
 */
public interface InvoiceRangeInterface {

    public Integer getId();

    public String getPrefix();

    public int getDigits();

    public int getStart();

    public int getUsed();

    public boolean isSample();

    public boolean isClosed();
}
