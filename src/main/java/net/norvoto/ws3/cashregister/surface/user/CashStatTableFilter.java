/*
 * Offers every cash certificate state as an icon type in a table filter by copying
 * CashCertificateState.LIST into a fresh list and passing it to setTypes.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;

/**
 * The {@link CashStatTableFilter} class.<br>
 * Table filter for filtering cash certificate states.
 * 
 */
public class CashStatTableFilter extends IconTypeTableFilter
{
  private static final long serialVersionUID = -1L;


  public CashStatTableFilter()
  {

    List<IconType> list = new ArrayList<>();

    list.addAll( CashCertificateState.LIST );

    setTypes( list );
  }
}
