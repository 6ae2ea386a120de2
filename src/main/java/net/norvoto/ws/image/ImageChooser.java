/*
 * Shows one image on a clickable, drop-enabled button, with edit and delete buttons and a panel
 * for choosing fixed-width or fixed-height scaling in percent. The image bytes are kept in
 * DatabaseFiles under the key. When a forced icon is set, that icon is shown instead and edit,
 * delete, click and drop only run the change callback. Callers set the key (and any forced icon)
 * and call initialize once the panel sits in a container, because updateSize reads the parent's
 * width. deinitialize writes the sizing choice back under the same key. Resizing, showing and
 * reinitialize rescale the icon through updateSize.
 */
package net.norvoto.ws.image;

import icon.onebit.OnebitIcon;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.swings.ButtonBorder;
import net.norvoto.ws.database.file.DatabaseFiles;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Reinitializer;
import net.norvoto.ws.system.Settings;

/**
 * The panel containing details for images. Handles storage of all.
 */
@SuppressWarnings("serial")
public class ImageChooser extends JPanel implements ComponentListener, Reinitializer, ActionListener {

    /**
     * Minimal width of the image.
     */
    private final int MINIMAL_WIDTH = 450;

    /**
     * Minimal height of the image.
     */
    private final int MINIMAL_HEIGHT = 90;

    /**
     * Maximal height of the image.
     */
    private final int MAXIMAL_HEIGHT = 250;

    /**
     * Maximal width of the image.
     */
    private final int MAXIMAL_WIDTH = 640;

    /**
     * Sizing width.
     */
    private final int SIZING_WIDTH = 220;

    /**
     * Icon of this image chooser.
     */
    private ImageIcon imageIcon = null;

    /**
     * Forced image icon used instead of the database storage.
     */
    private ImageIcon forcedIcon = null;

    /**
     * Runnable run by change of image in forced mode.
     */
    private Runnable runByChange = null;

    /**
     * Key for DatabaseFiles.
     */
    private String key;

    /**
     * Delete button.
     */
    private JButton delete;

    /**
     * Edit button.
     */
    private JButton edit;

    /**
     * Image display.
     */
    private ImageButton image;

    /**
     * Image sizing options.
     */
    private JPanel sizing;

    /**
     * Image sizing panel title.
     */
    private JLabel sizingTitle;

    /**
     * Scale option width.
     */
    private JRadioButton fixWidthCheck;

    /**
     * Scale width.
     */
    private JSpinner fixWidth;

    /**
     * Scale option height.
     */
    private JRadioButton fixHeightCheck;

    /**
     * Scale height.
     */
    private JSpinner fixHeight;

    /**
     * Default constructor.
     */
    public ImageChooser() {
        // Builds every child component; updateSizing and the listener registration below
        // dereference them, so this must run first.
        initComponents();
        // The width radio button starts selected, so this enables the width spinner and disables
        // the height spinner.
        updateSizing();

        // Resize and show events call updateSize, which needs a non-null parent.
        addComponentListener(this);
        // Drop notifications from the button reach actionPerformed with the button as source;
        // plain clicks go through the separate listener added in initComponents.
        image.getActionListenerSet().addActionListener(this);
    }

    /**
     * Called after components initialization.
     */
    public void initialize() {
        // sizing is available only for database images
        sizing.setVisible(forcedIcon == null);

        // Runs before updateSize because the size is computed from the icon it loads.
        loadImage();

        updateSize();

        // load sizing
        ImageSizing imageSizing = new ImageSizing(key);
        // A stored sizing of 0 selects fixed width and any other value selects fixed height, which
        // matches the 0 or 1 written by deinitialize.
        if (imageSizing.getSizing() == 0) {
            fixWidthCheck.setSelected(true);
        } else {
            fixHeightCheck.setSelected(true);
        }
        fixWidth.setValue(imageSizing.getPercentWidth());
        fixHeight.setValue(imageSizing.getPercentHeight());
        // setSelected does not fire an ActionEvent, so spinner enablement is synchronised here by
        // hand.
        updateSizing();
    }

    /**
     * Called after initialization when component is closed.
     */
    public void deinitialize() {
        // All three values are overwritten before store, so only the key is taken from the loaded
        // sizing.
        ImageSizing imageSizing = new ImageSizing(key);
        imageSizing.setSizing(fixWidthCheck.isSelected() ? 0 : 1);
        imageSizing.setPercentWidth(((Number) fixWidth.getValue()).intValue());
        imageSizing.setPercentHeight(((Number) fixHeight.getValue()).intValue());
        imageSizing.store();
    }

    /**
     * Reinitializes values and views.
     */
    @Override
    public void reinitialize() {
        // Reloads only the image and its size; the sizing controls keep their current values.
        loadImage();
        updateSize();
    }

    /**
     * Computes image size.
     */
    private void updateSize() {
        // getParent() must be non-null here, so the chooser must already be in a container.
        // Example: parent 800 wide, icon 1000x500, edit 32 wide: min(800-32-30,1000)=738, capped
        // to 640; height 500*640/1000=320, over 250, so height becomes 250 and width
        // 1000*250/500=500.
        int width = imageIcon == null ? MINIMAL_WIDTH : Math.min(getParent().getWidth() - edit.getWidth() - 30, imageIcon.getIconWidth());
        width = Math.min(MAXIMAL_WIDTH, width);
        int height = imageIcon == null ? 0 : (imageIcon.getIconHeight() * width) / imageIcon.getIconWidth();
        if (imageIcon != null && height > MAXIMAL_HEIGHT) {
            height = MAXIMAL_HEIGHT;
            width = (imageIcon.getIconWidth() * height) / imageIcon.getIconHeight();
        }

        // With no icon the size is 450 x 90, since width falls back to MINIMAL_WIDTH and height 0
        // is raised to MINIMAL_HEIGHT.
        Dimension size = new Dimension(width, Math.max(MINIMAL_HEIGHT, height));
        image.setMinimumSize(size);
        image.setPreferredSize(size);
        if (imageIcon != null) {
            // The icon is scaled 10 pixels smaller than the computed size in each direction, e.g.
            // 500 x 250 becomes 490 x 240.
            image.setIcon(new ImageIcon(imageIcon.getImage().getScaledInstance(width - 10, height - 10, Image.SCALE_SMOOTH)));
        } else {
            image.setIcon(null);
        }

        // Revalidating the parent makes the layout pick up the new minimum and preferred sizes.
        Container parent = getParent();
        parent.revalidate();
        parent.repaint();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Keeps the icon scaled to the parent's current width.
        updateSize();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // n/a
    }

    @Override
    public void componentShown(ComponentEvent e) {
        updateSize();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // n/a
    }

    /**
     * Sets the key for image chooser.
     *
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        // Must be set before initialize, deinitialize or any load or store, since each of them
        // reads or writes under this key.
        this.key = key;
    }

    /**
     * Loads the database image.
     */
    private void loadImage() {
        try {
            // In forced mode the database is not read at all.
            if (forcedIcon == null) {
                // A null result means nothing is stored under the key, and the button then shows
                // its text prompt.
                byte[] bytes = new DatabaseFiles().getFile(key, null);
                imageIcon = bytes == null ? null : new ImageIcon(bytes);
            } else {
                imageIcon = forcedIcon;
            }
        } catch (Exception e) {
            imageIcon = null;
            Log.error("Load image.", e);
        } finally {
            // Runs in every case, so the button always reflects imageIcon: null shows the HTML
            // label, otherwise the text is cleared.
            image.setImage(imageIcon);
        }
    }

    /**
     * Set the image.
     *
     * @param bytes
     *            the image or null
     */
    private void setImage(byte[] bytes) {
        try {
            if (forcedIcon == null) {
                // Null bytes clear the stored file under the key; in forced mode nothing is
                // stored.
                imageIcon = bytes == null ? null : new ImageIcon(bytes);
                new DatabaseFiles().setFile(key, bytes);
            } else {
                imageIcon = forcedIcon;
            }

            if (imageIcon != null) {
                // Integer division of width by height picks the scaling mode: 1000 x 100 gives 10,
                // over 8, so fixed width at 100%; 800 x 100 gives exactly 8, so fixed height at
                // 8%.
                if ((imageIcon.getIconWidth() / imageIcon.getIconHeight()) > 8) {
                    fixWidthCheck.setSelected(true);
                    fixWidth.setValue(100);
                } else {
                    fixHeightCheck.setSelected(true);
                    fixHeight.setValue(8);
                }
                // Programmatic setSelected fires no action, so the spinners are re-enabled here.
                updateSizing();
            }
        } catch (Exception e) {
            // On failure the stored file under the key is cleared as well, so the database and the
            // display agree.
            imageIcon = null;
            new DatabaseFiles().setFile(key, null);
            Log.error("Load image.", e);
        } finally {
            // Always refreshes the button and recomputes the scaled size, whether the image was
            // set, cleared or failed.
            image.setImage(imageIcon);
            updateSize();
        }
    }

    /**
     * Sets the name of the image.
     *
     * @param name
     *            image name (full or whatever you like)
     */
    public void setImageName(String name) {
        // The button's HTML label uses the name only when its setImage runs again, while the
        // overlay painted over an image picks it up on the next repaint.
        image.setImageName(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Only drops from the image button and the two radio buttons arrive here.
        if (source == image) {
            if (forcedIcon == null) {
                // files dropped on the image
                List<File> droppedFiles = image.getDroppedFiles();
                // Directories were already expanded one level by the button, so their direct
                // children are filtered too.
                List<File> imageFiles = filterImageFiles(droppedFiles);

                // If no dropped file has an image extension the drop is ignored silently.
                if (!imageFiles.isEmpty()) {
                    try {
                        // and use only the first one
                        setImage(Files.readAllBytes(imageFiles.iterator().next().toPath()));
                    } catch (Exception ex) {
                        Log.error("Set dropped image.", ex);
                    }
                }
            } else {
                // In forced mode the dropped files are not read; the callback decides what to do.
                if (runByChange != null) {
                    runByChange.run();
                }
            }
        } else if (source == fixWidthCheck || source == fixHeightCheck) {
            // Keeps exactly one spinner enabled, matching the selected radio button.
            updateSizing();
        }
    }

    private List<File> filterImageFiles(List<File> files) {
        // Keeps drop order, so the first image file dropped is the one used.
        List<File> imageFiles = new ArrayList<>();
        for (File file : files) {
            // Only the file name's extension is checked, not the content.
            if (ImageExtensions.hasExtension(FileUtils.extractFileExtension(file.getName()))) {
                imageFiles.add(file);
            }
        }

        return imageFiles;
    }

    /**
     * Sets the forced image icon and runnable by change of image.
     *
     * @param forcedIcon
     *            image icon for forced image
     * @param runByChange
     *            method run by change
     */
    public void setForcedIcon(ImageIcon forcedIcon, Runnable runByChange) {
        // Takes effect on the next initialize or load; passing a null icon returns to database
        // mode.
        this.forcedIcon = forcedIcon;
        this.runByChange = runByChange;
    }

    /**
     * Updates sizing panel.
     */
    private void updateSizing() {
        // Exactly one spinner is enabled at any time.
        if (fixWidthCheck.isSelected()) {
            fixWidth.setEnabled(true);
            fixHeight.setEnabled(false);
        } else {
            fixWidth.setEnabled(false);
            fixHeight.setEnabled(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        edit = new JButton();
        delete = new JButton();
        image = new ImageButton();
        sizing = new JPanel();

        // Column 0 holds the image over three rows, column 1 the sizing panel over three rows, and
        // column 2 the edit and delete buttons in rows 0 and 1.
        setLayout(new GridBagLayout());

        edit.setIcon(OnebitIcon.get("onebit_20", 22));
        edit.setMaximumSize(new Dimension(32, 32));
        edit.setMinimumSize(new Dimension(32, 32));
        edit.setPreferredSize(new Dimension(32, 32));
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(edit, gridBagConstraints);

        delete.setIcon(OnebitIcon.get("onebit_33", 22));
        delete.setMaximumSize(new Dimension(32, 32));
        delete.setMinimumSize(new Dimension(32, 32));
        delete.setPreferredSize(new Dimension(32, 32));
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The delete row takes the extra vertical space while its anchor keeps the button at the
        // top.
        gridBagConstraints.weighty = 0.5;
        add(delete, gridBagConstraints);

        // ImageButton.setImage later adds one more point of bold size to this font, once.
        image.setFont(image.getFont().deriveFont(image.getFont().getStyle() | Font.BOLD));
        // Clicking the image opens the same chooser as the edit button.
        image.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                imageActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        // Horizontal fill with weight lets the image button take the panel's spare width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        add(image, gridBagConstraints);

        sizing.setLayout(new GridBagLayout());

        sizingTitle = new JLabel(ImageBundle.getString("IMAGE_SIZING"));
        sizingTitle.setFont(sizingTitle.getFont().deriveFont(sizingTitle.getFont().getSize() + 2f));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        sizing.add(sizingTitle, gridBagConstraints);

        // button group for radio buttons
        ButtonGroup buttonGroup = new ButtonGroup();

        fixWidthCheck = new JRadioButton(ImageBundle.getString("IMAGE_FIX_WIDTH") + ":");
        fixWidthCheck.setSelected(true);
        fixWidthCheck.addActionListener(this);
        // The group makes the two radio buttons mutually exclusive; both post their actions to
        // this panel.
        buttonGroup.add(fixWidthCheck);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sizing.add(fixWidthCheck, gridBagConstraints);

        fixWidth = new JSpinner();
        // Width percent defaults to 100 within 0 to 100 in steps of 1.
        fixWidth.setModel(new SpinnerNumberModel(100, 0, 100, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sizing.add(fixWidth, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sizing.add(new JLabel("%"), gridBagConstraints);

        fixHeightCheck = new JRadioButton(ImageBundle.getString("IMAGE_FIX_HEIGHT") + ":");
        fixHeightCheck.addActionListener(this);
        buttonGroup.add(fixHeightCheck);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sizing.add(fixHeightCheck, gridBagConstraints);

        fixHeight = new JSpinner();
        // Height percent defaults to 15 within the same 0 to 100 range.
        fixHeight.setModel(new SpinnerNumberModel(15, 0, 100, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sizing.add(fixHeight, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        sizing.add(new JLabel("%"), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // This empty label absorbs the spare space, so the title, buttons and spinners stay packed
        // at the top left.
        sizing.add(new JLabel(), gridBagConstraints);

        sizing.setBorder(new ButtonBorder());
        // The preferred height of 0 is overridden by the vertical fill, which stretches the panel
        // to the rows it spans.
        sizing.setPreferredSize(new Dimension(SIZING_WIDTH, 0));
        sizing.setMinimumSize(new Dimension(SIZING_WIDTH, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        add(sizing, gridBagConstraints);
    }

    private void editActionPerformed(ActionEvent evt) {
        try {
            if (forcedIcon == null) {
                JFileChooser fc = new JFileChooser();
                fc.setMultiSelectionEnabled(false);
                fc.setPreferredSize(new Dimension(850, 500));
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setFileFilter(new ImageFilter());
                fc.setFileView(new ImageFileView());
                fc.setAccessory(new ImagePreview(fc));

                // Reuses the last directory stored in Settings, falling back to the file system's
                // default directory.
                String dir = Settings.getInstance().get("attachement.lastOpenPath", fc.getFileSystemView().getDefaultDirectory().getPath());
                fc.setCurrentDirectory(new File(dir));

                if (fc.showOpenDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
                    // The whole file is read into memory and passed to setImage, which stores it
                    // and resets the sizing mode.
                    setImage(Files.readAllBytes(fc.getSelectedFile().toPath()));
                }

                // The directory is remembered even when the dialog is cancelled.
                Settings.getInstance().set("attachement.lastOpenPath", fc.getCurrentDirectory().getPath());
            } else {
                if (runByChange != null) {
                    runByChange.run();
                }
            }
        } catch (Exception e) {
            Log.error("Change image.", e);
        }
    }

    private void deleteActionPerformed(ActionEvent evt) {
        if (forcedIcon == null) {
            // Clears the stored file; with a null icon the sizing mode is left untouched.
            setImage(null);
        } else {
            if (runByChange != null) {
                runByChange.run();
            }
        }
    }

    private void imageActionPerformed(ActionEvent evt) {
        // The event is ignored by editActionPerformed, so null is passed.
        editActionPerformed(null);
    }

}
