/*
 * Handles the user-facing actions on cash reports: creating a report through an editor dialog,
 * deleting a report, and building the popup menu that triggers both. Creation and deletion each
 * check authorization first. They stop with a message and an empty UserEntityReport when a
 * precondition fails, the user declines, or an exception is caught. Only a stored or deleted
 * report yields a non-empty result. The popup items call back through the database's user entity
 * handler and notify the given listener only when that result reports a change. Clone, edit,
 * cancel, print, the print and copy item lists and the display component return empty results,
 * false or null.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashReport;

/**
 * The {@link CashReportUserEntityHandler} class.<br>
 * User entity handler for handling {@link CashReport} data.
 */
public class CashReportUserEntityHandler extends UserEntityLogic<CashReport>
{
  @Override
  public UserEntityReport create( Object... parameters )
  {

    // Created outside the try so the finally block can deinitialize it on every path, including
    // the early returns taken before initialize() runs.
    CashReportEditorDialog editor = new CashReportEditorDialog();
    try
    {
      // An empty UserEntityReport tells the caller nothing changed, so popup listeners are not
      // notified.
      if( !Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized() )
        return new UserEntityReport();

      // A report is only offered when at least one certificate exists that no report covers yet.
      if( !CashCertificateLogic.hasUnreportedCertificate() )
      {
        Io.showInfoMessage(
            CashRegisterBundle.getString( "CASH_REPORT" ),
            CashRegisterBundle.getString( "NO_UNREPORTED_CASH_FLOW_MESSAGE" ) );
        return new UserEntityReport();
      }

      // Without the active cash register module, creation stops once the CASH_REPORT table holds
      // more than 25 records: with 25 rows a 26th report may still be created, with 26 rows it may
      // not.
      if( !Modules.getInstance().isModuleActive( CashRegisterModule.class ) && Database.getInstance().getRecordCount(
          "CASH_REPORT", null ) > 25 )
      {
        Io.showInfoMessage(
            CashRegisterBundle.getString( "NEW_REPORT" ),
            CashRegisterBundle.getString( "CASH_NEW_ACTIVATE_WARNING" ) );
        return new UserEntityReport();
      }

      // Preselects the print option from the stored setting, defaulting to printing when none is
      // saved.
      editor.setPrintSelected( Settings.getInstance().get( "cash.report.editor.print", true ) );
      editor.initialize();

      SuperDialog dialog = new SuperDialog( editor );
      // When showDialog returns false, control skips to the empty report returned at the end.
      if( dialog.showDialog() )
      {
        CashReport report = editor.getReport();
        // A CashException thrown here skips saving the print preference and printing, and shows
        // its userDescription instead.
        CashReportLogic.store( report, editor.getNumberRange() );

        // The print choice is remembered only after the report was stored, so it becomes the
        // preset for the next creation.
        Settings.getInstance().set( "cash.report.editor.print", editor.isPrintSelected() );

        if( editor.isPrintSelected() )
          CashPrintPdf.printReportPdf( report );

        return new UserEntityReport( report, true );
      }
    }
    catch( CashException ex )
    {
      Log.error( "Create cash report.", ex );
      Io.showWarningMessage( CashRegisterBundle.getString( "NEW_REPORT" ), ex.userDescription );
    }
    catch( Exception ex )
    {
      Log.error( "Create cash report.", ex );
      Io.showWarningMessage(
          CashRegisterBundle.getString( "NEW_REPORT" ),
          CashRegisterBundle.getString( "PROGRAM_ERROR_MESSAGE" ) );
    }
    finally
    {
      // Runs after every return inside the try as well as after caught exceptions.
      editor.deinitialize();
    }

    return new UserEntityReport();
  }


  @Override
  public UserEntityReport clone( CashReport entity, Object... parameters )
  {

    return new UserEntityReport();
  }


  @Override
  public UserEntityReport edit( CashReport entity, Object... parameters )
  {

    return new UserEntityReport();
  }


  @Override
  public UserEntityReport cancel( CashReport entity, Object... parameters )
  {

    return new UserEntityReport();
  }


  @Override
  public boolean print( CashReport entity )
  {

    return false;
  }


  @Override
  public UserEntityReport delete( boolean ask, CashReport entity )
  {

    try
    {
      if( !Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized() )
        return new UserEntityReport();

      // The record lock is held across the last-report check, the confirmation and the deletion,
      // and try-with-resources releases it on every exit.
      try( RecordLock lock = Database.getInstance().getLockHandler().createLock( entity ) )
      {
        // Only the most recent report may be deleted, so removals happen strictly from the end.
        if( !CashReportLogic.isLastReport( entity ) )
        {
          Io.showWarningMessage(
              CashRegisterBundle.getString( "CASH_DELETE_REPORT" ),
              CashRegisterBundle.getString( "CASH_DELETE_REPORT_NOT_LAST" ) );
          return new UserEntityReport();
        }

        // Declining the question returns an empty report while the lock is still released by the
        // enclosing try.
        if( !Io.showQuestionDialog(
            CashRegisterBundle.getString( "CASH_DELETE_REPORT" ),
            CashRegisterBundle.getString( "CASH_DELETE_REPORT_QUESTION" ) ) )
          return new UserEntityReport();

        CashReportLogic.delete( entity );

        // The single-argument report marks the deletion as performed.
        return new UserEntityReport( true );
      }
    }
    catch( CashException ex )
    {
      Log.error( "Delete cash certificate.", ex );
      Io.showWarningMessage( CashRegisterBundle.getString( "CASH_DELETE_CASH_CERTIFICATE" ), ex.userDescription );
    }
    catch( Exception ex )
    {
      Log.error( "Delete cash certificate.", ex );
      Io.showWarningMessage(
          CashRegisterBundle.getString( "CASH_DELETE_CASH_CERTIFICATE" ),
          CashRegisterBundle.getString( "PROGRAM_ERROR_MESSAGE" ) );
    }
    return new UserEntityReport();
  }


  @Override
  public List<JComponent> getPopupItems( AutoCloseableIteratorProvider<CashReport> objects, ActionListener listener,
      int iconSize )
  {

    // The "new" item is always present, so the menu works even with no selection.
    ArrayList<JComponent> items = new ArrayList<>();

    JMenuItem item = new JMenuItem( CashRegisterBundle.getString( "CASH_NEW" ) );
    item.setToolTipText( MnemonicUtils.getTooltip( item ) );
    item.setIcon( CashTitleLogic.getIcon( iconSize ) );
    item.addActionListener( new AbstractAction()
    {
      @Override
      public void actionPerformed( ActionEvent e )
      {
        // The listener is notified only when the handler reports a change.
        UserEntityReport report = Database.getInstance().getUserEntityHandler().create( CashReport.class );
        if( report.performed || report.dataStructureChanged )
          doAction( listener, e );
      }
    } );
    items.add( item );

    // Without a selection provider or a selected report, only the "new" item is returned.
    if( objects == null )
      return items;

    CashReport cashReport = objects.getSelectedObject();
    if( cashReport == null )
      return items;

    item = new JMenuItem( CashRegisterBundle.getString( "CASH_DELETE" ) );
    item.setToolTipText( MnemonicUtils.getTooltip( item ) );
    item.setIcon( TangoIcon.get( "actions/edit-delete", iconSize ) );
    item.addActionListener( new AbstractAction()
    {
      @Override
      public void actionPerformed( ActionEvent e )
      {
        // Deletion goes through massDelete with ask set to true over the whole provider, which in
        // turn reaches delete above for each report.
        UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete( true, objects );
        if( report.performed || report.dataStructureChanged )
          doAction( listener, e );
      }
    } );
    items.add( item );

    return items;
  }


  @Override
  public List<JComponent> getPrintItems( AutoCloseableIteratorProvider<CashReport> objects, ActionListener listener,
      int iconSize )
  {

    List<JComponent> items = new ArrayList<>();

    return items;
  }


  @Override
  public List<JComponent> getCopyItems( AutoCloseableIteratorProvider<CashReport> objects, ActionListener listener,
      int iconSize )
  {

    List<JComponent> items = new ArrayList<>();

    return items;
  }


  @Override
  public JComponent getDisplayComponent( CashReport entity )
  {

    return null;
  }
}
