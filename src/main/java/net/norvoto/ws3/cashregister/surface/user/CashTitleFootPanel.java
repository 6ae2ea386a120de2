/*
 * Footer tab that shows one selected cash title's description, type and formatted value, with a
 * button to edit it. The framework passes the current selection to setObjects, which keeps a
 * CashTitle from it only when that title has an id. showTab then makes the tab visible only when
 * such a title was kept, and fillTab refreshes the labels from it. The edit button hands the kept
 * title to the user entity handler and redraws the labels when the edit reports it was performed.
 * Exceptions there are only logged.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.onebit.OnebitIcon;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.swings.SelectableJLabel;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashTitle;

/**
 * The {@link CashTitleFootPanel} class.<br>
 * The foot panel for a {@link CashTitle} object.
 * 
 */
public class CashTitleFootPanel extends AbstractFooterTab
{
  /**
   * Loaded once for the class and used for the tab title, tooltip and label texts.
   */
  private static final ResourceBundle bundle = CashRegisterBundle.getResource();

  /**
   * Null when the selection held no CashTitle or held one without an id; that null hides the tab
   * and makes update do nothing.
   */
  private CashTitle title;


  public CashTitleFootPanel()
  {

    initComponents();
  }


  @Override
  public String getTabTitle()
  {

    return bundle.getString( "CASH_TITLE" );
  }


  @Override
  public Icon getTabIcon()
  {

    return CashTitleLogic.getIcon( 22 );
  }


  @Override
  public Class getObjectClass()
  {

    return CashTitle.class;
  }


  private void setCashTitle( CashTitle title )
  {

    // A title without an id is treated like no title, so the tab never shows an unsaved entry.
    if( title == null || title.id == null )
    {
      this.title = null;
      return;
    }

    this.title = title;
  }


  @Override
  public void setObjects( Collection<Object> objects, Collection<Integer> indices )
  {

    // Only the object picked from the selection matters; the indices are not used here.
    setCashTitle( (CashTitle) Tools.filterObject( objects, CashTitle.class ) );
  }


  @Override
  public void fillTab( Collection<Object> objects, Collection<Integer> indices )
  {

    // Ignores its arguments and relies on setObjects having run first for the same selection.
    update();
  }


  @Override
  public boolean showTab( Collection<Object> objects, Collection<Integer> indices )
  {

    return title != null;
  }


  private void update()
  {

    // Leaves the labels as they were when no title is kept.
    if( title == null )
      return;

    description.setText( title.description );
    type.setIcon( title.titleType.getIcon( 22 ) );
    type.setText( title.titleType.name );

    // A null value clears the text instead of formatting, e.g. a set value shows as the
    // currency-formatted number, a space, then the currency suffix.
    if( title.value != null )
    {
      value.setText( Format.getCurrencyFormat().format( title.value ) + " " + Format.getCurrencySuffix() );
    }
    else
    {
      value.setText( "" );
    }
  }


  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings( "unchecked" )
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {
    // The toolbar fills column 0 across five rows; labels sit in column 1 and values in column 2
    // on rows 0, 2 and 3. The filler on row 4 absorbs the spare width and height, which keeps the
    // fields at the top left.
    java.awt.GridBagConstraints gridBagConstraints;

    toolBar = new JToolBar();
    edit = new JButton();
    descriptionLabel = new JLabel();
    description = new SelectableJLabel();
    typeLabel = new JLabel();
    type = new JLabel();
    valueLabel = new JLabel();
    value = new SelectableJLabel();
    filler = new JLabel();

    setLayout(new GridBagLayout());

    toolBar.setFloatable(false);
    toolBar.setOrientation(SwingConstants.VERTICAL);
    toolBar.setBorderPainted(false);

    edit.setIcon(OnebitIcon.get( "onebit_20", 22));
    edit.setToolTipText(bundle.getString( "CASH_EDIT" ));
    edit.setFocusable(false);
    edit.setHorizontalTextPosition(SwingConstants.CENTER);
    // Minimum, maximum and preferred size are all set to 32x32 so the button keeps a fixed square
    // size inside the vertical toolbar.
    edit.setMaximumSize(new Dimension(32, 32));
    edit.setMinimumSize(new Dimension(32, 32));
    edit.setPreferredSize(new Dimension(32, 32));
    edit.setVerticalTextPosition(SwingConstants.BOTTOM);
    edit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        editActionPerformed(evt);
      }
    });
    toolBar.add(edit);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 5;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
    add(toolBar, gridBagConstraints);

    descriptionLabel.setText(bundle.getString( "ITEM_NAME" )+":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 10);
    add(descriptionLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 0, 10, 20);
    add(description, gridBagConstraints);

    typeLabel.setText(bundle.getString( "CASH_OFFERING_LOCATION" )+":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 10);
    add(typeLabel, gridBagConstraints);

    type.setHorizontalTextPosition(SwingConstants.RIGHT);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 0, 10, 20);
    add(type, gridBagConstraints);

    valueLabel.setText(bundle.getString( "CASH_VALUE" )+":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 10);
    add(valueLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 0, 10, 20);
    add(value, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    add(filler, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  private void editActionPerformed( ActionEvent evt )// GEN-FIRST:event_editActionPerformed
  {

    try
    {
      // update re-reads the fields of the same title reference that was passed to edit.
      UserEntityReport report = Database.getInstance().getUserEntityHandler().edit( title );
      if( report.performed )
        update();
    }
    catch( Exception ex )
    {
      // Failures are only logged; no message is shown to the user.
      Log.error( "Edit cash title.", ex );
    }
  }// GEN-LAST:event_editActionPerformed
  // Variables declaration//GEN-BEGIN:variables
  private SelectableJLabel description;
  private JLabel descriptionLabel;
  private JButton edit;
  private JLabel filler;
  private JToolBar toolBar;
  private JLabel type;
  private JLabel typeLabel;
  private SelectableJLabel value;
  private JLabel valueLabel;
  // End of variables declaration//GEN-END:variables
}
