/*
 * Shows a zoomable on-screen preview of the pages a PrintInterface draws, and lets the user print
 * them, save them as a PDF file, or hand the PDF bytes to registered actions. setPrinter must run
 * before initialize, because initialize reads the printer's key to load PrintSettings and
 * deinitialize stores those settings again. resetPage asks the printer for a page count on an
 * offscreen graphics and creates one PagePanel per page. resetPageLayout then places these panels
 * in a grid on the event thread, and each panel paints itself by delegating to the printer at the
 * slider's zoom. The print paths queue page count times copies pages in a Book and run the
 * PrinterJob on a background thread while the status bar shows progress.
 */
package net.norvoto.ws.print;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import net.norvoto.commons.ObjectFileActionInterface;
import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.lpdf.PDFGraphicsRenderingHints;
import net.norvoto.swings.ActionGeneratorInterface;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.swings.GradientPanel;
import net.norvoto.swings.SliderWithButtons;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.file.PDFFileFilter;
import net.norvoto.ws.file.PDFFileView;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;

/**
 * This class provides a way to print generated page structures.
 * It constructs printing dialog and provides different print formats.
 */
public class PDFPagePrinter extends DialogPanel implements Initializer,ActionListener {
	
	/**
	 * Localized labels, shared by all instances.
	 */
	private static final ResourceBundle bundle = PrintBundle.getResource();
	
	/**
	 * Built in initialize from the printer's key, so this is null until then; getSettings,
	 * printToStream and the layout code all depend on it.
	 */
	private PrintSettings settings;

	/**
	 * Set by setPrinter; most methods dereference it without a null check, so a printer is
	 * required before initialize.
	 */
	private PrintInterface printer      = null;
	private int            pageCount    = 0;
	/**
	 * Rebuilt by resetPage and placed into pagePanel by resetPageLayout; the two calls are always
	 * made as a pair.
	 */
	private final ArrayList<JPanel> pages = new ArrayList<>();

	/**
	 * When false, the print button skips the actual print but still closes the dialog and fires
	 * "print".
	 */
	private boolean printExecutionEnabled = true;
	/**
	 * When false, the save button skips the file dialog but still fires "save".
	 */
	private boolean saveExecutionEnabled  = true;

	/**
	 * Passed on to the printables so they reset the printer between copies.
	 */
	private boolean    resetEveryCopy = false;
	/**
	 * Set by setCopies; initialize writes it into the loaded settings, so it overrides the stored
	 * copy count.
	 */
	private Integer    defaultCopies  = null;
	private final boolean    closeByPrint   = true;
	private final boolean    closeBySave    = false;
	/**
	 * Replaced by setPrinter when the printer has a name, or by setTitle.
	 */
	private String     title          = PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_PRINTOUT");
	/**
	 * Used by getFileName only when the printer has no name.
	 */
	private       String                  fileName;
	private final ActionListenerSet       actionListenerSet;
	/**
	 * Graphics class the printer was last reset with; autoResetPrinter compares against it to
	 * decide whether to reset again.
	 */
	private       Class                   lastGraphicsClass;
	/**
	 * Turned into footer buttons by resetActionButtons during initialize, so actions must be added
	 * before that; equal actions are stored once.
	 */
	private final Set<ObjectFileActionInterface> actions           = new HashSet<>();
	private       Component               sidePane;
	private       PrintoutSettingsDialog  settingsDialog         = null;
	private JButton cancel;

	private JPanel                decoratedLogoPanel;
	private JPanel                footPanel;
	private JLabel                logo;
	private JPanel               logoPanel;
	private JPanel               mainPanel;
	private JPanel               menuPanel;
	private JPanel                pageMainPanel;
	private JPanel               pagePanel;
	private JScrollPane           pageScrollPane;
	private JButton               printButton;
	private JButton               saveButton;
	private SliderWithButtons     slider;
	private PDFPagePrinterToolBar toolBar;
	
	/**
	 * The listener set is created after initComponents, so outside listeners can only attach once
	 * construction is done.
	 */
	public PDFPagePrinter() {
		super();
		this.initComponents();
		this.actionListenerSet = new ActionListenerSet(this);
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}

	public PDFPagePrinterToolBar getToolBar() {
		return this.toolBar;
	}

	@Override
	public Icon getLogo() {
		return TangoIcon.get("actions/print",32);
	}
	
	/**
	 * Puts one component per registered action into the footer, each at index count minus one,
	 * which places it just before the last footer component, the cancel button. The action
	 * receives the printed object's class, or null when there is none, together with a button that
	 * runs it. Because the actions sit in a HashSet, the order of these buttons is not defined.
	 */
	private void resetActionButtons() {
	    for(final ObjectFileActionInterface action : this.actions) {
        	Component c = action.getComponent(this.printer!=null && this.printer.getObject()!=null ? this.printer.getObject().getClass() : null,new ActionButton(action));
        	GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.insets = new java.awt.Insets(5,0,5,5);
            this.footPanel.add(c,gridBagConstraints,this.footPanel.getComponentCount()-1);
        }
	}

	/**
	 * Button that renders the whole printout to PDF in memory and hands the bytes to its action,
	 * together with the printed object, the file name and the extension "pdf".
	 */
	private class ActionButton extends JButton implements ActionListener {
		private final ObjectFileActionInterface action;
		
		ActionButton(ObjectFileActionInterface action_) {
	        super();
	        this.action = action_;
	        this.addActionListener(this);
        }

		@Override
        public void actionPerformed(final ActionEvent e_) {
			try{
                // The dialog is closed as confirmed only after the action returns; any exception
                // is logged and leaves the dialog open.
                try(final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    PDFPagePrinter.this.printToStream(bos);
                    this.action.action(PDFPagePrinter.this.printer.getObject(), PDFPagePrinter.this.getFileName(), "pdf", bos.toByteArray());
                    PDFPagePrinter.this.dialog.setOkPressed(true);
                    PDFPagePrinter.this.dialog.setVisible(false);
                }
			}catch(final Exception ex) {
			    Log.error("PDF action.",ex);
			}
        }
	}

    /**
     * Listeners receive "pageSetup", "print" and "save" from this panel, as well as events
     * forwarded from the printables.
     */
    public ActionListenerSet getActionListenerSet() {
    	return this.actionListenerSet;
    }

    /**
	 * This method arranges the page panels in a grid according to the visible width
	 * and the current zoom.
	 */
	private void resetPageLayout() {
	    // Deferred to the event thread, so it can be called from resize and change handlers;
	    // pagePanel stays hidden while its children are removed and added again.
	    SwingUtilities.invokeLater(() -> {
            PDFPagePrinter.this.pagePanel.setVisible(false);
            PDFPagePrinter.this.pagePanel.removeAll();
            // Subtracting 20 pixels leaves room for the page insets and the scroll bar.
            int width = PDFPagePrinter.this.pageScrollPane.getWidth()-20;
            // Computes how many pages fit side by side at the current zoom. For a usable width of
            // 1000 px and a page 595 units wide, zoom 100 gives 1000*100/595/100 = 1.68, so 1
            // column, and zoom 50 gives 3.36, so 3 columns. If no page fits, cols is 0; the wrap
            // test is then always true and each page gets its own row.
            int cols  = (int) (width*100/PDFPagePrinter.this.settings.getPageFormat().getWidth()/PDFPagePrinter.this.slider.getValue());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx  = 0;
            gbc.gridy  = 0;
            gbc.insets = new java.awt.Insets(5,5,5,5);

            // Pages are filled in row by row, wrapping to the next row once gridx reaches cols.
            for(JPanel p : PDFPagePrinter.this.pages) {
                PDFPagePrinter.this.pagePanel.add(p,gbc);
                if(++gbc.gridx>=cols) {
                    gbc.gridx = 0;
                    gbc.gridy++;
                }
            }
            PDFPagePrinter.this.pagePanel.setVisible(true);
        });
	}
	
	/**
	 * Wires the preview after setPrinter has run. The settings are loaded from the printer's key,
	 * then a pending setCopies value overrides the stored copies, and the toolbar receives the
	 * settings. After that the drag-scroll and zoom handlers are attached and the first set of
	 * pages is built.
	 */
	@Override
	public void initialize() {
	    this.resetActionButtons();
		this.settings = new PrintSettings(this.printer.getKey());
	    this.settings.load();
		if(this.sidePane instanceof Initializer) {
			((Initializer)this.sidePane).initialize();
		}
		if(this.defaultCopies!=null) {
			this.settings.setCopies(this.defaultCopies);
		}
		this.toolBar.setSettings(this.settings);
		this.slider.setValue(100);
		final MouseAdapter scrollListener = new HandScrollListener();
		this.pageScrollPane.getViewport().addMouseMotionListener(scrollListener);
		this.pageScrollPane.getViewport().addMouseListener(scrollListener);
		// Each wheel event changes the zoom by exactly 5 percent, whatever the number of notches:
		// scrolling down zooms out and scrolling up zooms in. The pages are then rebuilt at the
		// new size.
		this.pageScrollPane.getViewport().addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(final MouseWheelEvent e_) {
				int notches = e_.getWheelRotation();
			    if (notches>0) {
			    	PDFPagePrinter.this.slider.decrement(5);
			    }else {
			    	PDFPagePrinter.this.slider.increment(5);
			    }
			    PDFPagePrinter.this.resetPage(false);
			    PDFPagePrinter.this.resetPageLayout();
			}
		});
    	// The zoom range is 25 to 300 percent, which also keeps the divisor in resetPageLayout
    	// away from zero.
    	this.slider.setMinimum(25);
    	this.slider.setMajorTickSpacing(25);
    	this.slider.setMinorTickSpacing(1);
    	this.slider.setMaximum(300);
    	this.slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e_) {
				// Rebuilds only once the user releases the slider, not on every intermediate drag
				// value.
				if(!((JSlider)e_.getSource()).getValueIsAdjusting()) {
				    PDFPagePrinter.this.resetPage(false);
				    PDFPagePrinter.this.resetPageLayout();
				}
			}
    	});
	    // Sized to the full screen, within the maximum size set in initComponents.
	    this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
	    this.toolBar.getActionListenerSet().addActionListener(this);
	    // Builds the pages for the initial zoom of 100 percent.
	    this.resetPage(false);
	    this.resetPageLayout();
	}

	/**
	 * Handles commands from the toolbar and the side pane. "pageSetup" sets the zoom so that one
	 * page width fills 90 percent of the scroll pane: 1000 px over 595 units gives 151. It then
	 * forwards the command to outside listeners. "setup" tells the printer its setup changed.
	 * Every command then forces a full printer reset and rebuilds the pages.
	 */
	@Override
	public void actionPerformed(final ActionEvent e_) {
		if(e_.getActionCommand().equals("pageSetup")) {
	    	this.slider.setValue((int)((this.pageScrollPane.getWidth()*90.0f)/this.settings.getPageFormat().getWidth()));
	    	this.actionListenerSet.fireActionPerformed("pageSetup");
		}else if(e_.getActionCommand().equals("setup")) {
		    this.printer.setupChanged();
		}
		this.resetPage(true);
		this.resetPageLayout();
	}

	@Override
	public void deinitialize() {
		if(this.sidePane instanceof Initializer) {
			((Initializer)this.sidePane).deinitialize();
		}
		this.settings.store();
	}
	
	/**
	 * Pans the preview by dragging; pp holds the last mouse point in viewport coordinates.
	 */
	class HandScrollListener extends MouseInputAdapter {
		private final Point pp = new Point();
		
		@Override
        public void mouseDragged(final MouseEvent e_) {
			JViewport vport = PDFPagePrinter.this.pageScrollPane.getViewport();
			Point cp = e_.getPoint();
			Point vp = vport.getViewPosition();
			// The view moves opposite to the mouse: dragging 30 px to the right lowers the view x
			// by 30, so the content follows the cursor.
			vp.translate(this.pp.x-cp.x,this.pp.y-cp.y);
			// Asks the page panel to make the shifted viewport rectangle visible, which scrolls
			// the viewport to it.
			PDFPagePrinter.this.pagePanel.scrollRectToVisible(new Rectangle(vp,vport.getSize()));
			// The viewport itself does not move, so successive deltas measured against it stay
			// consistent.
			this.pp.setLocation(cp);
        }
		
		@Override
		public void mousePressed(final MouseEvent e_) {
			this.pp.setLocation(e_.getPoint());
		}
		
		@Override
		public void mouseReleased(final MouseEvent e_) {
			PDFPagePrinter.this.pagePanel.repaint();
		}
	}
	
	/**
	 * Panel for one page, which paints a shaded frame and then the page content scaled to the
	 * current zoom.
	 */
	private final class PagePanel extends JPanel {
		
		private final int index;
		
		PagePanel(final int index_) {
	        super();
	        this.index = index_;
        }
		
		@Override
		public void paintComponent(final Graphics g_) {
			Graphics2D g2 = (Graphics2D)g_;
		    PDFGraphicsRenderingHints.set(g2);
		    super.paintComponent(g2);

			// Draws five nested outlines for lineWidth 10, 8, 6, 4 and 2, with stroke widths 5
			// down to 1. pct runs 0, 0.22, 0.44, 0.67, 0.89 and weights gray against black, so the
			// widest stroke uses all black weight and the thinnest mostly gray.
			int steps = 10;
			for(int lineWidth = steps;lineWidth>=2;lineWidth-=2) {
				float pct = (float)(steps-lineWidth)/(steps-1);
				g2.setColor(Tools.getMixedColor(Color.gray,pct,Color.black,1.0f-pct));
				g2.setStroke(new BasicStroke((float)(lineWidth/2.0)));
				g2.drawRect(0, 0, this.getWidth(), this.getHeight());
			}

		    // The scale is applied only after the frame, so the frame stays the same size at every
		    // zoom while page units are mapped to pixels.
		    double zoom = PDFPagePrinter.this.slider.getValue()/100.0;
		    g2.scale(zoom, zoom);
		    g2.setColor(Color.black);

		    PDFPagePrinter.this.constructPage(g2, this.index);
        }
	}
	
	/**
	 * index_ is a position in the footer's component list.
	 */
	public void addButton(final JButton button_,final int index_) {
		this.footPanel.add(button_,index_);
	}
	
	/**
	 * This method draws the page with the given index using the given graphics.
	 *
	 * @param  page_       Graphics to draw the page with.
	 * @param  index_      Index of the page to construct.
	 */
	private void constructPage(final Graphics2D page_,final int index_) {
		// Draws the page in page-format units; the caller has already applied the zoom scale.
		this.printer.constructPage(page_,this.settings.getPageFormat(),index_,0);
	}

	/**
	 * This method sets up a page panel with no border, white background and a size
	 * according to the page format and the current zoom.
	 *
	 * @param  page_       Panel to set up.
	 */
	private void initializePagePanel(final JPanel page_) {
		// Sizes the panel to the page at the current zoom and fixes its minimum, preferred and
		// maximum size to that value, so GridBagLayout never stretches or shrinks it.
		page_.setBorder(null);
		page_.setBackground(Color.white);
		// Example: a page 595 by 842 units at zoom 150 becomes 892 by 1263 pixels after
		// truncation.
		page_.setMinimumSize(new Dimension((int)(this.settings.getPageFormat().getWidth()*this.slider.getValue()/100.0),(int)(this.settings.getPageFormat().getHeight()*this.slider.getValue()/100.0)));
		page_.setPreferredSize(page_.getMinimumSize());
		page_.setMaximumSize(page_.getMinimumSize());
		page_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	/**
	 * Resets the printer's page state when forced, or when measuring with a graphics class
	 * different from the previous one; lastGraphicsClass is only updated here.
	 */
	private void autoResetPrinter(final Graphics g_,final boolean force_) {
		if(force_ || (this.printer!=null && !Objects.equals(g_.getClass(),this.lastGraphicsClass))) {
			this.lastGraphicsClass = g_.getClass();
		    this.printer.resetPage(this.settings.getPageFormat());
		}
	}
	
	/**
	 * This method recreates the page panels according to the printer's page count
	 * and the current zoom.
	 *
	 * @param  fullReset_  Whether the printer should be reset in any case.
	 */
	public void resetPage(final boolean fullReset_) {
		// Recreates the page panels without adding them to pagePanel; resetPageLayout must follow
		// to show them. The font settings are pushed to the printer first, so the page count
		// reflects the current font.
		this.pages.clear();
		this.printer.setFontName(this.settings.getFont().getName());
	    this.printer.setFontSize(this.settings.getFont().getSize());
	    
	    // This offscreen graphics is used only to measure the pages, not to display them.
	    Graphics2D g2 = ImageGraphics.getGraphics();
	    this.autoResetPrinter(g2,fullReset_);
	    PDFGraphicsRenderingHints.set(g2);
	    
	    // Scaled the same way PagePanel.paintComponent scales, so the printer measures under the
	    // same transform it later paints with.
	    double zoom = this.slider.getValue()/100.0;
	    g2.scale(zoom, zoom);
	    g2.setColor(Color.black);
	    
	    // A count of 0 leaves the preview empty.
	    this.pageCount = this.printer.getPageCount(g2,this.settings.getPageFormat());
	    
	    for(int i=0;i<this.pageCount;i++) {
	    	JPanel page = new PagePanel(i);
    		this.initializePagePanel(page);
    		this.pages.add(page);
	    }
    }

	/**
	 * This function sets the available of the page setup edit button.
	 *
	 * @param  value_   The available of the page setup edit button.
	 */
	public void setPageSetupEnabled(final boolean value_) {
		this.toolBar.setPageSetupEnabled(value_);
	}

	public PrintInterface getPrinter() {
		return this.printer;
	}

	/**
	 * Returns the dialog passed to setPrinter if there was one. Otherwise it creates a new
	 * instance of the printer's settings dialog class on every call, through its no-argument
	 * constructor. When there is no printer, no class, or instantiation fails (the failure is
	 * logged), it returns null.
	 */
	public PrintoutSettingsDialog getSettingsDialog() {
		if(this.settingsDialog!=null) {
			return this.settingsDialog;
		}
		if(this.printer!=null) {
    		try {
                Class<? extends PrintoutSettingsDialog> settingsDialogClass = this.printer.getSettingsDialogClass();
                if(settingsDialogClass==null) {
                	return null;
                }
				return settingsDialogClass.newInstance();
            } catch (Exception e) {
	            e.printStackTrace();
	            Log.error("Instantiate printer settings class.",e);
            }
		}
		return null;
	}

	/**
	 * This function sets the available of the save action.
	 *
	 * @param  value_   The available of the save action.
	 */
	public void setSaveEnabled(final boolean value_) {
		this.saveButton.setVisible(value_);
	}

	/**
	 * This function sets the available of the print action.
	 *
	 * @param  value_   The available of the print action.
	 */
	public void setPrintEnabled(final boolean value_) {
		this.printButton.setVisible(value_);
	}

	/**
	 * This function sets the available of the copies chooser spinner, if the printing
	 * is enabled.
	 *
	 * @param  value_   The available of the copies chooser spinner.
	 */
	public void setCopiesEnabled(final boolean value_) {
		this.toolBar.setCopiesEnabled(value_);
	}

	public void setPrintExecutionEnabled(final boolean printExecutionEnabled_) {
		this.printExecutionEnabled = printExecutionEnabled_;
	}

	public void setSaveExecutionEnabled(final boolean saveExecutionEnabled_) {
		this.saveExecutionEnabled = saveExecutionEnabled_;
	}

	/**
	 * This function prints the pages as images according to the user selected parameters.
	 *
	 * @throws PrinterException Exception during print.
	 */
	public boolean print() throws PrinterException {
	    try {
	        return this.printPagesAsImage();
	    }catch(final Exception e) {
	        Log.error("Start print.",e);
	    }
        return false;
	}

	/**
	 * This function prints the pages according to the user selected parameters.
	 *
	 * @throws PrinterException Exception during print.
	 */
	public boolean printPages() throws PrinterException {
		PrinterJob printJob   = PrinterJob.getPrinterJob();
        PrintService printerService = this.settings.getPrinterService();
        if (printerService!=null) {
        	printJob.setPrintService(printerService);
        	printJob.setJobName(this.getFileName());
        	printJob.setCopies(1);
    	    PDFPrintable pdfPrintable = new PDFPrintable(this.printer,this.settings.getCopies(),this.resetEveryCopy);
    	    pdfPrintable.getActionListenerSet().addActionListener(this.actionListenerSet);
            if(printJob.printDialog()) {
                Book book = new Book();
                PageFormat pageFormat = this.settings.getPageFormat();
                // validatePage adapts the stored format to the selected printer's printable area.
                pageFormat = printJob.validatePage(pageFormat);
                book.append(pdfPrintable,pageFormat,this.printer.getPageCount(ImageGraphics.getGraphics(),pageFormat)*this.settings.getCopies());
                printJob.setPageable(book);
                // The job runs off the event thread, so the UI stays responsive. The progress
                // indicator is cleared in finally, whether printing succeeds or fails.
                Thread t = new Thread() {
                	@Override
                    public void run()  {
                		ProgressInterface p = StatusBar.getInstance().progress();
            		    try {
            		        p.setIndeterminate(true);
            		        p.setMessage(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINT_IN_PROGRESS"));
            		        printJob.print();
            		    }catch(final Exception pe) {
            		        Log.warning("Printing.",pe);
            		    }finally {
            		        p.clear();
            		    }
                	}
                };
                t.start();
                return true;
            }
        }
        return false;
	}

	/**
	 * Same flow as printPages but uses the image printable, and here the page count is measured
	 * with the stored format before validatePage adjusts it. Any exception while preparing the job
	 * is logged and gives false.
	 */
	public boolean printPagesAsImage() {
	    try {
    		PrinterJob printJob   = PrinterJob.getPrinterJob();
            PrintService printerService = this.settings.getPrinterService();
            if (printerService==null) {
                return false;
            }
    		printJob.setPrintService(printerService);
    		printJob.setCopies(1);
    	    PDFImagePrintable pdfImagePrintable = new PDFImagePrintable(this.printer,this.settings.getCopies(),this.resetEveryCopy);
    	    pdfImagePrintable.getActionListenerSet().addActionListener(this.actionListenerSet);
    	    if(!printJob.printDialog()) {
    	        return false;
    	    }
    	    Book book = new Book();
            PageFormat pageFormat = this.settings.getPageFormat();
            int count = this.printer.getPageCount(ImageGraphics.getGraphics(),pageFormat);
            pageFormat = printJob.validatePage(pageFormat);
            book.append(pdfImagePrintable,pageFormat,count*this.settings.getCopies());
    		printJob.setPageable(book);
    		Thread t = new Thread() {
            	@Override
                public void run()  {
            		ProgressInterface p = StatusBar.getInstance().progress();
            	    try {
            	        p.setIndeterminate(true);
            	        p.setMessage(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINT_IN_PROGRESS"));
            	        printJob.print();
            	    }catch(final Exception pe) {
            	        Log.error("Printing.",pe);
            	    }finally {
            	        p.clear();
            	    }
            	}
            };
            t.start();
            return true;
	    }catch(final Exception e) {
	        Log.error("Print as image.",e);
	    }
        return false;
	}

	/**
	 * This function saves the pages as PDF to a file chosen by the user.
	 *
	 * @throws FileNotFoundException Exception while saving the PDF to the file.
	 */
	public boolean save() throws FileNotFoundException {
		final JFileChooser fc   = new JFileChooserWithOverwriteApprove();
		fc.setPreferredSize(new Dimension(850,500));
		fc.setApproveButtonToolTipText(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_SAVE_AS_PDF"));
		fc.setDialogTitle(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_SAVE_AS_PDF"));
		fc.setFileFilter(new PDFFileFilter());
		fc.setFileView(new PDFFileView());
		final String dir = Database.getInstance().getSettings().get("pdf.viewer.lastSavePath",fc.getFileSystemView().getDefaultDirectory().getPath());
		fc.setCurrentDirectory(new File(dir));
		fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir,this.getFileName(),"pdf")));
		try {
    		if(fc.showSaveDialog(MainWindow.getInstance().getFrame())==JFileChooser.APPROVE_OPTION) {
                final File selectedFile = fc.getSelectedFile();
    			String path = selectedFile.getPath();
    			// Automatically append the extension.
    			if(!FileUtils.extractFileExtension(selectedFile.getName()).toLowerCase().equals("pdf")) {
    				if(!path.endsWith(".")) {
    					path += ".";
    				}
    				path += "pdf";
    			}
                try(FileOutputStream out = new FileOutputStream(path)) {
                    this.printToStream(out);
                    return true;
                }catch(final Exception e) {
                    Log.error("Save PDF.",e);
                    return false;
                }
    		}
		}finally {
		    // Runs even when the dialog is cancelled, so the directory the user browsed to is
		    // remembered.
		    Database.getInstance().getSettings().set("pdf.viewer.lastSavePath",fc.getCurrentDirectory().getPath());
		}
		return false;
	}
	
	/**
	 * Failures are logged and give an empty array instead of an exception.
	 */
	public byte[] createPDF() throws IOException {
		byte[] pdf = new byte[0];
        try(final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            this.printToStream(out);
            pdf = out.toByteArray();
        }catch(final Exception e) {
            Log.error("Create PDF.",e);
        }
		return pdf;
	}

	public void printToStream(final OutputStream bos_) {
		// A new stream printer is created for each call, using the current page format.
		PDFStreamPrinter pdfStreamPrinter = PDFStreamPrinter.createStreamPrinter(this.printer, this.settings.getPageFormat());
		pdfStreamPrinter.print(bos_);
	}

	/**
	 * This method sets the number of copies to print or draw.
	 *
	 * @param  value_       Number of copies to print or save.
	 */
	public void setCopies(final int value_) {
		// Also stored in defaultCopies, so the value is written into the settings on initialize
		// even when this is called earlier.
		this.toolBar.setCopies(this.defaultCopies = value_);
	}

	/**
	 * This method returns the number of copies to print or draw.
	 *
	 * @return Number of copies to print or save.
	 */
	public int getCopies() {
		return this.toolBar.getCopies();
	}

	/**
	 * This method sets if the printer should be reset every copy.
	 *
	 * @param  resetPageForEveryCopy_  If the printer should be reset every copy.
	 */
	public void setResetEveryCopy(final boolean resetPageForEveryCopy_) {
		this.resetEveryCopy = resetPageForEveryCopy_;
	}

	/**
	 * Same as the two-argument form with no explicit settings dialog.
	 */
	public void setPrinter(final PrintInterface printer_) {
	    this.setPrinter(printer_,null);
	}

	/**
	 * This function sets the printer to print as a page.
	 *
	 * @param  printer_         The printer to print as a page.
	 * @param  settingsDialog_  The settings dialog to use, or null.
	 */
	public void setPrinter(final PrintInterface printer_,final PrintoutSettingsDialog settingsDialog_) {
		// Applies the printer's default copies, if any, and takes the printer's title only when
		// the printer reports a name. The toolbar then gets either the given dialog or a new one
		// created from the printer's dialog class.
		this.printer = printer_;
		Integer copies = printer_.getDefaultCopies();
		if(copies!=null) {
			this.setCopies(copies);
		}
		this.settingsDialog = settingsDialog_;
		String name = printer_.getName();
		if(name!=null) {
			this.title = printer_.getTitle();
		}
		this.toolBar.setSettingsDialog(this.getSettingsDialog());
	}

	public void setPrintButtonText(final String value_) {
		this.printButton.setText(value_);
	}

	public void setPrintButtonToolTip(final String value_) {
		this.printButton.setToolTipText(value_);
	}

	public void setSaveButtonText(final String value_) {
		this.saveButton.setText(value_);
	}

	public void setSaveButtonToolTip(final String value_) {
		this.saveButton.setToolTipText(value_);
	}

	public void setCancelButtonText(final String value_) {
		this.cancel.setText(value_);
	}

	public void setCancelButtonToolTip(final String value_) {
		this.cancel.setToolTipText(value_);
	}

	public void setFileName(final String value_) {
		this.fileName = value_;
	}

	/**
	 * For a named printer the name is built as "name (id) date" when the printed object has an id,
	 * otherwise as "name date"; otherwise the fileName field is used. The date is taken at each
	 * call, so two calls can differ. The result is passed through createSafeFileName, except for
	 * the bundle fallback used when no name exists at all.
	 */
	public String getFileName() {
		String name = this.fileName;
	    if(this.printer!=null && this.printer.getName()!=null) {
    		if(this.printer.getObject()!=null && this.printer.getObject().getId()!=null) {
		        name = this.printer.getName() + " (" + this.printer.getObject().getId() + ") " + Format.getDateFormat().format(new Date());
    		}else {
		        name = this.printer.getName() + " " + Format.getDateFormat().format(new Date());
    		}
		}
	    return name!=null ? FileUtils.createSafeFileName(name) : PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_PRINTOUT");
	}

	/**
	 * Moves this panel's listener from the previous side pane to the new one, so its actions reach
	 * actionPerformed, and adds the component to the page area.
	 */
	public void addSidePane(final Component component_,final Object constraints_) {
		if(this.sidePane instanceof ActionGeneratorInterface) {
			((ActionGeneratorInterface)this.sidePane).removeActionListener(this);
		}
		this.sidePane = component_;
		if(this.sidePane instanceof ActionGeneratorInterface) {
			((ActionGeneratorInterface)this.sidePane).addActionListener(this);
		}
		this.pageMainPanel.add(component_,constraints_);
	}

	public PrintSettings getSettings() {
		return this.settings;
	}

	public void addAction(final ObjectFileActionInterface action_) {
		this.actions.add(action_);
	}
	
	public void setTitle(final String title_) {
	    this.title =  title_;
	}

    /**
	 * This method is called from within the constructor to initialize the form.
	 */
    private void initComponents() {                          

        this.logoPanel = new JPanel();
        this.decoratedLogoPanel = new GradientPanel(3);
        this.logo = new JLabel();
        this.mainPanel = new JPanel();
        this.menuPanel = new JPanel();
        this.slider = new SliderWithButtons();
        this.toolBar = new PDFPagePrinterToolBar();
        this.pageMainPanel = new JPanel();
        this.pageScrollPane = new JScrollPane();
        this.pagePanel = new JPanel();
        this.footPanel = new GradientPanel(SwingConstants.RIGHT);
        this.printButton = new JButton();
        this.saveButton = new JButton();
        this.cancel = new JButton();

        this.setMaximumSize(new java.awt.Dimension(1366,850));
        this.setMinimumSize(new java.awt.Dimension(800,600));
        this.setPreferredSize(new java.awt.Dimension(1366,850));
        this.setLayout(new java.awt.BorderLayout());

        this.logoPanel.setRequestFocusEnabled(false);
        this.logoPanel.setLayout(new GridBagLayout());

        this.logo.setHorizontalAlignment(SwingConstants.LEFT);
        this.logo.setIcon(TangoIcon.get("actions/print",48));
        this.logo.setVerticalAlignment(SwingConstants.TOP);
        this.logo.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        this.decoratedLogoPanel.add(this.logo);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        this.logoPanel.add(this.decoratedLogoPanel,gridBagConstraints);

        this.add(this.logoPanel,java.awt.BorderLayout.WEST);

        this.mainPanel.setLayout(new java.awt.BorderLayout());

        this.menuPanel.setMinimumSize(new java.awt.Dimension(787,44));
        this.menuPanel.setPreferredSize(new java.awt.Dimension(787,44));
        this.menuPanel.setLayout(new GridBagLayout());

        this.slider.setMinimumSize(new java.awt.Dimension(150,30));
        this.slider.setPreferredSize(new java.awt.Dimension(150,30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5,0,5,0);
        this.menuPanel.add(this.slider,gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5,0,5,2);
        this.menuPanel.add(this.toolBar,gridBagConstraints);

        this.mainPanel.add(this.menuPanel,java.awt.BorderLayout.NORTH);

        this.pageMainPanel.setLayout(new java.awt.BorderLayout());

        this.pageScrollPane.getViewport().setBackground(Color.gray);
        // Each resize of the scroll pane recomputes the number of page columns.
        this.pageScrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                PDFPagePrinter.this.pageScrollPaneComponentResized(evt);
            }
        });

        // Left transparent so the gray viewport background shows between the pages.
        this.pagePanel.setOpaque(false);
        this.pagePanel.setLayout(new GridBagLayout());
        this.pageScrollPane.setViewportView(this.pagePanel);

        this.pageMainPanel.add(this.pageScrollPane,java.awt.BorderLayout.CENTER);

        this.mainPanel.add(this.pageMainPanel,java.awt.BorderLayout.CENTER);

        this.add(this.mainPanel,java.awt.BorderLayout.CENTER);

        this.footPanel.setMinimumSize(new java.awt.Dimension(716,50));
        this.footPanel.setLayout(new GridBagLayout());

        this.printButton.setIcon(TangoIcon.get("actions/print",22));
        this.printButton.setText(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_PRINT"));
        this.printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PDFPagePrinter.this.printButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(5,0,5,5);
        this.footPanel.add(this.printButton,gridBagConstraints);

        this.saveButton.setIcon(TangoIcon.get("devices/media-floppy",22));
        this.saveButton.setText(PDFPagePrinter.bundle.getString("PDF_PAGE_PRINTER_SAVE"));
        this.saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PDFPagePrinter.this.saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        this.footPanel.add(this.saveButton,gridBagConstraints);

        this.cancel.setIcon(OnebitIcon.get("onebit_33",22));
        this.cancel.setText(PDFPagePrinter.bundle.getString("DIALOG_CANCEL"));
        this.cancel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PDFPagePrinter.this.cancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(5,0,5,5);
        this.footPanel.add(this.cancel,gridBagConstraints);

        this.add(this.footPanel,java.awt.BorderLayout.SOUTH);
    }

    private void pageScrollPaneComponentResized(ComponentEvent evt) {                                                

        this.resetPageLayout();
    }                                               

    /**
     * Prints only when execution is enabled and reports the result to the printer. The dialog is
     * then closed as confirmed and "print" is fired, even when the print returned false.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        try {
        	if(this.printExecutionEnabled) {
            	this.printer.printOrSavePerformed(this.print());
        	}
            this.dialog.setOkPressed(true);
			this.dialog.setVisible(false);
        	this.actionListenerSet.fireActionPerformed("print");
		}catch(final Exception pe) {
            Log.error("Printing page.",pe);
        }
    }

    /**
     * Unlike print, saving leaves the dialog open; "save" is fired whatever the outcome.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        try {
        	if(this.saveExecutionEnabled) {
            	this.printer.printOrSavePerformed(this.save());
        	}
            this.actionListenerSet.fireActionPerformed("save");
		}catch(final FileNotFoundException ex) {
            Log.error("Save page.",ex);
        }
    }

    /**
     * Closes the dialog marked as not confirmed.
     */
    private void cancelActionPerformed(ActionEvent evt) {
		this.dialog.setOkPressed(false);
		this.dialog.setVisible(false);
    }
}
