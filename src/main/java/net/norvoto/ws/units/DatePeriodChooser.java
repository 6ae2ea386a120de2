package net.norvoto.ws.units;

import javax.swing.JComboBox;

import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * Chooser of a period; with a key the choice is kept between sessions. Nothing is chosen until
 * the user or initialize chooses.
 */
public class DatePeriodChooser extends JComboBox<DatePeriod> implements Initializer {

    private String key;
    private DatePeriod defaultDatePeriod;

    public DatePeriodChooser() {
        super(DatePeriod.values());
        setSelectedItem(null);
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Period chosen when none was kept.
     */
    public void setDefaultDatePeriod(DatePeriod defaultDatePeriod) {
        this.defaultDatePeriod = defaultDatePeriod;
    }

    public DatePeriod getSelectedDatePeriod() {
        return (DatePeriod) getSelectedItem();
    }

    @Override
    public void initialize() {
        String name = key == null ? "" : Settings.getInstance().get(key, defaultDatePeriod == null ? "" : defaultDatePeriod.name());
        setSelectedItem(name.isEmpty() ? defaultDatePeriod : DatePeriod.valueOf(name));
    }

    @Override
    public void deinitialize() {
        if (key != null) {
            Settings.getInstance().set(key, getSelectedDatePeriod() == null ? "" : getSelectedDatePeriod().name());
        }
    }
}
