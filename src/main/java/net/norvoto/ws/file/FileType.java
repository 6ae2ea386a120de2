package net.norvoto.ws.file;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * Kinds of files by extension, each with its icon.
 */
public enum FileType {

    PDF("mimetypes/pdf", "pdf"),
    IMAGE("mimetypes/image-x-generic", "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "webp"),
    HTML("mimetypes/text-html", "html", "htm"),
    DOCUMENT("mimetypes/x-office-document", "doc", "docx", "odt", "rtf", "xls", "xlsx", "ods", "ppt", "pptx", "odp"),
    PROGRAM("mimetypes/application-x-executable", "exe", "msi", "jar", "sh", "bat"),
    OTHER("mimetypes/text-x-generic");

    private final String iconName;
    private final List<String> extensions;

    FileType(String iconName, String... extensions) {
        this.iconName = iconName;
        this.extensions = Arrays.asList(extensions);
    }

    /**
     * @param extension extension without the dot, in any case, or null
     * @return the type of the extension; unknown ones are OTHER
     */
    public static FileType typeForExtension(String extension) {
        for (FileType t : values()) {
            if (extension != null && t.extensions.contains(extension.toLowerCase())) {
                return t;
            }
        }
        return OTHER;
    }

    /**
     * @return the icon in list size
     */
    public Icon getIcon() {
        return getIcon(16);
    }

    public Icon getIcon(int size) {
        return TangoIcon.get(iconName, size);
    }
}
