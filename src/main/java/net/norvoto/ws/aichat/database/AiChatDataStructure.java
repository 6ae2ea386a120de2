/*
 * Registers the chat and message tables under the key "aichat" at version 1.0, adds their indices
 * after a repair, and on conversion grants the default "aichat" privileges. The grant happens only
 * when upgrading from version zero with authentication enabled.
 */
package net.norvoto.ws.aichat.database;

import java.math.BigDecimal;
import java.sql.Connection;

import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.structure.AbstractDataStructure;

/**
 * Implementation for the AI Chat data structure.
 * 
 */
public final class AiChatDataStructure extends AbstractDataStructure {

    public static final BigDecimal VERSION = new BigDecimal("1.0");

    /**
     * {@inheritDoc}
     */
    @Override
    public void build() {
        addTable(new ChatTable());
        addTable(new MessageTable());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterRepair() throws Exception {
        ChatIndices.create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "aichat";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean convert(final Connection pConnection, final BigDecimal pFromVersion) {
        boolean completed = true;
        // compareTo ignores scale, so a stored "0.0" also counts as zero; any other source version
        // skips the grant and still reports completion.
        if (pFromVersion.compareTo(BigDecimal.ZERO) == 0 && DatabaseConfiguration.isAuthenticationEnabled()) {
            try {
                Privilege.addDefaultPrivileges("aichat");
            } catch (final Exception e) {
                // A failed grant is logged and turned into a false result instead of being thrown,
                // so the caller sees the conversion as incomplete.
                logError(e, pFromVersion, VERSION, "Set new assistant privileges for all.");
                completed = false;
            }
        }

        return completed;
    }

}
