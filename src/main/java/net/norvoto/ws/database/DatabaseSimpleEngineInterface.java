package net.norvoto.ws.database;

/**
 * Single-user engine, used when authentication is disabled.
 */
public interface DatabaseSimpleEngineInterface extends DatabaseEngineInterface {

    /**
     * Creates a new database.
     *
     * @param inMemory Build it in memory and write it out at the end.
     * @param installSampleStructure Install the structures the modules need to run.
     * @param installSampleData Install sample data.
     */
    void create(boolean inMemory, boolean installSampleStructure, boolean installSampleData) throws Exception;
}
