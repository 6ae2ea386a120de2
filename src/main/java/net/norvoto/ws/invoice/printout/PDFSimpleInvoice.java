/*
 * Lays out a simple invoice as a PDF page. The constructor prepares the item list once: it builds
 * each item's properties string, then, if the settings allow, merges similar items into copies.
 * Each resetPage call clears the page and rebuilds it in a fixed order: header, seller/buyer line,
 * dates, custom invoice blocks, items, summary, optional QR code, other text, notes, signatures,
 * optional extra page and footer. Flags under the page's settings key switch sections on or off,
 * and the space and border flags are passed on to addBlock, which adds spacer boxes and picks
 * which border edges to draw.
 */
package net.norvoto.ws.invoice.printout;

import java.awt.Color;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;

import net.norvoto.commons.OrderedProperties;
import net.norvoto.lpdf.LAbstract;
import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LInterface;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.lpdf.LTextBlock;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBlock;
import net.norvoto.ws.invoice.InvoiceBlockType;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceDataBlock;
import net.norvoto.ws.invoice.InvoiceItem;
import net.norvoto.ws.invoice.InvoiceItemType;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.units.PaymentType;

/**
 * Simple invoice.
 */
public class PDFSimpleInvoice extends InvoicePDFPage {
   /**
    * Prepared item list, possibly made of merged copies; null when the invoice has no items, and
    * getProducts and getServices filter it.
    */
   private final Collection<InvoiceItem> items;

   /**
    * Items are prepared in two steps: createPropertiesString is called on every original item,
    * then autoMergeItems may replace the collection with merged copies.
    */
   public PDFSimpleInvoice(Invoice invoice, InvoiceCustomer seller, InvoiceCustomer buyer) {
      super("invoice.printout.simpleInvoice", PDFSimpleInvoiceSettings.class, invoice, seller, buyer);
      this.invoice = invoice;
      this.items = autoMergeItems(updateInvoiceItems(invoice.getItems()));
   }

   @Override
   public synchronized void resetPage(PageFormat pf) {
      super.resetPage(pf);
      // Everything added by an earlier call is removed right after the superclass reset, so
      // calling resetPage again rebuilds the page instead of adding a second copy of every
      // component.
      removeAll();

      // Both flags default to false; they decide the spacer boxes and border edges used for the
      // seller/buyer line, the dates block and every block passed to addBlock.
      boolean space = Database.getInstance().getSettings().get(key + ".appearance.space", false);
      boolean border = Database.getInstance().getSettings().get(key + ".appearance.border", false);

      // Header block:
      addHeader(headerBlock(pf).setBorder(new LLineBorder(0, 0, 1, 0, Color.black)));

      // Main info drawer:
      // > Seller:
      LBlock sellerBlock = sellerBlock(seller);
      sellerBlock.setSizing(new LSizing(50, 12, 100, 12));
      sellerBlock.setMargin(new Insets(2, 2, 2, 4));
      // With borders on, the seller block enables the second and fourth edges of LLineBorder and
      // the buyer block only the fourth; with borders off both get all four edges set to zero.
      if (border)
         sellerBlock.setBorder(new LLineBorder(0, 1, 0, 1, Color.black));
      else
         sellerBlock.setBorder(new LLineBorder(0, 0, 0, 0, Color.black));
      // The localized title is upper-cased, and on bilingual invoices a fixed English label is
      // appended after a slash.
      sellerBlock.addHeader(0, newChoppedText(InvoiceBundle.getString("INVOICE_SERVICE_PROVIDER").toUpperCase()
            + (bilingual ? " / SUPPLIER" : ""),
            newFont(accentuatedFontStyle), NORTH_WEST, AUTO_SIZING, BorderFactory.createEmptyBorder(0, 0, 2, 2)));

      // > Line:
      LLine line = newLine(3);
      line.add(sellerBlock);

      // > Buyer:
      LBlock buyerBlock = buyerBlock(buyer);
      buyerBlock.setSizing(new LSizing(50, 12, 100, 12));
      buyerBlock.setMargin(new Insets(2, 2, 2, 2));
      if (border)
         buyerBlock.setBorder(new LLineBorder(0, 0, 0, 1, Color.black));
      else
         buyerBlock.setBorder(new LLineBorder(0, 0, 0, 0, Color.black));
      buyerBlock.addHeader(0, newChoppedText(InvoiceBundle.getString("INVOICE_BUYER").toUpperCase()
            + (bilingual ? " / CUSTOMER" : ""),
            newFont(accentuatedFontStyle), NORTH_WEST, AUTO_SIZING, BorderFactory.createEmptyBorder(0, 0, 2, 2)));

      // > Add components to parent:
      line.add(buyerBlock);
      // Seller and buyer go into one line, which is added to the page as a single component.
      add(line);

      // Common separator:
      if (!border)
         add(newBox(CENTER, new LSizing(0, 10, 4, 11)));

      // Dates block:
      LInterface datesBlockItem = datesBlock(border);
      // With borders on, the dates block gets all four edges; otherwise only the first and third.
      if (border)
         datesBlockItem.setBorder(new LLineBorder(1, 1, 1, 1, Color.BLACK));
      else
         datesBlockItem.setBorder(new LLineBorder(1, 0, 1, 0, Color.BLACK));
      add(datesBlockItem);

      // Invoice blocks:
      if (invoice.getBlocks() != null) {
         for (InvoiceBlock block : invoice.getBlocks()) {

            // A data block can be hidden by a setting named after the page key plus the block's
            // own settings key; when that setting is absent the block is shown.
            if (block instanceof InvoiceDataBlock) {
               InvoiceDataBlock idb = (InvoiceDataBlock)block;
               if (!Database.getInstance().getSettings().get(key + "." + idb.getSettings().getKey(), true))
                  continue;
            }

            // A paragraph block is added only when its body is non-empty, with its title (plus the
            // English title when bilingual) as header.
            if (block.getType().equals(InvoiceBlockType.PARAGRAPH)) {
               if (isset(block.getBody())) {
                  addBlock(generalTextBlock(block.getBody(), null, 0).addHeader(0,
                     newText(block.getTitle().toUpperCase() + (bilingual ? " / " + block.getEnglishTitle().toUpperCase() : ""),
                        newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
                        .setMargin(new Insets(1, 1, 1, 0))), space, border);
               }
            }else if (block.getType().equals(InvoiceBlockType.TABLE)) {
               if (isset(block.getBody())) {
                  // The table body is parsed as properties text. Any exception is logged and only
                  // this block is skipped, so the rest of the page is still built.
                  try {
                     OrderedProperties properties = new OrderedProperties();
                     properties.load(new StringReader(block.getBody()));

                     // Two key/value column pairs per row; a null result means every entry had an
                     // empty value, and the block is left out.
                     LBlock tableBlock = tableDataBlock(properties, 2);
                     if (tableBlock != null) {
                        addBlock(tableBlock.addHeader(0, newText(block.getTitle().toUpperCase() + (bilingual ? " / " + block.getEnglishTitle().toUpperCase() : ""),
                           newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
                           .setMargin(new Insets(1, 1, 1, 0))), space, border);
                     }
                  }
                  catch (Exception e) {
                     Log.error("Load table data block body.", e);
                  }
               }
            }
         }
      }

      // Invoice items:
      if (items != null) {
         // Type separation defaults to on and produces a services block followed by a products
         // block. Each list is filtered from items, so an item whose type is neither PRODUCT_TYPE
         // nor SERVICE_TYPE is in neither list.
         if (Database.getInstance().getSettings().get(key + ".items.typeSeparation", true)) {
            // Cannot be null here because items was checked above; an empty list simply skips the
            // block.
            Collection<InvoiceItem> services = getServices();
            if (!services.isEmpty()) {

               addBlock(invoiceItemsBlock(services, true).addHeader(0, newText(InvoiceBundle.getString("INVOICE_SERVICES").toUpperCase() +
                        (bilingual ? " / SERVICES" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
                        .setMargin(new Insets(1, 1, 1, 0))),
                  space, border);
            }

            Collection<InvoiceItem> products = getProducts();
            if (!products.isEmpty()) {
               addBlock(invoiceItemsBlock(products, true).addHeader(0, newText(InvoiceBundle.getString("INVOICE_PRODUCTS").toUpperCase() +
                        (bilingual ? " / PRODUCTS" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
                        .setMargin(new Insets(1, 1, 1, 0))),
                  space, border);
            }

         }
         else {
            // With separation off, all items appear in one block in their prepared order.
            addBlock(invoiceItemsBlock(items, false).addHeader(0, newText(InvoiceBundle.getString("INVOICE_PRODUCTS_AND_SERVICES").toUpperCase() +
                     (bilingual ? " / PRODUCTS AND SERVICES" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
                     .setMargin(new Insets(1, 1, 1, 0))),
               space, border);
         }
      }

      // Invoice body (items summary):
      addBlock(invoiceBodyBlock("items", items), space, border);

      // Payment QR code (Hungarian instant payment format) of a wire transfer:
      if (invoice.getPaymentType() == PaymentType.WIRE && Language.HU.equals(Language.getDefaultLocale()))
         addBlock(qrCode(invoice, seller), space, border);

      // Other text:
      String text = Database.getInstance().getSettings().get(key + ".other.text", "");
      // The other-text block needs its enabling flag plus either non-empty text or a positive
      // count of empty rows.
      if (Database.getInstance().getSettings().get(key + ".otherBlock", true) &&
            (isset(text) || Database.getInstance().getSettings().get(key + ".other.emptyRows", 0) > 0))
         addBlock(generalTextBlock(text, null, Database.getInstance().getSettings().get(key + ".other.emptyRows", 0)).addHeader(newText(InvoiceBundle.getString("INVOICE_OTHER").toUpperCase() +
            (bilingual ? " / OTHER" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
            .setMargin(new Insets(1, 1, 1, 0))), space, border);

      // Invoice notes:
      text = Database.getInstance().getSettings().get(key + ".notes.text", DefaultTexts.getDefaultInvoiceNote());
      // Notes combine the invoice's own notes with the configured text, which falls back to
      // DefaultTexts' invoice note, so the block can appear even when the invoice has no notes.
      if (Database.getInstance().getSettings().get(key + ".notesBlock", true) &&
            (isset(invoice.getNotes()) || isset(text) || Database.getInstance().getSettings().get(key + ".notes.emptyRows", 0) > 0))
         addBlock(generalTextBlock(invoice.getNotes(), text, Database.getInstance().getSettings().get(key + ".notes.emptyRows", 0)).addHeader(0, newText(InvoiceBundle.getString("INVOICE_NOTE").toUpperCase() +
            (bilingual ? " / NOTES" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
            .setMargin(new Insets(1, 1, 1, 0))), space, border);

      // Signatures:
      text = Database.getInstance().getSettings().get(key + ".signs.text", "");
      // Signatures default to shown; the captions for both parties gain an English second line
      // when bilingual.
      if (Database.getInstance().getSettings().get(key + ".signsBlock", true))
         addBlock(signsBlock(text, Database.getInstance().getSettings().get(key + ".signs.emptyRows", 0), InvoiceBundle.getString("INVOICE_SERVICE_PROVIDER") + (bilingual ? "\nService provider" : ""),
               InvoiceBundle.getString("INVOICE_BUYER") + (bilingual ? "\nCustomer" : "")).addHeader(0, newText(InvoiceBundle.getString("INVOICE_SIGNATURE").toUpperCase() +
            (bilingual ? " / SIGN" : ""), newFont(accentuatedFontStyle), border ? CENTER : WEST, AUTO_SIZING)
            .setMargin(new Insets(1, 1, 1, 0))), space, border);

      // Extra page:
      if (Database.getInstance().getSettings().get(key + ".extraPageBlock", false)) {
         String extraTitle = Database.getInstance().getSettings().get(key + ".extraPage.title", "");
         String extraText = Database.getInstance().getSettings().get(key + ".extraPage.text", "");

         // Blank or whitespace-only title and text together add nothing, not even a page break.
         if (extraTitle.trim().length() > 0 || extraText.trim().length() > 0) {
            // The break comes first, so the extra title and text start on a new page.
            add(new LAbstract.PageBreak());

            if (extraTitle.trim().length() > 0) {
               add(newText(extraTitle, newFont(accentuatedFontStyle), border ? CENTER : WEST, new LSizing(100, 12))
                  .setMargin(new Insets(2, 0, 2, 0)).setBorder(new LLineBorder(0, 0, 1, 0)));
            }

            // The text block is added even when only the title is non-blank, in which case it
            // holds empty or whitespace text.
            LTextBlock textBlock = new LTextBlock(extraText, newFont(), WEST);
            textBlock.setMargin(new Insets(1, 2, 1, 2));
            add(textBlock);
         }
      }

      // Footer:
      addFooter(footerBlock(pf));
   }

   /**
    * Gets products.
    *
    * @return products.
    */
   public Collection<InvoiceItem> getProducts() {
      // Returns null when items is null; otherwise a new list each call, keeping the order of
      // items.
      if (items == null)
         return null;

      List<InvoiceItem> products = new ArrayList<>();
      for (InvoiceItem item : items)
         if (item.getType() == InvoiceItemType.PRODUCT_TYPE)
            products.add(item);

      return products;
   }

   /**
    * Gets services.
    *
    * @return services.
    */
   public Collection<InvoiceItem> getServices() {
      // Same contract as getProducts, but it keeps SERVICE_TYPE items.
      if (items == null)
         return null;

      List<InvoiceItem> services = new ArrayList<>();
      for (InvoiceItem item : items)
         if (item.getType() == InvoiceItemType.SERVICE_TYPE)
            services.add(item);

      return services;
   }

   /**
    * Merges items in first-occurrence order. Example: for [A qty 2, B, C qty 3] where C is similar
    * to A, the result is [A' qty 5, B]. Each similar item is folded into a copy of the first one
    * and removed from further processing.
    */
   private Collection<InvoiceItem> autoMergeItems(Collection<InvoiceItem> items) {
      if (items == null)
         return null;

      // Merging is off by default, and then the original collection is returned unchanged.
      if (!Database.getInstance().getSettings().get("invoice.mergeItems", false))
         return items;

      // Passed negated to isSimilarTo, so when merging of different prices is allowed, the price
      // check is not requested.
      boolean mergeWidthDifferentPrices =
         Database.getInstance().getSettings().get("invoice.mergeDifferentPriceItems", false);

      LinkedList<InvoiceItem> remainingItems = new LinkedList<>(items);
      List<InvoiceItem> mergedItems = new ArrayList<>();

      List<InvoiceItem> itemsToRemove = new ArrayList<>();
      while (!remainingItems.isEmpty()) {
         InvoiceItem item = remainingItems.pop(); // Remove first element.

         // We should process a copy of the item, in order to avoid altering the original value:
         InvoiceItem newItem = new InvoiceItem();
         // Work is done on a copy, so mergeItems never changes the items of the invoice.
         newItem.set(item);

         // Search for similar items:
         itemsToRemove.clear();
         // Each candidate is compared with the copy as it is being merged, so quantity or price
         // changed by an earlier merge in this pass is what the next check sees.
         for (InvoiceItem otherItem : remainingItems) {
            // Check for positive similarity, also allowing for the check of equal prices, depending on settings:
            if (newItem.isSimilarTo(otherItem, !mergeWidthDifferentPrices)) {
               mergeItems(newItem, otherItem);
               itemsToRemove.add(otherItem);
            }
         }

         // Merged items are removed only after the loop, because removing them from remainingItems
         // while iterating it would throw ConcurrentModificationException.
         remainingItems.removeAll(itemsToRemove); // Remove all similar elements.

         mergedItems.add(newItem);
      }

      return mergedItems;
   }

   /**
    * Tries to merge the second item into the first one, taking into account their quantity and price values.
    * <p>
    * Beware that this method alters the properties of the base item.
    *
    * @param base       the base item.
    * @param additional the item that should be merged in the base item.
    */
   private void mergeItems(InvoiceItem base, InvoiceItem additional) {
      // Compares the price fields directly with Objects.equals, so two null prices count as equal
      // and only the quantities are added.
      if (Objects.equals(base.price, additional.price))
         mergeItemsWithEqualPrice(base, additional);
      else
         mergeItemsWithDifferentPrice(base, additional);
   }

   /**
    * Tries to merge the second item into the first one, taking into account that both have equal prices.
    * <p>
    * Beware that this method alters the properties of the base item.
    *
    * @param base  the base item.
    * @param other the item that should be merged into in the base item.
    */
   private void mergeItemsWithEqualPrice(InvoiceItem base, InvoiceItem other) {
      // Only the quantity changes; the unit price stays as it is.
      base.setQuantity(base.getQuantity().add(other.getQuantity()));
   }

   /**
    * Tries to merge the second item into the first one, creating a combined price and resolving any differences in
    * quantity and price between the two items.
    * <p>
    * Beware that this method alters the properties of the base item.
    *
    * @param base       the base item.
    * @param additional the item that should be merged in the base item.
    */
   private void mergeItemsWithDifferentPrice(InvoiceItem base, InvoiceItem additional) {
      // The quantities are summed and the unit price becomes total net sum divided by total
      // quantity. Example: net sums 20.00 and 13.00 with quantities 2 and 1 give quantity 3 and
      // price 33.00 / 3 = 11.00.
      BigDecimal quantity = base.getQuantity().add(additional.getQuantity());
      BigDecimal price = base.getNetSum().add(additional.getNetSum());

      base.setQuantity(quantity);
      // BigDecimal.divide with only a rounding mode keeps the scale of the summed net amount and
      // rounds half up; if the quantities add up to zero it throws ArithmeticException.
      base.setNetPrice(price.divide(quantity, RoundingMode.HALF_UP));
   }

   /**
    * Changes the items in place and returns the same collection, or null when it receives null.
    */
   private Collection<InvoiceItem> updateInvoiceItems(Collection<InvoiceItem> items) {
      if (items != null)
         for (InvoiceItem item : items) {
            createPropertiesString(item);
         }

      return items;
   }

   /**
    * Builds a borderless table of "key:" / value pairs, cols pairs per row. It returns null when
    * properties is null, when cols is not positive, or when no entry has a non-empty value.
    */
   public LBlock tableDataBlock(OrderedProperties properties, int cols) {
      // Check input:
      if (properties != null && cols > 0) {

         // Create a usable properties list:
         ArrayList<String[]> data = new ArrayList<>();

         String value, title;
         for (Map.Entry<String, String> e: properties.entrySet()) {
            value = e.getValue();
            title = e.getKey();
            // Entries with empty values are dropped, and a colon is appended to each key used as a
            // label.
            if (isset(value))
               data.add(new String[] {title + ":", value});
         }

         // Check for minimum rows:
         if (data.isEmpty())
            return null;

         // Create the drawer:
         LTable table = newTable(cols * 2, newFont(), CENTER, new LSizing(100, 12));
         table.setBorder(null);
         table.setBodyMargin(new Insets(1, 2, 2, 2));
         table.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));

         // Set columns size:
         table.getSettings().setMargin(new Insets(1, 2, 1, 2));
         table.getSettings().setBorder(null);
         // Column 2i holds a label and column 2i+1 its value; only the label columns get an
         // explicit size, and value columns are set to not chop their text.
         for (int i = 0; i < cols; i++) {
            // Title:
            table.getColumnSettings(i * 2).setDirection(NORTH_WEST);

            // Value:
            table.getColumnSettings(i * 2 + 1).setChopped(false);

            // Sizes:
            table.setSizing(i * 2, 0, 14);
         }

         // Compute rows required:
         int iMax = (int)Math.ceil(data.size() / (double)cols);

         // For every required row...
         for (int i = 0; i < iMax; i++) {
            // ... we create an empty array:
            String[] row = new String[cols * 2];

            // ... compute the required columns:
            for (int j = 0; j < cols; j++) {
               // Entries are filled column by column. Example: 5 entries with cols 2 give iMax 3;
               // row 0 takes entries 0 and 3, row 1 takes 1 and 4, and row 2 takes 2 with its last
               // pair left null.
               int k = i + j * iMax;
               if (k < data.size()) {
                  row[j * 2] = data.get(k)[0];
                  row[j * 2 + 1] = data.get(k)[1];
               }
            }

            // ... and finally we add the row to the drawer:
            table.addRow(row);
         }

         // Return the result:
         return table;
      }

      // Unsuccessful result:
      return null;
   }

   /**
    * Adds a block to the page, first adding a spacer box when addSpace is set or borders are off.
    */
   private void addBlock(LInterface b, boolean addSpace, boolean border) {
      if (addSpace || !border) {
         LInterface block = newBox(CENTER, new LSizing(100, 12, 5, 11));
         add(block);
      }

      // With borders, the block always gets the last three edges and gets the first edge only when
      // spaced; unspaced blocks therefore rely on the edge of the block above. Without borders,
      // addSpace && border is false, so all edges are zero.
      if (border)
         b.setBorder(new LLineBorder(addSpace && border ? 1 : 0, 1, 1, 1, Color.black));
      else
         b.setBorder(new LLineBorder(addSpace && border ? 1 : 0, 0, 0, 0, Color.black));

      add(b);
   }
}
