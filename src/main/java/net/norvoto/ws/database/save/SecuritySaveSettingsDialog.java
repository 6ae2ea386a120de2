/*
 * Swing panel for editing the database backup options held in SecuritySaveSettings. setSettings
 * copies a settings object into the widgets and then refreshes which controls are enabled;
 * getSettings builds a new settings object from the widgets. action checks, when OK is pressed,
 * that a backup directory was chosen while extra save is on, and keyReleased maps Escape and Enter
 * onto the hosting dialog using that same check. The directory field is read-only, so a path can
 * only come from the chooser, which also remembers the last chosen directory in Settings.
 */
package net.norvoto.ws.database.save;

import icon.onebit.OnebitIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

/**
 * Implements KeyListener so that it can register itself on its own spinner and check box.
 */
public class SecuritySaveSettingsDialog extends DialogPanel implements KeyListener {

  /**
   * Looked up once for the whole class; initComponents declares a local variable with the same
   * name, which hides this field inside that method.
   */
  private static final ResourceBundle bundle = DatabaseBundle.getResource();

  /**
   * initComponents has to run first, because every widget field is null until it has created them.
   */
  public SecuritySaveSettingsDialog() {
    initComponents();
    // Only these components forward keys here, so Escape and Enter work only while one of them
    // has focus. The spinner's keys go to its text field, so the listener is added there too.
    extraSecuritySave.addKeyListener(this);
    extraSecuritySavePeriod.addKeyListener(this);
    // The null check covers the case where no text field is found inside the spinner.
    if (Tools.getTextField(extraSecuritySavePeriod) != null)
      Tools.getTextField(extraSecuritySavePeriod).addKeyListener(this);
    // One listener instance serves all three radio buttons, and each click recomputes the hour
    // controls' state.
    SaveTimeListener saveTimeListener = new SaveTimeListener();
    atStartup.addActionListener(saveTimeListener);
    atShutdown.addActionListener(saveTimeListener);
    atTime.addActionListener(saveTimeListener);
    // Brings the hour controls in line with the radio button selected by default before any
    // settings are applied.
    updateSaveTime();
  }
  
  private class SaveTimeListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      updateSaveTime();
    }
    
  }
  
  /**
   * The hour spinner and its label are usable only for a save at a fixed time. If no radio button
   * is selected, both keep whatever state they already had.
   */
  private void updateSaveTime() {
    if (atStartup.isSelected() || atShutdown.isSelected()) {
      time.setEnabled(false);
      hourLabel.setEnabled(false);
    }
    else if (atTime.isSelected()) {
      time.setEnabled(true);
      hourLabel.setEnabled(true);
    }
  }
  
  /**
   * The new object loads itself from Settings in its constructor, so any field not set below keeps
   * the stored value. The spinner values come back as Object and are read through Number.
   */
  public SecuritySaveSettings getSettings() {
    SecuritySaveSettings s = new SecuritySaveSettings();
    s.setAutoEnabled(autoSecuritySave.isSelected());
    s.setAutoPeriod(((Number)autoSecuritySavePeriod.getValue()).intValue());
    s.setExtraEnabled(extraSecuritySave.isSelected());
    s.setExtraPeriod(((Number)extraSecuritySavePeriod.getValue()).intValue());
    s.setDir(saveDir.getText());
    s.setDeleteOld(deleteOld.isSelected());
    // If none of the three radio buttons is selected, the save time stays as loaded from Settings.
    if (atStartup.isSelected())
      s.setSaveTime(AutoSaveTime.AT_STARTUP);
    else if (atShutdown.isSelected())
      s.setSaveTime(AutoSaveTime.AT_SHUTDOWN);
    else if (atTime.isSelected())
      s.setSaveTime(AutoSaveTime.AT_TIME);
    // The hour is copied even when the save time is not AT_TIME, so it is kept for a later switch
    // back.
    s.setSaveHour(((Number)time.getValue()).intValue());
    return s;
  }
  
  /**
   * s must not be null, and neither may its save time: a switch on a null enum throws
   * NullPointerException.
   */
  public void setSettings(SecuritySaveSettings s) {
    autoSecuritySave.setSelected(s.isAutoEnabled());
    autoSecuritySavePeriod.setValue(s.getAutoPeriod());
    extraSecuritySave.setSelected(s.isExtraEnabled());
    extraSecuritySavePeriod.setValue(s.getExtraPeriod());
    saveDir.setText(s.getDir());
    // Moves the caret to the start so the beginning of a long path stays visible in the narrow
    // field.
    saveDir.setCaretPosition(0);
    deleteOld.setSelected(s.isDeleteOld());
    // Selecting one button through the button group clears the other two.
    switch (s.getSaveTime()) {
      case AT_STARTUP:
        atStartup.setSelected(true);
        break;
      case AT_SHUTDOWN:
        atShutdown.setSelected(true);
        break;
      case AT_TIME:
        atTime.setSelected(true);
        break;
    }
    time.setValue(s.getSaveHour());
    // Calling setSelected in code does not fire action events, so the enabled states that the
    // listeners normally keep up to date are refreshed by hand here.
    updateExtraSave();
    updateAutoSave();
    updateSaveTime();
  }

  /**
   * Turns the whole group of period, directory, chooser and delete-old controls on or off with the
   * extra save check box.
   */
  private void updateExtraSave() {
    if (extraSecuritySave.isSelected())
      securitySavePanel.setEnabled(true);
    else
      securitySavePanel.setEnabled(false);
  }
  
  /**
   * Only the period spinner follows the check box; the check box itself stays usable.
   */
  private void updateAutoSave() {
    autoSecuritySavePeriod.setEnabled(autoSecuritySave.isSelected());
  }
  
  public String getTitle() {
    return bundle.getString("DB_SECURITY_SAVE_SETTINGS");
  }

  /**
   * Asks OnebitIcon for a named icon at a size of 48.
   */
  public Icon getLogo() {
    return OnebitIcon.get("onebit_14", 48);
  }
  
  /**
   * Returning false keeps the dialog open with the error shown. Cancel always returns true. On OK,
   * a directory of "   " trims to an empty string and is rejected while extra save is on, but is
   * accepted when extra save is off.
   */
  @Override
  public boolean action(boolean okPressed) {
    // Clears an earlier error so that a passing check leaves no stale text behind.
    message.setText("");
    if (okPressed && extraSecuritySave.isSelected() && saveDir.getText().trim().isEmpty()) {
      message.setText(bundle.getString("DB_SECURITY_SAVE_PATH_IS_NOT_SELECTED"));
      return false;
    }
    return true;
  }

  @Override
  public void keyTyped(KeyEvent e) { }

  @Override
  public void keyPressed(KeyEvent e) { }

  /**
   * dialog comes from DialogPanel. Escape closes it as a cancel, while Enter goes through the same
   * check as the OK button and closes only if that check passes, so an invalid form stays open.
   */
  @Override
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      dialog.setOkPressed(false);
      dialog.setVisible(false);
    }
    else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      if (action(true)) {
        dialog.setOkPressed(true);
        dialog.setVisible(false);
      }
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    buttonGroup1 = new javax.swing.ButtonGroup();
    autoSecuritySave = new javax.swing.JCheckBox();
    extraSecuritySave = new javax.swing.JCheckBox();
    autoSecuritySavePeriod = new javax.swing.JSpinner();
    days1 = new javax.swing.JLabel();
    securitySavePanel = new net.norvoto.swings.JPanelWithEnableFeature();
    savePeriodLabel = new javax.swing.JLabel();
    extraSecuritySavePeriod = new javax.swing.JSpinner();
    days2 = new javax.swing.JLabel();
    saveDirLabel = new javax.swing.JLabel();
    saveDir = new javax.swing.JTextField();
    chooseDir = new javax.swing.JButton();
    deleteOld = new javax.swing.JCheckBox();
    message = new javax.swing.JLabel();
    timing = new javax.swing.JPanel();
    atStartup = new javax.swing.JRadioButton();
    atShutdown = new javax.swing.JRadioButton();
    atTime = new javax.swing.JRadioButton();
    time = new javax.swing.JSpinner();
    hourLabel = new javax.swing.JLabel();

    // Minimum and preferred sizes are both fixed at 650 by 240.
    setMinimumSize(new java.awt.Dimension(650, 240));
    setPreferredSize(new java.awt.Dimension(650, 240));
    addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        formFocusGained(evt);
      }
    });
    setLayout(new java.awt.GridBagLayout());

    autoSecuritySave.setSelected(true);
    // This local bundle, not the class field, supplies every label text in this method.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/norvoto/ws/database/Bundle"); // NOI18N
    autoSecuritySave.setText(bundle.getString("DB_ENABLE_AUTO_SECURITY_SAVE") + ":"); // NOI18N
    autoSecuritySave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        autoSecuritySaveActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
    add(autoSecuritySave, gridBagConstraints);

    extraSecuritySave.setSelected(true);
    extraSecuritySave.setText(bundle.getString("DB_ENABLE_EXTRA_SECURITY_SAVE")); // NOI18N
    extraSecuritySave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        extraSecuritySaveActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    add(extraSecuritySave, gridBagConstraints);

    // Defaults to 3 days, allows 1 to 365, and steps by 1.
    autoSecuritySavePeriod.setModel(new javax.swing.SpinnerNumberModel(3, 1, 365, 1));
    autoSecuritySavePeriod.setMinimumSize(new java.awt.Dimension(80, 28));
    autoSecuritySavePeriod.setPreferredSize(new java.awt.Dimension(80, 28));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
    add(autoSecuritySavePeriod, gridBagConstraints);

    days1.setText(bundle.getString("IN_DAYS")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 20);
    add(days1, gridBagConstraints);

    securitySavePanel.setLayout(new java.awt.GridBagLayout());

    savePeriodLabel.setText(bundle.getString("DB_SAVE_PERIOD")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    securitySavePanel.add(savePeriodLabel, gridBagConstraints);

    // Defaults to 7 days, in the same 1 to 365 range.
    extraSecuritySavePeriod.setModel(new javax.swing.SpinnerNumberModel(7, 1, 365, 1));
    extraSecuritySavePeriod.setMinimumSize(new java.awt.Dimension(80, 28));
    extraSecuritySavePeriod.setPreferredSize(new java.awt.Dimension(80, 28));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
    securitySavePanel.add(extraSecuritySavePeriod, gridBagConstraints);

    days2.setText(bundle.getString("DAYS")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.5;
    securitySavePanel.add(days2, gridBagConstraints);

    saveDirLabel.setText(bundle.getString("DB_SAVE_PATH")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
    securitySavePanel.add(saveDirLabel, gridBagConstraints);

    // Read-only, so a click opens the directory chooser rather than allowing typing.
    saveDir.setEditable(false);
    saveDir.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        saveDirMouseClicked(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    securitySavePanel.add(saveDir, gridBagConstraints);

    chooseDir.setText(bundle.getString("DB_SELECT")); // NOI18N
    chooseDir.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chooseDirActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    securitySavePanel.add(chooseDir, gridBagConstraints);

    deleteOld.setText(bundle.getString("DB_AUTO_DELETE_BACKUP")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    securitySavePanel.add(deleteOld, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 20, 5, 0);
    // The left inset of 20 indents the extra save group beneath its check box.
    add(securitySavePanel, gridBagConstraints);

    // Shown in bold red; the fixed height of 27 keeps the layout from jumping when a message
    // appears or is cleared.
    message.setFont(new java.awt.Font("DejaVu Sans", 1, 13)); // NOI18N
    message.setForeground(java.awt.Color.red);
    message.setMaximumSize(new java.awt.Dimension(10000, 27));
    message.setMinimumSize(new java.awt.Dimension(0, 27));
    message.setPreferredSize(new java.awt.Dimension(0, 27));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    add(message, gridBagConstraints);

    // The shared button group lets only one of the three timing options be selected at a time.
    buttonGroup1.add(atStartup);
    atStartup.setText(bundle.getString("AT_STARTUP")); // NOI18N
    timing.add(atStartup);

    buttonGroup1.add(atShutdown);
    atShutdown.setText(bundle.getString("AT_SHUTDOWN")); // NOI18N
    timing.add(atShutdown);

    buttonGroup1.add(atTime);
    // AT_TIME is the designer default, so the hour controls start out enabled.
    atTime.setSelected(true);
    atTime.setText(bundle.getString("AT_TIME") + ":"); // NOI18N
    timing.add(atTime);

    // Hours run from 0 to 23, starting at 0.
    time.setModel(new javax.swing.SpinnerNumberModel(0, 0, 23, 1));
    timing.add(time);

    hourLabel.setText(bundle.getString("HOUR")); // NOI18N
    timing.add(hourLabel);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    add(timing, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  private void extraSecuritySaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_extraSecuritySaveActionPerformed
    updateExtraSave();
  }//GEN-LAST:event_extraSecuritySaveActionPerformed

  /**
   * When the panel itself gains focus, the focus moves on to the extra save period spinner, which
   * has a key listener.
   */
  private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
    extraSecuritySavePeriod.requestFocusInWindow();
  }//GEN-LAST:event_formFocusGained

  /**
   * Also runs for clicks on the path field, with a null event, which this method never reads.
   */
  private void chooseDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseDirActionPerformed
    JFileChooser fc = new JFileChooser();
    fc.setApproveButtonToolTipText(bundle.getString("DB_SELECT_PATH"));
    fc.setPreferredSize(new Dimension(850, 500));
    fc.setDialogTitle(bundle.getString("DB_SELECT_SECURITY_SAVE_PATH"));
    // Only directories can be picked.
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Opens in the last chosen backup directory, or in the file system's default directory if none
    // is stored yet.
    fc.setCurrentDirectory(new File(
            Settings.getInstance().get("database.lastSecuritySavePath", fc.getFileSystemView().getDefaultDirectory().getPath())));
    // Cancelling the chooser changes nothing.
    if (fc.showOpenDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
      saveDir.setText(fc.getSelectedFile().getPath());
      saveDir.setCaretPosition(0);
      // Remembers the choice so the next chooser opens there.
      Settings.getInstance().set("database.lastSecuritySavePath", fc.getSelectedFile().getPath());
      // A valid choice clears the missing-path error raised by action.
      message.setText("");
    }
  }//GEN-LAST:event_chooseDirActionPerformed

  private void saveDirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_saveDirMouseClicked
      chooseDirActionPerformed(null);
  }//GEN-LAST:event_saveDirMouseClicked

  private void autoSecuritySaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoSecuritySaveActionPerformed
    updateAutoSave();
  }//GEN-LAST:event_autoSecuritySaveActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JCheckBox autoSecuritySave;
  private javax.swing.JSpinner autoSecuritySavePeriod;
  private javax.swing.JRadioButton atShutdown;
  private javax.swing.JRadioButton atStartup;
  private javax.swing.JRadioButton atTime;
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JButton chooseDir;
  private javax.swing.JLabel days1;
  private javax.swing.JLabel days2;
  private javax.swing.JCheckBox deleteOld;
  private javax.swing.JCheckBox extraSecuritySave;
  private javax.swing.JSpinner extraSecuritySavePeriod;
  private javax.swing.JLabel hourLabel;
  private javax.swing.JLabel message;
  private javax.swing.JTextField saveDir;
  private javax.swing.JLabel saveDirLabel;
  private javax.swing.JLabel savePeriodLabel;
  /**
   * A panel type with its own enable handling, switched by updateExtraSave.
   */
  private net.norvoto.swings.JPanelWithEnableFeature securitySavePanel;
  /**
   * Holds the hour of day for a save at a fixed time.
   */
  private javax.swing.JSpinner time;
  private javax.swing.JPanel timing;
  // End of variables declaration//GEN-END:variables
}
