package net.norvoto.ws.image.logo;

import java.math.BigDecimal;

import net.norvoto.ws.database.file.DatabaseFilesDataStructure;
import net.norvoto.ws.database.structure.AbstractDataStructure;

/**
 * The logos are kept in the table of the database files, which this structure brings along.
 */
public class LogoDataStructure extends AbstractDataStructure {

    public static final BigDecimal VERSION = new BigDecimal("1.0");

    @Override
    public void build() {
        registerSubStructure(DatabaseFilesDataStructure.class);
    }

    @Override
    public String getKey() {
        return "logo";
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }
}
