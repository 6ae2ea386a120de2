/*
 * Shows the current security save settings as a read-only grid panel. It has one row for the
 * automatic local save, one for the extra save, and a path row that appears only while the extra
 * save is enabled. A caller hands in settings through setSettings, which stores them and then
 * calls update to rewrite icons, texts, colours and visibility. Calling update again later
 * refreshes the panel after the same settings object changed. The labels are built once by
 * initComponents in the constructor, so update only changes their content.
 */
package net.norvoto.ws.database.save;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.system.Log;

public class SecuritySaveSettingsDisplay extends JPanel {
	/**
	 * Shared bundle for the texts written by update; initComponents loads its own local bundle by
	 * path, which shadows this field there.
	 */
	private static final ResourceBundle bundle = DatabaseBundle.getResource();
	
	/**
	 * Null until setSettings is first called, so update must not run before that; setSettings
	 * replaces null input, so after it this is never null.
	 */
	private SecuritySaveSettings settings;
	
	private JLabel autoSecuritySave;
	private JLabel empty;
	private JLabel securitySaveDir;
	private JLabel securitySaveDirLabel;
	private JLabel securitySaveEnabled;

	public SecuritySaveSettingsDisplay() {
		initComponents();
	}
	
	/**
	 * Both status rows follow the same pattern: the enabled flag picks one of two 16-pixel icons
	 * and decides whether the period is appended. For example, with auto save enabled and an auto
	 * period of 7 the text becomes the DB_LOCAL_SAVE text followed by " (7 ", the IN_DAYS text and
	 * ")". When it is disabled only the bare DB_LOCAL_SAVE text remains.
	 */
	public void update() {
		autoSecuritySave.setIcon(settings.isAutoEnabled() ? 
				OnebitIcon.get("onebit_34", 16) : 
				OnebitIcon.get("onebit_33", 16));
		
		autoSecuritySave.setText(bundle.getString("DB_LOCAL_SAVE") + (
				settings.isAutoEnabled() ? 
						" (" + settings.getAutoPeriod() + " " + bundle.getString("IN_DAYS") + ")" : 
						""));
		
		securitySaveEnabled.setText(bundle.getString("DB_EXTRA_SAVE") + (
				settings.isExtraEnabled() ? 
						" (" + settings.getExtraPeriod() + " " + bundle.getString("IN_DAYS") + ")" : 
						""));
		
		if(settings.isExtraEnabled()) {
			securitySaveEnabled.setIcon(OnebitIcon.get("onebit_34", 16));
		} else {
			securitySaveEnabled.setIcon(OnebitIcon.get("onebit_33", 16));
		}
		
		// The path row is hidden as a whole when the extra save is off; its text is then left as
		// it was, because the block below runs only for the enabled case.
		securitySaveDirLabel.setVisible(settings.isExtraEnabled());
		securitySaveDir.setVisible(settings.isExtraEnabled());
		
		if(settings.isExtraEnabled()) {
			// A path of only whitespace counts as unset. The normal branch copies the label's
			// foreground so that a red colour left from an earlier unset state is cleared once a
			// path is filled in.
			if(settings.getDir().trim().length() > 0) {
				securitySaveDir.setForeground(securitySaveDirLabel.getForeground());
				securitySaveDir.setText(settings.getDir());
			} else {
				securitySaveDir.setForeground(Color.red);
				securitySaveDir.setText(bundle.getString("DB_NOT_SET"));
			}
		}
	}
	
	public void setSettings(SecuritySaveSettings s) {
		// Null input is logged and replaced by a freshly constructed default object, so the panel
		// still shows something and getSettings never returns null afterwards.
		if(s == null) {
			Log.error("Security save settings is null.");
			s = new SecuritySaveSettings();
		}
		
		settings = s;
		update();
	}
	
	/**
	 * Returns the very object last passed in, or the default created for null input, not a copy.
	 */
	public SecuritySaveSettings getSettings() {
		return settings;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        securitySaveDirLabel = new javax.swing.JLabel();
        securitySaveDir = new javax.swing.JLabel();
        securitySaveEnabled = new javax.swing.JLabel();
        empty = new javax.swing.JLabel();
        autoSecuritySave = new javax.swing.JLabel();

        // Rows from top: 0 the auto save status, 1 the extra save status, 2 the path label and
        // value, 3 an empty filler label.
        setLayout(new java.awt.GridBagLayout());

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/norvoto/ws/database/Bundle"); // NOI18N
        securitySaveDirLabel.setText(bundle.getString("DB_SAVE_PATH")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 10);
        add(securitySaveDirLabel, gridBagConstraints);

        securitySaveDir.setFont(new java.awt.Font("DejaVu Sans", 1, 13)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(securitySaveDir, gridBagConstraints);

        securitySaveEnabled.setFont(new java.awt.Font("DejaVu Sans", 1, 13)); // NOI18N
        securitySaveEnabled.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Placeholder text with a trailing colon; update overwrites it with the bundle text plus
        // the optional period.
        securitySaveEnabled.setText(bundle.getString("DB_EXTRA_SAVE") + ":"); // NOI18N
        securitySaveEnabled.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(securitySaveEnabled, gridBagConstraints);

        // The filler takes all vertical weight and fills both ways, which pushes the three content
        // rows to the top of the panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.5;
        add(empty, gridBagConstraints);

        autoSecuritySave.setFont(new java.awt.Font("DejaVu Sans", 1, 13)); // NOI18N
        autoSecuritySave.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        autoSecuritySave.setIcon(OnebitIcon.get("onebit_34", 16));
        autoSecuritySave.setText(bundle.getString("DB_LOCAL_SAVE")); // NOI18N
        autoSecuritySave.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(autoSecuritySave, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
}
