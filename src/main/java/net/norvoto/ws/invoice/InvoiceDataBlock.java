/*
 * A table-type invoice block whose body is properties-format text listing the rendered values of
 * selected data columns. Its own InvoiceDataBlockSettings holds the key, title, icon and columns,
 * and is installed through setSettings after the superclass constructor has received the settings
 * argument. getBody runs update on every call, so the body always reflects current column values
 * and the user's column choices stored under baseKey.key and baseKey.key.columnName.
 */
package net.norvoto.ws.invoice;

import java.io.StringWriter;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.commons.OrderedProperties;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Log;

@Entity(tableName =  "INVOICE_BLOCK", handler = InvoiceBlockEntityHandler.class)
public class InvoiceDataBlock
    extends InvoiceBlock
{   
    /**
     * Shared with update, which reads baseKey, key and columns from it to build the setting names.
     */
    private final InvoiceDataBlockSettings blockSettings = new InvoiceDataBlockSettings();
    
    public InvoiceDataBlock(String key, String title, String englishTitle, Icon icon, List<DataColumn> data)
    {
        this(key, title, englishTitle, icon, data, null);
    }

    public InvoiceDataBlock(String key, String title, String englishTitle, Icon icon, List<DataColumn> data, InvoiceBlockSettingsInterface settings)
    {
        super(InvoiceBlockType.TABLE, title, englishTitle, null, settings);
        
        blockSettings.setKey(key);
        blockSettings.setTitle(title);
        blockSettings.setIcon(icon);
        blockSettings.setData(data);
        
        setSettings(blockSettings);
    }
    
    /**
     * The block is included unless the setting baseKey.key is false. Each column with a non-blank
     * rendered value is included unless baseKey.key.columnName is false. With the default baseKey
     * invoice.printout and key k, column C is controlled by invoice.printout.k.C. When the block
     * is off, the empty properties are still stored, with key as the store comment. Any exception
     * logs and leaves an empty body.
     */
    public void update()
    {
        try
        {
            final SimpleSettingsInterface set = Database.getInstance().getSettings();
            final String key = blockSettings.getBaseKey()+"."+blockSettings.getKey();
            OrderedProperties properties = new OrderedProperties();

            if (set.get(key, true))
            {
                final List<DataColumn> columns = blockSettings.getData();
                for (int i = 0; i < columns.size(); i++)
                {
                    final DataColumn column = columns.get(i);
                    final String value = column.getRenderedValue();
                    if (isset(value) && set.get(key+"."+column.getColumnName(), true))
                        properties.setProperty(column.getColumnName(), value);
                }
            }

            final StringWriter sw = new StringWriter();
            properties.store(sw, key);
            setBody(sw.toString());
        }
        catch (Exception e)
        {
            Log.error("Update data block body.", e);
            setBody("");
        }
    }

    /**
     * Treats null and whitespace-only text alike as unset.
     */
    protected static boolean isset(String s)
    {
        return (s != null && !s.trim().isEmpty());
    }

    /**
     * Rebuilds the body on every read, so each call reads settings and renders every column again
     * before returning the stored text.
     */
    @Override
    public String getBody()
    {
        update();
        return super.getBody();
    }
    
}
