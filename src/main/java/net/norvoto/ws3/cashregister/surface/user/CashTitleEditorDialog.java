/*
 * Form panel for entering a cash title's type, description and value, which can be preloaded from
 * a CashTitle or a CashItem. The hosting dialog calls action when it closes. On OK the checks run
 * in a fixed order; the first failure warns, moves focus to the offending field and keeps the
 * dialog open. The id field only changes the header text from "new" to "edit" with the id.
 * initialize and deinitialize only forward to the currency editor and are meant to be called as a
 * pair around the dialog's use.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.swings.AutoSelector;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.units.CurrencyEditor;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashGeneralSettingsLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashGeneralSettings;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

/**
 * The {@link CashTitleEditorDialog} class.<br>
 * Dialog for editing the attributes of a {@link CashTitle}.
 * 
 */
public class CashTitleEditorDialog extends DialogPanel implements Initializer
{
  /**
   * Null marks a new entry; it is read only by getTitle, reset by clear, and never set by setTitle
   * or setItem, so callers set it separately.
   */
  private Integer id;

  private JTextField description;
  private JLabel descriptionLabel;
  private CashTitleTypeChooser type;
  private JLabel typeLabel;
  private CurrencyEditor value;
  private JLabel valueLabel;


  public CashTitleEditorDialog()
  {

    initComponents();

    // Must follow initComponents, because description is still null before it; only the
    // description field gets auto selection.
    new AutoSelector( new Component[]{ description } );
  }


  @Override
  public void initialize()
  {

    value.initialize();
  }


  @Override
  public void deinitialize()
  {

    value.deinitialize();
  }


  public void clear()
  {

    setId( null );
    setTitleType( null );
    setDescription( null );
    setValue( null );
  }


  /**
   * A non-null title leaves id untouched, while a null title goes through clear and therefore also
   * resets id.
   */
  public void setTitle( CashTitle title )
  {

    if( title != null )
    {
      setTitleType( title.titleType );
      setDescription( title.description );
      setValue( title.value );
    }
    else
    {
      clear();
    }
  }


  /**
   * Same loading as setTitle but from a CashItem, with the same null handling through clear.
   */
  public void setItem( CashItem item )
  {

    if( item != null )
    {
      setTitleType( item.titleType );
      setDescription( item.description );
      setValue( item.value );
    }
    else
    {
      clear();
    }
  }


  /**
   * Cancel always returns true; on OK, returning false keeps the dialog open.
   */
  @Override
  public boolean action( boolean okPressed )
  {

    if( okPressed )
    {
      if( getTitleType() == null )
      {
        Io.showWarningMessage( getTitle(), CashRegisterBundle.getString( "CASH_NO_TITLE_TYPE_SELECTED_WARNING" ) );
        type.requestFocusInWindow();
        return false;
      }

      // getDescription trims, so a description of only spaces counts as empty.
      if( getDescription().isEmpty() )
      {
        Io.showWarningMessage( getTitle(), CashRegisterBundle.getString( "CASH_NO_DESCRIPTION_SET_WARNING" ) );
        description.requestFocusInWindow();
        return false;
      }

      if( getValue() == null )
      {
        Io.showWarningMessage( getTitle(), CashRegisterBundle.getString( "CASH_NO_VALUE_SET_WARNING" ) );
        value.requestFocusInWindow();
        return false;
      }

      // Zero passes and only negative values are refused: 0.00 is accepted, -1.00 shows the
      // warning.
      if( getValue() != null && getValue().compareTo( BigDecimal.ZERO ) < 0 )
      {
        Io.showWarningMessage( getTitle(), CashRegisterBundle.getString( "CASH_NEGATIVE_VALUE_SET_WARNING" ) );
        value.requestFocusInWindow();
        return false;
      }

      // General settings are loaded only when the value lacks cash precision, and such a value is
      // refused only when acceptOnlyRounded is set; otherwise it is accepted.
      if( getValue() != null && !Format.hasCashPrecision( getValue() ) )
      {
        CashGeneralSettings generalSettings = CashGeneralSettingsLogic.loadCashGeneralSettings();
        if( generalSettings.acceptOnlyRounded )
        {
          Io.showWarningMessage( getTitle(), CashRegisterBundle.getString( "NON_ROUND_VALUE_WARNING" ) );
          value.requestFocusInWindow();
          return false;
        }
      }

    }
    return true;
  }


  @Override
  public String getTitle()
  {

    // With id 7 the header reads the CASH_EDIT_ITEM text followed by " (", the CASH_ID text, ":
    // 7)".
    return id == null
        ? CashRegisterBundle.getString( "CASH_NEW_ITEM" )
        : CashRegisterBundle.getString( "CASH_EDIT_ITEM" ) + " (" + CashRegisterBundle.getString( "CASH_ID" ) + ": "
            + id + ")";
  }


  @Override
  public Icon getLogo()
  {

    return CashTitleLogic.getIcon( 32 );
  }


  public Integer getId()
  {

    return id;
  }


  public void setId( Integer id )
  {

    this.id = id;
  }


  /**
   * Returns trimmed text, so leading and trailing spaces are never handed on and never count for
   * the emptiness check.
   */
  public String getDescription()
  {

    return description.getText().trim();
  }


  public void setDescription( String description )
  {

    this.description.setText( description );
  }


  public CashTitleType getTitleType()
  {

    return type.getTitleType();
  }


  public void setTitleType( CashTitleType titleType )
  {

    type.setTitleType( titleType );
  }


  public BigDecimal getValue()
  {

    return value.getValue();
  }


  public void setValue( BigDecimal value )
  {

    this.value.setValue( value );
  }


  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings( "unchecked" )
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {
    // Two-column grid: right-aligned labels sit in column 0 and inputs in column 1, with the type
    // on row 0, the description on row 1 and the value on row 3. Row 2 stays empty, giving a gap,
    // and the panel has a fixed 550x180 minimum and preferred size.
    java.awt.GridBagConstraints gridBagConstraints;

    descriptionLabel = new JLabel();
    valueLabel = new JLabel();
    description = new JTextField();
    value = new CurrencyEditor();
    type = new CashTitleTypeChooser();
    typeLabel = new JLabel();

    setMinimumSize(new Dimension(550, 180));
    setPreferredSize(new Dimension(550, 180));
    setLayout(new GridBagLayout());

    descriptionLabel.setText(CashRegisterBundle.getString( "ITEM_NAME" )+ ":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
    add(descriptionLabel, gridBagConstraints);

    valueLabel.setText(CashRegisterBundle.getString( "CASH_VALUE" )+":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 5);
    add(valueLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
    add(description, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    add(value, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
    add(type, gridBagConstraints);

    typeLabel.setText(CashRegisterBundle.getString( "CASH_OFFERING_LOCATION" )+":");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
    add(typeLabel, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents
}
