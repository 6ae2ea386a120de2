package net.norvoto.ws.table.deadline;

/**
 * Registered by a module to describe the deadlines of its records; run when the deadline types
 * are built, after the database is available.
 */
@FunctionalInterface
public interface DeadlineIntegrationOperation {

    DeadlineType createDeadlineType();
}
