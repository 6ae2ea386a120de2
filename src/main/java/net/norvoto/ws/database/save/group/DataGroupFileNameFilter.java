/*
 * Narrows file listings to data group files, judged only by the name's extension; the directory is
 * ignored.
 */
package net.norvoto.ws.database.save.group;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts data group files.
 */
public class DataGroupFileNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return DataFileName.isDataGroupFileName(name);
    }
}
