package net.norvoto.ws.database.importer;

/**
 * Type of an importable field; tells how a text value is converted.
 */
public enum ImporterFieldType {
    BOOLEAN_TYPE,
    INTEGER_TYPE,
    REAL_TYPE,
    TEXT_TYPE,
    DATE_TYPE
}
