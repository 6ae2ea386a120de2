/*
 * Chooser filter that keeps folders, so the user can still move through them, and files whose
 * extension an ImageIO reader supports.
 */
package net.norvoto.ws.image;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import net.norvoto.commons.file.FileUtils;

/**
 * Shows folders and the pictures that can be read.
 */
public class ImageFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || ImageExtensions.hasExtension(FileUtils.extractFileExtension(f.getName()));
    }

    @Override
    public String getDescription() {
        return ImageBundle.getString("IMAGE_FILES");
    }
}
