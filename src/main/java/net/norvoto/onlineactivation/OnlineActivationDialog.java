/*
 * Swing dialog panel that activates the product either with an activation code checked online
 * through OnlineActivator or with a key file chosen on disk, and links to the home and order
 * pages. The salt and password for the online check come in through the two password setters, are
 * kept only in encrypted form via the module's shared core, and are decrypted each time the code
 * button is pressed. A successful activation of either kind updates the main window; the code path
 * also marks the surrounding dialog OK and hides it.
 */
package net.norvoto.onlineactivation;

import icon.general.GeneralIcon;
import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import net.norvoto.commons.Tools;
import net.norvoto.swings.UppercaseDocumentFilter;
import net.norvoto.ws.configuration.ActivationException;
import net.norvoto.ws.configuration.ActivationKeyFileFilter;
import net.norvoto.ws.configuration.ActivationKeyFileView;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

public class OnlineActivationDialog extends DialogPanel {

  private static final ResourceBundle bundle = OnlineActivationBundle.getResource();

  /**
   * Set through enableOnlineActivation; the constructor passes this initial true, so the code row
   * starts visible.
   */
  private boolean useCode = true;
  /**
   * Hold the encrypted passwords; both stay "" until their setters run, and decrypting "" gives
   * "", so the activator then gets an empty salt and password.
   */
  private String privatePassword = "";
  private String publicPassword = "";

  /**
   * Built and placed by initComponents; they are null until it runs, so every other method relies
   * on the constructor having called it first.
   */
  private JLabel box;
  private JTextField code;
  private JButton codeActivation;
  private JLabel codeLabel;
  private JLabel codeTitle;
  private JPanel feet;
  private JLabel fileLabel;
  private JButton keyActivation;
  private JButton order;
  private JLabel orderTile;


  public OnlineActivationDialog() {

    // Must come first: enableOnlineActivation and the lines below use components that
    // initComponents creates.
    initComponents();

    enableOnlineActivation( useCode );

    // The filter sits on the document itself, so it also sees text set by the paste handler
    // through setText, not only typed keys.
    DocumentFilter filter = new UppercaseDocumentFilter();
    ( (AbstractDocument) code.getDocument() ).setDocumentFilter( filter );
    code.addKeyListener( new CodeKeyListener() );
  }


  /**
   * Handles Ctrl+V itself: the whole field is replaced by the trimmed clipboard text instead of
   * inserting at the caret, e.g. a clipboard of "  AB12-CD34\n" leaves exactly "AB12-CD34".
   */
  private class CodeKeyListener extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {

      if ( (e.getKeyCode() == KeyEvent.VK_V) && ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) ) {
        String s = ClipboardTools.getText();
        // With an empty clipboard the event is left unconsumed, so the field's default paste
        // action still runs.
        if (s.isEmpty()) {
          return;
        }
        code.setText( s.trim() );
        // Consuming the event stops the default paste from inserting the untrimmed text a second
        // time.
        e.consume();
      }
    }
  }


  public void setProductIcon(Icon icon) {

    box.setIcon( icon );
  }


  /**
   * Returns the raw field text, not trimmed; code activation below also sends this untrimmed text.
   */
  public String getActivationCode() {

    return code.getText();
  }


  /**
   * Shows or hides the code title, label, field and button together; the order widgets, product
   * image and key-file row stay visible. It is final because the constructor calls it, so no
   * subclass override can run before that subclass is set up.
   */
  public final void enableOnlineActivation(boolean b) {

    this.useCode = b;
    this.codeTitle.setVisible(b);
    this.codeLabel.setVisible(b);
    this.code.setVisible(b);
    this.codeActivation.setVisible(b);
  }


  public String getTitle () {

    return bundle.getString("ONLINE_ACTIVATION_DIALOG_ACTIVATE_PRODUCT");
  }


  public Icon getLogo () {

    // Uses the application's icon from Info at size 48.
    return Info.getInstance().getIcon(48);
  }


  /**
   * Set public password.
   *
   * @param password for save online activator.
   */
  public void setPublicPassword(String password) {

    // Encrypted with whichever core the module holds now, but decrypted with the core held when
    // the code button is pressed, so a setCore call in between must keep the same key.
    publicPassword = OnlineActivationModule.getCore().encryptString( password );
  }


  /**
   * Set private password.
   *
   * @param password for save online activator.
   */
  public void setPrivatePassword(String password) {

    // Becomes the activator's salt when a code is checked, while the public password becomes its
    // password.
    privatePassword = OnlineActivationModule.getCore().encryptString( password );
  }


  /**
   * Lays the panel out on a GridBagLayout: the code label, field and button share row 1, the
   * not-ordered title is row 2, the order button row 3 and the key-file footer row 4, all within
   * columns 0 to 2, while column 3 holds the clickable product image. Font style 0 is plain and 1
   * is bold.
   */
  private void initComponents() {

    codeActivation = new JButton();
    order = new JButton();
    codeTitle = new JLabel();
    orderTile = new JLabel();
    code = new JTextField();
    codeLabel = new JLabel();
    box = new JLabel();
    feet = new JPanel();
    keyActivation = new JButton();
    fileLabel = new JLabel();

    setMinimumSize(new Dimension(600, 320));
    setPreferredSize(new Dimension(600, 320));
    // When the panel itself gains focus, focus is passed on to the code field through
    // formFocusGained.
    addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
        formFocusGained(evt);
      }
    });
    setLayout(new GridBagLayout());

    codeActivation.setFont(new Font("DejaVu Sans", 0, 14));
    codeActivation.setIcon(OnebitIcon.get("onebit_34",22));
    codeActivation.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_ACTIVATE_WITH_CODE"));
 codeActivation.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // Null sizes drop any fixed size, so the button takes the size its text and icon need.
    codeActivation.setMaximumSize(null);
    codeActivation.setMinimumSize(null);
    codeActivation.setPreferredSize(null);
    codeActivation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        codeActivationActionPerformed(evt);
      }
    });
    // Row 1, column 2, right of the code field, stretched vertically to the row's height.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    add(codeActivation, gridBagConstraints);

    order.setFont(new Font("DejaVu Sans", 0, 14));
    order.setIcon(GeneralIcon.get("shopping-basket",22));
    order.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_ORDER"));
 order.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // Fixed at 250 by 40 as minimum, preferred and maximum; the button spans columns 0 to 2 in row
    // 3 and takes half of the vertical weight.
    order.setMaximumSize(new Dimension(250, 40));
    order.setMinimumSize(new Dimension(250, 40));
    order.setPreferredSize(new Dimension(250, 40));
    order.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        orderActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(0, 20, 10, 0);
    add(order, gridBagConstraints);

    codeTitle.setFont(new Font("DejaVu Sans", 1, 16));
    codeTitle.setForeground(new Color(80, 80, 80));
    codeTitle.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_USE_CODE"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.insets = new Insets(15, 0, 10, 0);
    add(codeTitle, gridBagConstraints);

    orderTile.setFont(new Font("DejaVu Sans", 1, 16));
    orderTile.setForeground(new Color(80, 80, 80));
    orderTile.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_NOT_ORDERED"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    add(orderTile, gridBagConstraints);

    code.setFont(new Font("DejaVu Sans", 1, 16));
    code.setHorizontalAlignment(JTextField.CENTER);
    // Minimum and preferred size are both 160 by 30, so the field keeps its width when the panel
    // is shrunk.
    code.setMinimumSize(new Dimension(160, 30));
    code.setPreferredSize(new Dimension(160, 30));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    add(code, gridBagConstraints);

    codeLabel.setFont(new Font("DejaVu Sans", 0, 14));
    codeLabel.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_CODE") + ":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    // Right-aligned in column 0 so the label sits against the field; its 20-pixel left inset
    // matches the order button's.
    gridBagConstraints.insets = new Insets(0, 20, 10, 5);
    add(codeLabel, gridBagConstraints);

    // The image is read from the classpath at this absolute path; clicking it opens the home page.
    box.setIcon(new ImageIcon(getClass().getResource("/net/norvoto/onlineactivation/box_order.png")));
 box.setCursor(new Cursor(Cursor.HAND_CURSOR));
    box.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        boxMouseClicked(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    // Spans rows 0 to 4 in column 3 and, with weightx 0.5 as the only horizontal weight in the
    // layout, takes all spare width.
    gridBagConstraints.gridheight = 5;
    gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(10, 20, 10, 20);
    add(box, gridBagConstraints);

    keyActivation.setFont(new Font("DejaVu Sans", 0, 14));
    keyActivation.setIcon(TangoIcon.get("places/folder", 16));
 keyActivation.setCursor(new Cursor(Cursor.HAND_CURSOR));
    keyActivation.setMaximumSize(new Dimension(27, 27));
    keyActivation.setMinimumSize(new Dimension(27, 27));
    keyActivation.setPreferredSize(new Dimension(27, 27));
    keyActivation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        keyActivationActionPerformed(evt);
      }
    });
    // The folder button and its caption share the feet panel, which is placed as a single cell in
    // row 4.
    feet.add(keyActivation);

    fileLabel.setText(bundle.getString("ONLINE_ACTIVATION_DIALOG_ACTIVATE_WITH_KEY"));
    feet.add(fileLabel);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 0, 15, 0);
    add(feet, gridBagConstraints);
  }

  /**
   * Any failure opening the home page is only logged; the user sees no message.
   */
  private void boxMouseClicked(MouseEvent evt) {

    try {
      Tools.openLinkInBrowser(Info.getInstance().getHomePage());

    } catch (Exception ex) {
      Log.error("Open link.", ex);
    }
  }

  /**
   * Rejects a blank code, queries the activator with the decrypted salt and password, then
   * activates with the returned key or reports why not. The blank check uses trim, but the
   * untrimmed text is what gets sent.
   */
  private void codeActivationActionPerformed(ActionEvent evt) {

    try {
      if (code.getText().trim().isEmpty()) {
        Io.showInfoMessage(
                bundle.getString("ONLINE_ACTIVATION_DIALOG_CODE_ACTIVATION"),
                bundle.getString("ONLINE_ACTIVATION_DIALOG_GIVE_THE_CODE"));
        return;
      }

      // A new activator is built for each click, so nothing carries over between attempts.
      OnlineActivator activator = new OnlineActivator();
      activator.setSalt( OnlineActivationModule.getCore().decryptString( privatePassword ) );
      activator.setPassword( OnlineActivationModule.getCore().decryptString( publicPassword ) );
      String key = activator.getKey(code.getText());
      // A null or empty key counts as an invalid code and shows the same message as an
      // INVALID_ACTIVATION_CODE failure.
      if (key != null && key.length() > 0) {
        Configuration.getInstance().activate(key);
        MainWindow.getInstance().update(true);
        Io.showInfoMessage(
                bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
                bundle.getString("ONLINE_ACTIVATION_DIALOG_SUCCESSFUL_ACTIVATION"));
        // dialog comes from DialogPanel; it is marked OK first and then hidden.
        dialog.setOkPressed(true);
        dialog.setVisible(false);
      }   else   {
        Io.showErrorMessage(
                bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
                bundle.getString("ONLINE_ACTIVATION_DIALOG_INVALID_CODE"));
      }
    } catch (ActivationException ex) {
      Log.error(ex);
      // The exception's own message is shown unchanged, unlike the mapped messages below.
      Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              ex.getMessage());
    } catch (OnlineActivationException ex) {
      // Failure kinds are told apart only by comparing the message with the exception's constants
      // using equals, so any other text falls through to the final program-error message. Checks
      // run in this order, so if two constants held the same text the earlier group would win.
      String m = ex.getMessage();
      // These three kinds are shown as an already-applied code and are not logged.
      if (OnlineActivationException.GENERAL_SCRIPT.equals(m) ||
          OnlineActivationException.QUERY.equals(m) ||
          OnlineActivationException.ALREADY_ACTIVATED.equals(m) ) {
        Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              bundle.getString("ONLINE_ACTIVATION_DIALOG_APPLIED_CODE"));
        return;
      }
      if (OnlineActivationException.INVALID_ACTIVATION_CODE.equals(m)) {
        Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              bundle.getString("ONLINE_ACTIVATION_DIALOG_INVALID_CODE"));
        return;
      }
      // Identifier and key lookup failures are logged and reported as a system error.
      if (OnlineActivationException.NO_IDENTIFIER_FOR_KEY.equals(m) ||
          OnlineActivationException.NO_IDENTIFIER_FOR_SEED.equals(m) ||
          OnlineActivationException.NO_KEY.equals(m) ) {
        Log.error(ex);
        Io.showErrorMessage(
                bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
                bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_SYSTEM_ERROR"));
        return;
      }
      // Password, command and general failures are logged and reported as a program error.
      if (OnlineActivationException.WRONG_PUBLIC_PASSWORD.equals(m) ||
          OnlineActivationException.WRONG_PRIVATE_PASSWORD.equals(m) ||
          OnlineActivationException.WRONG_COMMAND.equals(m) ||
          OnlineActivationException.GENERAL_PROGRAM_ERROR.equals(m) ) {
        Log.error(ex);
        Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              bundle.getString("ONLINE_ACTIVATION_DIALOG_PROGRAM_ERROR"));
        return;
      }
      // An IO failure maps to a connection error message.
      if (OnlineActivationException.IO.equals(m)) {
        Log.error(ex);
        Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              bundle.getString("ONLINE_ACTIVATION_DIALOG_CONNECTION_ERROR"));
        return;
      }
      // Any other message is logged and reported as a program error.
      Log.error(ex);
      Io.showErrorMessage(
              bundle.getString("ONLINE_ACTIVATION_DIALOG_ONLINE_ACTIVATION_TITLE"),
              bundle.getString("ONLINE_ACTIVATION_DIALOG_PROGRAM_ERROR"));
    }
  }

  /**
   * Opens a file chooser for an activation key file, starting in the directory saved under
   * lastActivationKeyPath or, when none is saved, the file system's default directory.
   */
  private void keyActivationActionPerformed(ActionEvent evt) {

    JFileChooser fc = new JFileChooser();
    fc.setPreferredSize( new Dimension(850, 500) );
    fc.setApproveButtonText( bundle.getString("ONLINE_ACTIVATION_DIALOG_LOAD_KEY") );
    fc.setApproveButtonToolTipText( bundle.getString("ONLINE_ACTIVATION_DIALOG_LOAD_KEY_TOOLTIP") );
    fc.setDialogTitle( bundle.getString("ONLINE_ACTIVATION_DIALOG_LOAD_KEY_TITLE") );
    fc.setFileFilter( new ActivationKeyFileFilter() );
    fc.setFileView( new ActivationKeyFileView() );
    fc.setCurrentDirectory( new File( Settings.getInstance().get("lastActivationKeyPath", fc.getFileSystemView().getDefaultDirectory().getPath()) ) );
    fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
    if ( fc.showOpenDialog( MainWindow.getInstance().getFrame() ) == JFileChooser.APPROVE_OPTION )  {
      try {
        // The chosen file goes to Configuration for activation; on any exception the remaining
        // steps are skipped and the catch below ends the action.
        Configuration.getInstance().activate( fc.getSelectedFile() );
        MainWindow.getInstance().update( true );
        // Saved only after activation and the window update succeed, so a failed load leaves the
        // next chooser's start directory unchanged.
        Settings.getInstance().set("lastActivationKeyPath", fc.getCurrentDirectory().getPath());
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Probes the order page with a direct connection first; any failure to connect shows a no-access
   * warning and the browser is not opened.
   */
  private void orderActionPerformed(ActionEvent evt) {

    try {
      try {
        URL url = new URL(Info.getInstance().getOrderPage());
        URLConnection connection = url.openConnection();
        connection.connect();
      } catch (Exception ex) {
        Io.showWarningMessage( bundle.getString("ONLINE_ACTIVATION_DIALOG_ORDER_TITLE"), bundle.getString("ONLINE_ACTIVATION_DIALOG_NO_ACCESS") );
        return;
      }

      // A false return shows an open-error warning, while an exception from the call is only
      // logged by the outer catch.
      if ( !Tools.openLinkInBrowser( Info.getInstance().getOrderPage() ) )   {
        Io.showWarningMessage( bundle.getString("ONLINE_ACTIVATION_DIALOG_ORDER_TITLE"), bundle.getString("ONLINE_ACTIVATION_DIALOG_OPEN_ERROR") );
      }
    } catch (Exception ex) {
      Log.error("Open link.", ex);
    }
  }

  private void formFocusGained(FocusEvent evt) {

    // Runs on panel focus so typing goes straight into the code field.
    code.requestFocusInWindow();
  }

}
