package net.norvoto.ws.database;

/**
 * A database operation run by the retry helpers; it may be run again after a connection error.
 *
 * @param <T> Result type.
 */
@FunctionalInterface
public interface DatabaseQueryOperation<T> {

    T execute() throws Exception;
}
