/*
 * Shows one file or folder chosen for attachment as a Swing row: a type icon and name, a size or
 * folder label, a progress animation, a success mark and a cancel label. setFile checks the entry
 * against a byte limit and whether folders are allowed, marks a failing entry in bold red on a
 * warning-tinted opaque background, and resets the row to NORMAL. setState decides which one of
 * the size label, the preloader and the success icon is visible. The panel listens to mouse events
 * on itself and its labels: hovering adds a line border and darkens the gradient, and a click on
 * the cancel label fires a "remove" action through the ActionListenerSet.
 */
package net.norvoto.ws.attachement;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.swings.GradientPanel;
import net.norvoto.ws.file.FileType;

public class FileForAttachListCellComponent extends GradientPanel implements MouseListener {

    
    /**
     * Mixed half-and-half with the stored background to tint rows whose file fails validation.
     */
    private static final Color WARNING_COLOR = new Color(0xFF8C00);
    
    
    /**
     * Each state shows exactly one of sizeFolder, preload or success; see setState.
     */
    public static enum AttachementFileState {

        NORMAL, PROGRESS, SUCCESS,
    }
    
    private File file;
    /**
     * Read in the constructor before the gradient colors are set, and restored as the background
     * of valid rows.
     */
    private Color bgColor;
    
    /**
     * Recomputed on every setFile call: it turns false for an oversized file, or for a folder when
     * folders are disabled.
     */
    private boolean fileValid = true;
    
    
    private final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    /**
     * Keeps repeated enter or exit events from darkening or brightening the gradient more than
     * once in a row.
     */
    private boolean entered = false;
    private final Border lineBorder = BorderFactory.createLineBorder(Color.gray);

    private ActionListenerSet actionListenerSet;

    public FileForAttachListCellComponent() {
        super(new Point(0, -5), new Point(0, 26));
        // Must run first, because the labels used below and by setFile are created here.
        initComponents();
        actionListenerSet = new ActionListenerSet(this);
        bgColor = getBackground();
        setCyclic(true);
        setBorder(emptyBorder);
        addMouseListener(this);
        for (Component c : getComponents()) {
            if (c != cancel) c.addMouseListener(this);
        }
        setColor1(getBackground().brighter());
        setColor2(getBackground());
        cancel.addMouseListener(this);
    }

    public FileForAttachListCellComponent(File f, long maxSize, boolean folderEnabled) {
        this();
        // A null file leaves the row with no icon or text and hides the preloader.
        setFile(f, maxSize, folderEnabled);
    }

    public File getFile() {
        return file;
    }

    private void setFile(File f, long maxSize, boolean folderEnabled) {
        fileValid = true;
        this.file = f;
        if (f == null) {
            name.setIcon(null);
            name.setText("");
            sizeFolder.setText("");
            preload.setVisible(false);
        } else {
            if (f.isFile()) {
                name.setIcon(FileType.typeForExtension(FileUtils.extractFileExtension(f.getName())).getIcon());
                // The check is strict: with maxSize 1000000, a 1000000-byte file passes and a
                // 1500000-byte file shows its size with "(!)" in bold red.
                if (maxSize < f.length()) {
                    sizeFolder.setFont(name.getFont().deriveFont(Font.BOLD));
                    sizeFolder.setForeground(Color.red);
                    sizeFolder.setText(FileUtils.sizeToString(file.length()) + "(!)");
                    fileValid = false;
                } else {
                    sizeFolder.setFont(name.getFont());
                    sizeFolder.setForeground(name.getForeground());
                    sizeFolder.setText(FileUtils.sizeToString(file.length()));
                }
            } else {
                // Any path for which isFile is false takes the folder branch.
                name.setIcon(TangoIcon.get("places/folder", 22));
                if (!folderEnabled) {
                    sizeFolder.setFont(name.getFont().deriveFont(Font.BOLD));
                    sizeFolder.setForeground(Color.red);
                    sizeFolder.setText("Könyvtár(!)");
                    fileValid = false;
                } else {
                    sizeFolder.setFont(name.getFont());
                    sizeFolder.setForeground(name.getForeground());
                    sizeFolder.setText("Könyvtár");
                }
            }
            name.setText(f.getName());
        }
        setState(AttachementFileState.NORMAL);
        // Only invalid rows become opaque, so that the tinted background is painted.
        setBackground(fileValid ? bgColor : Tools.getMixedColor(WARNING_COLOR, 0.5f, bgColor, 0.5f));
        setOpaque(!fileValid);
    }
    
    /**
     * Re-validates the current file against new limits, for example after the allowed size
     * changes.
     */
    public void resetFile(long maxSize, boolean folderEnabled) {
        setFile(file, maxSize, folderEnabled);
    }

    public boolean isFileValid() {
        return fileValid;
    }

    public void setState(AttachementFileState s) {
        switch (s) {
            case NORMAL:
                sizeFolder.setVisible(true);
                preload.setVisible(false);
                success.setVisible(false);

                break;
            case PROGRESS:
                sizeFolder.setVisible(false);
                preload.setVisible(true);
                success.setVisible(false);
                break;
            case SUCCESS:
                sizeFolder.setVisible(false);
                preload.setVisible(false);
                success.setVisible(true);
                break;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks anywhere else in the row, including the name and size labels, fire nothing.
        if (e.getSource() == cancel) {
            actionListenerSet.fireActionPerformed("remove");
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!entered) {
            entered = true;
            setBorder(lineBorder);
            // getColor1 is darkened here and brightened again on exit, so the two handlers must
            // stay paired through the entered flag.
            setColor1(getColor1().darker());
        }
        if (e.getSource() == cancel) {
            // The cancel label swaps its icon while hovered and gets it back in mouseExited.
            cancel.setIcon(OnebitIcon.get("onebit_33", 22));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (entered) {
            entered = false;
            setBorder(emptyBorder);
            setColor1(getColor1().brighter());
        }
        if (e.getSource() == cancel) {
            cancel.setIcon(OnebitIcon.get("onebit_52", 22));
        }
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    // <editor-fold defaultstate="collapsed" desc="Initialize">
    private void initComponents() {

        name = new JLabel();
        sizeFolder = new JLabel();
        preload = new JLabel();
        success = new JLabel();
        cancel = new JLabel();

        // The row height is fixed at 30 pixels while the width can grow; name is the only
        // component with horizontal weight, so it takes the extra space.
        setMaximumSize(new Dimension(1000000, 30));
        setMinimumSize(new Dimension(400, 30));
        setOpaque(false);
        setPreferredSize(new Dimension(400, 30));
        setLayout(new GridBagLayout());

        name.setText("File neve");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(3, 10, 3, 20);
        add(name, gridBagConstraints);

        sizeFolder.setHorizontalAlignment(SwingConstants.RIGHT);
        sizeFolder.setText("File mérete");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 10);
        add(sizeFolder, gridBagConstraints);

        // Loaded from the classpath, and shown only in the PROGRESS state.
        preload.setIcon(new ImageIcon(getClass().getResource("/net/norvoto/ws/attachement/preloader-106x12.gif"))); // NOI18N
        preload.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 10);
        add(preload, gridBagConstraints);

        success.setIcon(OnebitIcon.get("onebit_34", 22));
        success.setPreferredSize(new Dimension(32, 32));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(success, gridBagConstraints);

        cancel.setIcon(OnebitIcon.get("onebit_52", 22));
        cancel.setMaximumSize(new Dimension(28, 28));
        cancel.setMinimumSize(new Dimension(28, 28));
        cancel.setPreferredSize(new Dimension(28, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        // The cancel label goes in column 4 with a fixed 28-pixel size, so its click target does
        // not change when the icon is swapped.
        gridBagConstraints.insets = new Insets(5, 0, 8, 10);
        add(cancel, gridBagConstraints);
    }// </editor-fold>
    // Variables declaration - do not modify
    private JLabel cancel;
    private JLabel name;
    private JLabel preload;
    private JLabel sizeFolder;
    private JLabel success;
    // End of variables declaration
}
