package com.caldenor.everlink.backend;

import com.amazonaws.services.dynamodbv2.model.ScanResult;

/**
 * class that wraps the scan table result
 */

public class TableScan extends DatabaseQueryType {
    private ScanResult scanResult;

    /**
     * ScanTableAsync sets no query code on this wrapper, unlike PullItemAsyncTask does on loaded
     * items.
     */
    public TableScan(ScanResult result){
        scanResult = result;
    }

    /**
     * Returns the scan result object back to caller of function
     * @return
     */
    public ScanResult getScanResult(){
        return scanResult;
    }
}
