package com.caldenor.everlink.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

/**
 * This class handles the talking to the dynamo db table
 */

public class DynamoDbTalker {
    private static final String TAG = "DynamoDbTalker";
    /**
     * credential provider uses aws mobile client and identity manager
     * credentials provider to get the correct credentials provider
     */
    private CognitoCachingCredentialsProvider credentialsProvider;
    // DynamoDB client
    private AmazonDynamoDBClient ddbClient;
    //dynamo db mapper to map to a local data type
    private DynamoDBMapper mapper;

    /**
     * The latest scan request. Each scan task keeps the one made for it when the task is created.
     */
    private ScanRequest scanRequest;

    /**
     * constructor
     *
     * @param context aplication context from an activity (unused)
     */
    public DynamoDbTalker(Context context){
        // sets the variables for credentials provider
        credentialsProvider = AWSMobileClient.defaultMobileClient()
                .getIdentityManager().getCredentialsProvider();
        // DynamoDb client creation
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        // A local DynamoDB replaces the cloud when this setting names its endpoint
        if (System.getProperty("everlink.dynamodb.endpoint") != null) {
            ddbClient.setEndpoint(System.getProperty("everlink.dynamodb.endpoint"));
        }
        // dynamo db mapper creation
        mapper = new DynamoDBMapper(ddbClient);
    }

    /**
     * Pushes an item currently created into the database
     * @param object database formatted object that can fit into dynamo db table
     * to be pushed
     */
    public void pushItem(Object object){
        // Push and delete start immediately and report nothing back. AsyncTask.execute runs tasks
        // one at a time, so a push followed by a delete reach the mapper in that order.
        new PushItemAsync(object).execute();
    }

    /**
     * Given certian object, delet it in database
     * @param object object to delete in db
     */
    public void deleteItem(Object object){
        new DeleteItemAsync(object).execute();
    }

    /**
     * Pulls item of the given class from database
     * @param caller the class calling this. Must implement database caller
     * @param hashKey unique key used to look up the item
     * @param queryType query code that identifies the query of this
     * @param className class of the item to load
     * @return the async task to be executed that returns the item to caller
     */
    public AsyncTask<Void, Void, DatabaseQueryType>
    pullItem(DatabaseCaller caller, String hashKey, int queryType,
             Class<? extends DatabaseQueryType> className){
        // Returned without being started. The caller must call execute(), and the result is then
        // delivered to the caller on the UI thread.
        return new PullItemAsyncTask(caller, hashKey, queryType, className);
    }

    /**
     * gets all items from the given table
     *
     * @param caller database caller that implemnts database query to be returned
     * @param tableName name of the table to scan
     * @return the async task to be executed that returns a table scan to caller
     */
    public AsyncTask<Void, Void, TableScan> getItemsFromTable(DatabaseCaller caller,
                                                              String tableName){
        //Cerate scan request
        scanRequest = new ScanRequest()
                .withTableName(tableName);
        // The task keeps this request, so a later call does not change what it scans.
        return new ScanTableAsync(caller);
    }

    /**
     * Async class that is called to scan the db in the backgrond
     * and then pass back the table scan object it returned to the proper
     * method
     */
    private class ScanTableAsync extends AsyncTask<Void, Void, TableScan>{
        DatabaseCaller caller;
        ScanRequest request = scanRequest;

        private ScanTableAsync(DatabaseCaller caller){
            this.caller = caller;
        }

        @Override
        protected TableScan doInBackground(Void... params) {
            // A scan returns one page at a time: the items of the later pages, each asked for from
            // the previous page's last evaluated key, are added to the first result. This runs off
            // the UI thread, and network errors propagate out of this method.
            ScanResult result = ddbClient.scan(request);
            ScanResult page = result;
            while (page.getLastEvaluatedKey() != null) {
                page = ddbClient.scan(request.withExclusiveStartKey(page.getLastEvaluatedKey()));
                result.getItems().addAll(page.getItems());
            }
            return new TableScan(result);
        }

        @Override
        protected void onPostExecute(TableScan result){
            // Runs on the UI thread, so the caller can touch views here.
            caller.finishedDatabaseQuery(result);
        }

    }

    /**
     * ASync class to pull item from dynamo db in background
     */
    private class PullItemAsyncTask extends AsyncTask<Void, Void, DatabaseQueryType>{
        String hashKey;
        DatabaseCaller caller;
        int queryCode;
        Class<? extends DatabaseQueryType> className;

        /**
         * Construtor used to fill in job parameters
         * @param caller
         * @param hashKey
         */
        public PullItemAsyncTask(DatabaseCaller caller, String hashKey, int queryCode,
                                 Class<? extends DatabaseQueryType> className){
            this.className = className;
            this.hashKey = hashKey;
            this.caller = caller;
            this.queryCode = queryCode;
        }

        @Override
        protected DatabaseQueryType doInBackground(Void... params) {
            // load returns null when no item has this key. The caller then receives null, and only
            // a found item carries the query code.
            DatabaseQueryType data = mapper.load(className, hashKey);
            if(data != null){
                data.setQueryCode(queryCode);
            }
            return data;
        }

        @Override
        protected void onPostExecute(DatabaseQueryType result){
            //return data to calling object
            caller.finishedDatabaseQuery(result);
        }
    }

    /**
     * Async class used to delete an item in background
     */
    private class DeleteItemAsync extends AsyncTask<Void, Void, Void>{
        Object item;
        public DeleteItemAsync(Object object){
            this.item = object;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The mapper deletes by the key of the given object, so that key must be set. A failed
            // delete (offline, or refused by the service) is logged and not rethrown, as an
            // uncaught error in a background task would close the app.
            try {
                mapper.delete(item);
            } catch (AmazonClientException e) {
                Log.e(TAG, "Delete failed", e);
            }

            return null;
        }
    }

    /**
     * Async class that pushes item in background
     */
    private class PushItemAsync extends AsyncTask<Void, Void, Void>{
        Object item;
        public PushItemAsync(Object object){
            this.item = object;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Writes the whole object under its hash key and replaces any stored item with the
            // same key. A failed push is logged and not rethrown, as in DeleteItemAsync.
            try {
                mapper.save(item);
            } catch (AmazonClientException e) {
                Log.e(TAG, "Push failed", e);
            }
            return null;
        }
    }
}
