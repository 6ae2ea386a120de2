/*
 * Moves text between Swing components and the system clipboard. copyText(Component) takes the
 * selection, or the whole text, from a text component or label and passes it to copyText(String),
 * which wraps it in a StringSelection. pasteText reads through getText and either inserts at the
 * caret or replaces the current selection. A null or unsupported component is only logged, and
 * copyHtml places an HtmlSelection on the clipboard instead of plain text.
 */
package net.norvoto.ws.general;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.html.HtmlSelection;
import net.norvoto.ws.system.Log;

/**
 * Clipboard helper functions
 * 
 */
public class ClipboardTools {

	/**
	 * Copy component text to clipboard
	 * @param textComponent - text component to copy from
	 */
	public static void copyText(Component textComponent) {
		if (textComponent instanceof JTextComponent) {
			JTextComponent jTextComponent = (JTextComponent) textComponent;
			String selectedText = jTextComponent.getSelectedText();
			// The whole text is used only when nothing is selected, so a selected word copies just
			// that word while an unselected field copies its full contents.
			copyText( selectedText == null ? jTextComponent.getText() : selectedText );
		} else if (textComponent instanceof JLabel) {	
			copyText(((JLabel) textComponent).getText());
		} else {
			if (textComponent != null)
				Log.warning("Copy from component that does not contain text: " + textComponent.getClass().getName());
			else
				Log.warning("Copy from null component.");
		}
	}
	
	/**
	 * Paste from clipboard to component
	 * @param textComponent - text component to paste to
	 */	
	public static void pasteText(Component textComponent) {
		if (textComponent instanceof JTextComponent) {
			JTextComponent jTextComponent = (JTextComponent) textComponent;
			// With no selection the clipboard text is inserted into the document at the caret
			// position; otherwise replaceSelection swaps the selected range for it.
			if (jTextComponent.getSelectedText() == null) {
				try {		
					jTextComponent.getDocument().insertString(jTextComponent.getCaretPosition(), getText(), null);
				} catch (BadLocationException ex) {
					// A caret position outside the document raises BadLocationException, which is
					// logged, and the paste is dropped.
					Log.warning("Paste to bd location.", ex);
				}
			} else {
				jTextComponent.replaceSelection(getText());
			}
		} else {
			if (textComponent != null)
				Log.warning("Paste to uneditable component: " + textComponent.getClass().getName());
			else
				Log.warning("Paste to null component.");
		}
	 }
					  
	/**
	 * Return text from clipboard
	 * @return - text from clipboard	 
	 */	
	public static String getText() {
		String result = "";
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		
		// Only string-flavoured contents are read, so clipboard data such as an image or file list
		// leaves result as the empty string.
		boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText) {
			try {
				result = (String) contents.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException | IOException ex) {
				// A read failure is logged and the empty string is returned, so callers do not see
				// the exception.
				Log.error("Get clipboard text.", ex);
			}
		}
		
		return result;
	}	
	
	/**
	 * Copy string to clipboard
	 * @param s - text to set to clipboard
	 */	
	public static void copyText(String s) {        
		StringSelection stringSelection = new StringSelection(StringUtils.nullSafe(s));
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Passing a null owner means no lostOwnership callback arrives when another application
		// replaces the clipboard contents.
		clipboard.setContents(stringSelection, null);
	}		
	
	/**
	 * Copy HTML text formated to clipboard 
	 * @param aString - text to set to clipboard
	 */	
	public static void copyHtml(String aString) {
		// Null or empty input leaves the clipboard untouched, whereas copyText(String) always
		// overwrites it.
		if (aString != null && !aString.isEmpty()) {
			HtmlSelection htmlSelection = new HtmlSelection(aString);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(htmlSelection, null);
		}
	}	
	
}
