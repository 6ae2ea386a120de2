/*
 * File chooser view that gives files whose extension an ImageIO reader supports a type description
 * and the icon of their file type. For every other file both methods return null, leaving the
 * choice to the chooser.
 */
package net.norvoto.ws.image;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.file.FileType;

/**
 * Shows pictures with the icon and name of their file type.
 */
public class ImageFileView extends FileView {

    @Override
    public String getTypeDescription(File f) {
        String extension = FileUtils.extractFileExtension(f.getName());
        // For example, "png" gives "PNG " followed by the bundle text.
        return ImageExtensions.hasExtension(extension) ? extension.toUpperCase() + " " + ImageBundle.getString("IMAGE_PICTURE") : null;
    }

    @Override
    public Icon getIcon(File f) {
        String extension = FileUtils.extractFileExtension(f.getName());
        return f.isFile() && ImageExtensions.hasExtension(extension) ? FileType.typeForExtension(extension).getIcon() : null;
    }
}
