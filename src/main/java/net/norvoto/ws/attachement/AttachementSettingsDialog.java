/*
 * Shows and stores three attachment settings: the maximum file size in MB, whether large images
 * are resized, and the maximum image size in pixels. The constructor only builds the widgets with
 * their built-in defaults. initialize() loads the stored values from Settings, and deinitialize()
 * writes the control values back under the same keys, so the two calls bracket an editing session.
 * update() ties the enabled state of the image-size row to the checkbox; it runs after loading and
 * on every checkbox click.
 */
package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * A {@link DialogPanel} to define {@link Attachement}-related settings.
 * 
 */
public class AttachementSettingsDialog extends DialogPanel implements Initializer {

    /**
     * Static and shared by all instances; supplies the title and the label texts.
     */
    private static final ResourceBundle bundle = AttachementBundle.getResource();
    
    private JLabel filler;
    private JCheckBox imageResizeEnabled;
    /**
     * Holds the image-size label, spinner and pixel label together in one grid cell; update()
     * enables or disables all three together.
     */
    private JPanel imageSize;
    private JSpinner maximumFileSize;
    private JLabel maximumFileSizeLabel;
    private JSpinner maximumImageSize;
    private JLabel maximumImageSizeLabel;
    private JLabel mb;
    private JLabel pixel;
    private JLabel title;

    public AttachementSettingsDialog() {
        initComponents();
    }
    
    /**
     * Uses the same bundle key as the heading label built in initComponents(), so the dialog title
     * and the heading match.
     */
    public String getTitle() {
        return bundle.getString("ATTACHEMENT_FILE_ATTACH_SETTINGS_TITLE");
    }

    public Icon getLogo() {
        return TangoIcon.get("status/mail-attachment", 48);
    }
        
    /**
     * Overwrites the constructor defaults with stored values. When a key is absent it falls back
     * to the same defaults: 10 MB, resizing on and 2048 px.
     */
    public void initialize() {
        // init spinner
        maximumFileSize.setValue(Settings.getInstance().get("attachement.maximumFileSize", 10));
        
        // init checkbox
        imageResizeEnabled.setSelected(Settings.getInstance().get("attachement.imageResizeEnabled", true));
        
        // init spinner
        maximumImageSize.setValue(Settings.getInstance().get("attachement.maximumImageSize", 2048));
        
        // Needed so the image-size row matches the loaded checkbox state, because setSelected does
        // not fire the checkbox's ActionListener.
        update();
    }

    /**
     * Spinner values are read as Number and stored as int. The image size is stored even while
     * resizing is unchecked, because update() only greys the controls out and leaves their values
     * as they are.
     */
    public void deinitialize() {
        // store settings
        Settings.getInstance().set("attachement.maximumFileSize", ((Number) maximumFileSize.getValue()).intValue());
        Settings.getInstance().set("attachement.imageResizeEnabled", imageResizeEnabled.isSelected());
        Settings.getInstance().set("attachement.maximumImageSize", ((Number) maximumImageSize.getValue()).intValue());
    }
    
    /**
     * All three controls read the same checkbox state, so the row is either fully enabled or fully
     * greyed out.
     */
    private void update() {
        maximumImageSizeLabel.setEnabled(imageResizeEnabled.isSelected());
        maximumImageSize.setEnabled(imageResizeEnabled.isSelected());
        pixel.setEnabled(imageResizeEnabled.isSelected());
    }

    private void initComponents() {

        imageResizeEnabled = new JCheckBox();
        maximumFileSizeLabel = new JLabel();
        maximumFileSize = new JSpinner();
        mb = new JLabel();
        title = new JLabel();
        filler = new JLabel();
        imageSize = new JPanel();
        maximumImageSizeLabel = new JLabel();
        maximumImageSize = new JSpinner();
        pixel = new JLabel();

        // Fixes both the minimum and the preferred size at 400 by 180.
        setMinimumSize(new Dimension(400, 180));
        setPreferredSize(new Dimension(400, 180));
        setLayout(new GridBagLayout());

        // Starts checked, matching the fallback that initialize() uses for a missing setting.
        imageResizeEnabled.setSelected(true);
        imageResizeEnabled.setText(bundle.getString("ATTACHEMENT_RESIZE_LARGE_IMAGES")); // NOI18N
        imageResizeEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                imageResizeEnabledActionPerformed(evt);
            }
        });
        // Grid rows: the file size is on row 1, the resize checkbox on row 2 across four columns,
        // the indented image-size panel on row 3 and the filler on row 4.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(imageResizeEnabled, gridBagConstraints);

        maximumFileSizeLabel.setText(bundle.getString("ATTACHEMENT_MAX_FILE_SIZE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        add(maximumFileSizeLabel, gridBagConstraints);

        // Default 10 MB, range 1 to 25, step 1.
        maximumFileSize.setModel(new SpinnerNumberModel(10, 1, 25, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(maximumFileSize, gridBagConstraints);

        mb.setText("MB");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The unit column takes the spare width, which keeps the label and the spinner packed to
        // the left.
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(mb, gridBagConstraints);

        // deriveFont with a float argument sets the point size, so the title is 4 points larger
        // than the default label font.
        title.setFont(title.getFont().deriveFont(title.getFont().getSize() + 4.0f));
        title.setText(bundle.getString("ATTACHEMENT_FILE_ATTACH_SETTINGS_TITLE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title, gridBagConstraints);

        // The empty filler label with weighty 0.5 takes the extra height, which pushes the rows
        // above it to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.5;
        add(filler, gridBagConstraints);

        maximumImageSizeLabel.setText(bundle.getString("ATTACHEMENT_MAX_IMAGE_SIZE")); // NOI18N
        imageSize.add(maximumImageSizeLabel);

        // Default 2048, minimum 1, step 1; the null maximum leaves the size without an upper
        // bound.
        maximumImageSize.setModel(new SpinnerNumberModel(Integer.valueOf(2048), Integer.valueOf(1), null, Integer.valueOf(1)));
        // Fixed at 80 by 28 inside the panel's default flow layout.
        maximumImageSize.setMinimumSize(new Dimension(80, 28));
        maximumImageSize.setPreferredSize(new Dimension(80, 28));
        imageSize.add(maximumImageSize);

        pixel.setText("Pixel");
        imageSize.add(pixel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The left inset of 20 indents this row under the checkbox it depends on.
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(imageSize, gridBagConstraints);
    }

    /**
     * Each checkbox click re-applies the enabled state of the image-size row.
     */
    private void imageResizeEnabledActionPerformed(ActionEvent evt) {
        update();
    }
}
