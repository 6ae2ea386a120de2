/*
 * Dialog panel that shows an attachement editor's selected attachement as an image, with left and
 * right buttons that step the editor's selection. addEditor must run before initialize,
 * setSelected or a button press, because update reads the editor's selection. The dialog listens
 * to the editor's action events and calls update on each one. update rebuilds the title from the
 * first selected attachement and loads its image from the local file when one is set, otherwise
 * from its content. An empty selection or a non-image file shows a message instead.
 */
package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.image.EnhancedNavigableImagePanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.TempDir;

/**
 * Little viewer for displaying attachements.
 * 
 */
public class AttachementImageViewerDialog extends DialogPanel implements Initializer, ActionListener {

  private static final ResourceBundle bundle = AttachementBundle.getResource();

  private String title;

  /**
   * Set by addEditor and null until then.
   */
  private AttachementEditor editor;

  private TempDir tempDir;

  public AttachementImageViewerDialog() {
    initComponents();
  }

  @Override
  public void initialize() {
    AttachementThumbnailView view = new AttachementThumbnailView();
    view.getList().setVisibleRowCount(1);
    // Fills title and image from whatever the editor has selected at this point.
    update();
  }

  @Override
  public void deinitialize() {
  }

  public void setTempDir(TempDir tempDir) {
    this.tempDir = tempDir;
  }

  private void update() {
    // Reset on each call, so the ": name" suffix never accumulates.
    title = bundle.getString("ATTACHEMENT_VIEWER_TITLE");
    Set<Attachement> selection = editor.getSelectedAttachements();
    Image image = null;
    if (!selection.isEmpty()) {
      // With several attachements selected, only the first in the set's iteration order is shown.
      Attachement a = selection.iterator().next();
      title += ": " + a.toString();
      if (Tools.getSupportedReadImageFormats().contains(a.getExtension())) {
        // A local file is preferred; otherwise getContent supplies the bytes, which for stored
        // attachements are read from the database.
        if (a.localFile != null) {
          image = new ImageIcon(a.localFile.toString()).getImage();
        } else {
          image = new ImageIcon(a.getContent()).getImage();
        }
      } else {
        ((EnhancedNavigableImagePanel)imageDisplayer).setMessage(bundle.getString("ATTACHEMENT_VIEWER_NO_PREVIEW").toUpperCase());
      }
    } else {
      ((EnhancedNavigableImagePanel)imageDisplayer).setMessage(bundle.getString("ATTACHEMENT_VIEWER_NO_SELECTED_FILE").toUpperCase());
    }
    ((EnhancedNavigableImagePanel)imageDisplayer).setImage(image);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    update();
  }

  public void setSelected(Attachement a) {
    // Updates right away instead of relying on the editor's action event to refresh the view.
    editor.setSelected(a);
    update();
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public Icon getLogo() {
    return TangoIcon.get("mimetypes/image-x-generic", 32);
  }

  /**
   * With embed true, the editor is placed below the image; otherwise the dialog only listens to
   * it. In either case its events refresh the view.
   */
  public void addEditor(AttachementEditor editor, boolean embed) {
    this.editor = editor;
    editor.addActionListener(this);

    if (embed) {
      // Open and settings are hidden in the embedded editor.
      editor.getFunctionSettings().setSettingsEnabled(false);
      editor.getFunctionSettings().setOpenEnabled(false);
      // Fixed 150-pixel height, while HORIZONTAL fill stretches the width.
      editor.setMinimumSize(new Dimension(100, 150));
      editor.setPreferredSize(new Dimension(100, 150));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      // Row 1 spanning three columns puts the editor under the left button, the image and the
      // right button together.
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.5;
      add(editor, gridBagConstraints);
    }
  }

  public EnhancedNavigableImagePanel getImageDisplayer() {
    return (EnhancedNavigableImagePanel)imageDisplayer;
  }

  // Variables declaration - do not modify                     
  private javax.swing.JPanel imageDisplayer;
  private javax.swing.JButton left;
  private javax.swing.JButton right;
  // End of variables declaration                   

  private void initComponents() {

    // Declared as a JPanel but built as an EnhancedNavigableImagePanel; the casts in update and
    // getImageDisplayer rely on this.
    imageDisplayer = new net.norvoto.ws.image.EnhancedNavigableImagePanel("imageViewer");
    left = new javax.swing.JButton();
    right = new javax.swing.JButton();

    setLayout(new java.awt.GridBagLayout());

    javax.swing.GroupLayout imageDisplayerLayout = new javax.swing.GroupLayout(imageDisplayer);
    imageDisplayer.setLayout(imageDisplayerLayout);
    // The 326 by 293 gaps give the empty panel its preferred size, and Short.MAX_VALUE lets it
    // grow without limit.
    imageDisplayerLayout.setHorizontalGroup(
      imageDisplayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 326, Short.MAX_VALUE)
    );
    imageDisplayerLayout.setVerticalGroup(
      imageDisplayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 293, Short.MAX_VALUE)
    );

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    // Column 1 sits between the two buttons, and the 0.5 weights give the image the extra space.
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
    add(imageDisplayer, gridBagConstraints);

    left.setIcon(TangoIcon.get("actions/1leftarrow", 22));
    left.setMaximumSize(new java.awt.Dimension(32, 64));
    left.setMinimumSize(new java.awt.Dimension(32, 64));
    left.setPreferredSize(new java.awt.Dimension(32, 64));
    left.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        leftActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    add(left, gridBagConstraints);

    right.setIcon(TangoIcon.get("actions/1rightarrow", 22));
    right.setMaximumSize(new java.awt.Dimension(32, 64));
    right.setMinimumSize(new java.awt.Dimension(32, 64));
    right.setPreferredSize(new java.awt.Dimension(32, 64));
    right.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        rightActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    add(right, gridBagConstraints);
  }                       

  private void leftActionPerformed(java.awt.event.ActionEvent evt) {                                     
    // The view is refreshed only if the editor reports that the selection actually moved.
    if (editor.selectPrevious()) update();
  }                                    

  private void rightActionPerformed(java.awt.event.ActionEvent evt) {                                      
    if (editor.selectNext()) update();
  }  
}
