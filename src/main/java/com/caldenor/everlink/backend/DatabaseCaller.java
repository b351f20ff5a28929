package com.caldenor.everlink.backend;

/**
 * Gets any database queries in a single method. Signals that the
 * database caller is allowed to grab the results of a query from their main
 * thread.
 */

public interface DatabaseCaller {

    /**
     * The S3 download calls this with null when the download fails, so implementations must check
     * for null before reading the item.
     */
    void finishedDatabaseQuery(DatabaseQueryType queryType);
}
