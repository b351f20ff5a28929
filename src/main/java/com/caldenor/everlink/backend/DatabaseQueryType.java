package com.caldenor.everlink.backend;

/**
 * Base type for the results of a database query, tagged with a query code
 */

public abstract class DatabaseQueryType {
    /*
    Distinguishes different types of queries
     */
    private int queryCode;

    //Query code used when none is given
    public static int NULL_CODE = -1;

    /**
     * The no-argument constructor sets 0, not NULL_CODE (-1), so a 0 code and an absent code are
     * not the same.
     */
    public DatabaseQueryType() {
        setQueryCode(0);
    }

    public DatabaseQueryType(int queryCode) {
        setQueryCode(queryCode);
    }

    public void setQueryCode(int queryCode) {
        this.queryCode = queryCode;
    }

    public int getQueryCode() {
        return queryCode;
    }
}
