/*
 * User-facing actions on cities: create, edit, clone and delete, plus the popup and copy menus
 * that trigger them. Each action checks authorization first. Edit and clone then hold a RecordLock
 * while they reload the city, show CityEditorDialog in a SuperDialog and store the result through
 * the entity handler. Results come back as UserEntityReport. The menu listeners pass the event on
 * through doAction only when a report says something was performed or the data structure changed.
 */
package net.norvoto.ws.customer.city;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class CityUserEntityHandler extends UserEntityLogic< City > {

  /**
   * Returns null rather than an empty report when inserting is not authorized. After a confirmed
   * dialog, the new City is stored, and the report counts as performed only if the city then has
   * an id.
   */
  @Override
  public UserEntityReport create( Object... parameters ) {
    if( !Database.getInstance(  ).getAuthorizationHandler(  ).authorizeInsertData(  ).isAuthorized(  ) ) {
      return null;
    }

    CityEditorDialog d = new CityEditorDialog(  );
    SuperDialog sd = new SuperDialog( d );
    sd.setTitle( CustomerBundle.getString( "CUSTOMER_CITY_ADD_NEW" ) );
    if( sd.showDialog(  ) ) {
      City c = new City(  );
      c.set( d );
      Database.getInstance(  ).getEntityHandler(  ).store( c );
      return new UserEntityReport( c, c.id != null );
    }

    return new UserEntityReport(  );
  }

  @Override
  public UserEntityReport clone( City city, Object... parameters ) {
    if( city == null || city.id == null ) {
      return new UserEntityReport(  );
    }
    if( !Database.getInstance(  ).getAuthorizationHandler(  ).authorizeEditData(  ).isAuthorized(  ) ) {
      return new UserEntityReport(  );
    }

    // The lock stays held while the dialog is open and is released when the try block exits,
    // whether by return or by exception.
    try( RecordLock lock = Database.getInstance(  ).getLockHandler(  ).createLock( city ) ) {
      City c = new City(  );
      c.setId( city.id );
      Database.getInstance(  ).getEntityHandler(  ).load( c );
      c.id = null;

      CityEditorDialog d = new CityEditorDialog(  );
      d.setCity( c );
      SuperDialog sd = new SuperDialog( d );
      if( sd.showDialog(  ) ) {
        c.set( d );
        Database.getInstance(  ).getEntityHandler(  ).store( c );
        return new UserEntityReport( c, c.id != null );
      }

    }
    catch( RecordNotFoundException | LockException e ) {
      Log.warning( "Edit city", e );
    }
    catch( Exception e ) {
      Log.error( "Edit city.", e );
    }

    return new UserEntityReport(  );
  }

  @Override
  public UserEntityReport edit( City city, Object... parameters ) {
    if( city == null || city.id == null ) {
      return new UserEntityReport(  );
    }
    if( !Database.getInstance(  ).getAuthorizationHandler(  ).authorizeEditData(  ).isAuthorized(  ) ) {
      return new UserEntityReport(  );
    }

    try( RecordLock lock = Database.getInstance(  ).getLockHandler(  ).createLock( city ) ) {
      City c = new City(  );
      c.setId( city.id );
      Database.getInstance(  ).getEntityHandler(  ).load( c );

      CityEditorDialog d = new CityEditorDialog(  );
      d.setCity( c );
      SuperDialog sd = new SuperDialog( d );
      if( sd.showDialog(  ) ) {
        c.set( d );
        Database.getInstance(  ).getEntityHandler(  ).store( c );
        return new UserEntityReport( c, c.id != null );
      }

    }
    catch( RecordNotFoundException | LockException e ) {
      Log.warning( "Edit city", e );
    }
    catch( Exception e ) {
      Log.error( "Edit city.", e );
    }

    return new UserEntityReport(  );
  }

  @Override
  public UserEntityReport cancel( City o, Object... parameters ) {
    return new UserEntityReport(  );
  }

  @Override
  public UserEntityReport delete( boolean ask, City city ) {
    if( city == null || city.id == null ) {
      return new UserEntityReport(  );
    }

    if( !Database.getInstance(  ).getAuthorizationHandler(  ).authorizeDeleteData(  ).isAuthorized(  ) ) {
      return new UserEntityReport(  );
    }

    if( ask && !Io.showQuestionDialog( CustomerBundle.getString( "CUSTOMER_CITY_DELETE_TITLE" ), CustomerBundle.getString( "CUSTOMER_CITY_DELETE_QUESTION" ) ) ) {
      return new UserEntityReport(  );
    }

    if( Database.getInstance(  ).getQueryExecutor(  ).executeUpdate( "DELETE FROM CITY WHERE CITY_ID = " + city.id ) ) {
      return new UserEntityReport( true );
    }
    return new UserEntityReport(  );
  }

  /**
   * Cities have no print output, and getPrintItems likewise returns an empty list.
   */
  @Override
  public boolean print( City o ) {
    return false;
  }

  @Override
  public List< JComponent > getPopupItems( AutoCloseableIteratorProvider< City > objects, ActionListener listener, int iconSize ) {
    ArrayList< JComponent > items = new ArrayList<>(  );

    JMenuItem menuItem;
    menuItem = new JMenuItem( CustomerBundle.getString( "CUSTOMER_NEW" ) );
    menuItem.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_NEW_KEY" ) ).getKeyCode() );
    menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
    menuItem.setIcon( TangoIcon.get( "actions/list-add", 16 ) );
    menuItem.addActionListener( new AbstractAction(  ) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        UserEntityReport report = Database.getInstance().getUserEntityHandler().create( City.class );
        // create can return null when insertion is not authorized, hence a null check that the
        // other items do not need.
        if( report != null && ( report.performed || report.dataStructureChanged ) ) {
          doAction( listener, e );
        }
        
      }
    } );
    items.add( menuItem );

    City city = objects.getSelectedObject(  );
    if( city == null ) {
      return items;
    }

    menuItem = new JMenuItem( CustomerBundle.getString( "CUSTOMER_EDIT" ) );
    menuItem.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_EDIT_KEY" ) ).getKeyCode() );
    menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
    menuItem.setIcon( OnebitIcon.get( "onebit_20", 16 ) );
    menuItem.addActionListener( new AbstractAction(  ) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        UserEntityReport report = Database.getInstance().getUserEntityHandler().edit( city );
        if( report.performed || report.dataStructureChanged ) {
          doAction( listener, e );
        }
      }
    } );
    items.add( menuItem );

    menuItem = new JMenuItem( CustomerBundle.getString( "CUSTOMER_CLONE" ) );
    menuItem.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_EDIT_KEY" ) ).getKeyCode() );
    menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
    menuItem.setIcon( OnebitIcon.get( "onebit_20", 16 ) );
    menuItem.addActionListener( new AbstractAction(  ) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        UserEntityReport report = Database.getInstance().getUserEntityHandler().clone( city );
        if( report.performed || report.dataStructureChanged ) {
          doAction( listener, e );
        }
      }
    } );
    items.add( menuItem );

    menuItem = new JMenuItem( CustomerBundle.getString( "CUSTOMER_DELETE" ) );
    menuItem.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_DELETE_KEY" ) ).getKeyCode() );
    menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
    menuItem.setIcon( TangoIcon.get( "actions/edit-delete", 16 ) );
    menuItem.addActionListener( new AbstractAction(  ) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        // Delete hands the whole provider to massDelete with confirmation on, instead of calling
        // delete for the single selected city.
        UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete( true, objects );
        if( report.performed || report.dataStructureChanged ) {
          doAction( listener, e );
        }
      }
    } );
    items.add( menuItem );

    items.add( new JSeparator(  ) );
    
    JMenu subMenu = new JMenu( CustomerBundle.getString( "CUSTOMER_COPY_TO_CLIPBOARD" ) );
    subMenu.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_COPY_TO_CLIPBOARD_KEY" ) ).getKeyCode() );
    subMenu.setToolTipText( MnemonicUtils.getTooltip( subMenu ) );
    subMenu.setIcon( TangoIcon.get( "actions/edit-copy", 16 ) );
    // The submenu reuses getCopyItems, so it holds whatever copy entries that method builds for
    // the same selection and icon size.
    getCopyItems( objects, listener, iconSize ).forEach( subMenu::add );
    items.add( subMenu );
    
    return items;
  }

  @Override
  public List< JComponent > getPrintItems( AutoCloseableIteratorProvider< City > objects, ActionListener listener, int iconSize ) {
    ArrayList< JComponent > items = new ArrayList<>(  );
    
    return items;
  }

  @Override
  public List< JComponent > getCopyItems( AutoCloseableIteratorProvider< City > objects, ActionListener listener, int iconSize ) {
    List< JComponent > items = new ArrayList<>(  );
    JMenuItem menuItem;

    City city = objects.getSelectedObject(  );
    if( city == null ) {
      return items;
    }

    menuItem = new JMenuItem( CustomerBundle.getString( "CUSTOMER_COPY_AS_TEXT" ) );
    menuItem.setMnemonic( KeyStroke.getKeyStroke( CustomerBundle.getString( "CUSTOMER_COPY_AS_TEXT_KEY" ) ).getKeyCode(  ) );
    menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
    menuItem.setIcon( TangoIcon.get( "mimetypes/text-x-generic", iconSize ) );
    menuItem.addActionListener( new AbstractAction(  ) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        ClipboardTools.copyText( city.toString(  ) );
        StatusBar.getInstance(  ).setInfoMessage( CustomerBundle.getString( "CUSTOMER_CITY_COPIED_TO_CLIPBOARD" ) );
      }
    } );
    items.add( menuItem );
    
    return items;
  }

  @Override
  public JComponent getDisplayComponent( City o ) {
    return null;
  }

}
