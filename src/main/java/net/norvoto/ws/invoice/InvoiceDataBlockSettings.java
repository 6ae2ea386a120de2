/*
 * A Swing panel that lets the user choose which data columns of a block are printed. Each choice
 * is stored as a boolean setting named baseKey.key.columnName, with baseKey defaulting to
 * invoice.printout. initialize rebuilds one checkbox per named column and loads its state,
 * defaulting to checked, and deinitialize writes every checkbox state back. setKey, setBaseKey and
 * setData must be called before initialize, which uses them to build names and boxes. dataMap
 * carries the link between each box and its setting name from initialize to deinitialize.
 */
package net.norvoto.ws.invoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.general.SimpleSettingsInterface;

public class InvoiceDataBlockSettings
    extends JPanel
    implements InvoiceBlockSettingsInterface
{
    private String key;
    private String title;
    private Icon icon;
    private List<DataColumn> data;
    /**
     * Links each shown checkbox to its setting name. It is cleared and refilled by initialize and
     * read by deinitialize.
     */
    private final HashMap<JCheckBox,String> dataMap = new HashMap<>();
    
    /**
     * InvoiceDataBlock.update reads this same prefix, so changing it through setBaseKey moves both
     * the checkbox settings and the print filter together.
     */
    private String baseKey = "invoice.printout";
    
    public InvoiceDataBlockSettings()
    {
        initComponents();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }
    @Override
    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    @Override
    public Component getGUI()
    {
        // The panel itself serves as the editor component.
        return this;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    public List<DataColumn> getData()
    {
        return data;
    }
    
    public String getBaseKey()
    {
        return baseKey;
    }

    @Override
    public void setBaseKey(String baseKey)
    {
        this.baseKey = baseKey;
    }
    
    
    public void setData(List<DataColumn> data)
    {
        this.data = data;
    }
    @Override
    public void initialize()
    {
        final SimpleSettingsInterface p = Database.getInstance().getSettings();
        // Clearing the panel and the map first keeps repeated initialize calls from stacking
        // duplicate checkboxes.
        panel.removeAll();
        dataMap.clear();
        
        for (DataColumn col : data)
        {
            final String k = baseKey+"."+key+"."+col.getColumnName();
            // Columns with a null or empty name get no checkbox and no entry in dataMap.
            if (col.getColumnName() != null && col.getColumnName().length() > 0)
            {
                final JCheckBox box;
                panel.add(box = new JCheckBox(col.getColumnName()));
                dataMap.put(box, k);
            }
        }

        // States are loaded after all boxes exist. A missing setting shows as checked, matching
        // the true default that InvoiceDataBlock.update uses.
        for (Map.Entry<JCheckBox, String> e : dataMap.entrySet())
            e.getKey().setSelected(p.get(e.getValue(), true));
    }
    
    @Override
    public void deinitialize()
    {
        // Saves only the boxes created by the last initialize; if initialize never ran, the map is
        // empty and nothing is written.
        final SimpleSettingsInterface p = Database.getInstance().getSettings();
        for (Map.Entry<JCheckBox, String> e : dataMap.entrySet())
            p.set(e.getValue(), e.getKey().isSelected());
    }
    
    /**
     * Stacks checkboxes top to bottom inside a borderless scroll pane, so a long column list
     * scrolls instead of stretching the panel.
     */
    private void initComponents()
    {
        scrollPane = new JScrollPane();
        panel = new JPanel();

        //======== this ========
        setLayout(new BorderLayout());

        //======== scrollPane ========
        {
            scrollPane.setBorder(null);

            //======== panel ========
            {
                panel.setOpaque(false);
                panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            }
            scrollPane.setViewportView(panel);
        }
        add(scrollPane, BorderLayout.CENTER);
    }

    private JScrollPane scrollPane;
    private JPanel panel;
    
}
