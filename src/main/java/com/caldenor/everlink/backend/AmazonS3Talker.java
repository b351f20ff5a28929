package com.caldenor.everlink.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The talker moves images to and from the AWS s3 bucket
 * in background tasks
 */

public class AmazonS3Talker {

    /**
     * Eager singleton. The credentials provider and S3 client below are built when the class is
     * first loaded, so the default mobile client is reached on first use of AmazonS3Talker.
     */
    private static final AmazonS3Talker instance = new AmazonS3Talker();

    //Credentials and connection to AWS s3 bucket

    private final CognitoCachingCredentialsProvider credentialsProvider =
            AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider();
    private final AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);

    private AmazonS3Talker() {
        // A local S3 replaces the cloud when this setting names its endpoint
        if (System.getProperty("everlink.s3.endpoint") != null) {
            s3.setEndpoint(System.getProperty("everlink.s3.endpoint"));
        }
    }

    public static AmazonS3Talker getInstance() {
        return instance;
    }


    /**
     * Will download an image in a background thread
     * that can't lock up the UI thread. To attain the eventual
     * bitmap, AmazonS3Item must be gotten from onPostExecute and then
     * <code>
     *     Bitmap bitmap = BitmapFactory.decodeStream(item.getStream())
     * </code>
     * is done to get the bitmap from the input stream
     * @param queryCode Can add on additional query code info to know what
     *                  queries have finished in onPostExecute
     */
    public AsyncTask<Void,Void,AmazonS3Item> pullImage(DatabaseCaller dbCaller,
                                                                int queryCode,
                                              @NonNull String imageName) {
        // Each call returns a new, unstarted task; the caller must execute it, and an AsyncTask
        // can be executed only once.
        return new DownloadImageAsyncTask(dbCaller,queryCode,imageName);
    }

    public AsyncTask<Void,Void,AmazonS3Item> pullImage(DatabaseCaller dbCaller,
                                                       String cognitoId,
                                                       @NonNull String imageName) {
        // With this overload the result carries NULL_CODE plus the cognito id, not a caller-chosen
        // query code.
        return new DownloadImageAsyncTask(dbCaller,cognitoId,imageName);
    }


    public AsyncTask<Void,Void,Void> pushImage(DatabaseCaller dbCaller,
                                               Context context,
                                               String objectKey, @NonNull File imageName) {
        return new UploadImageAsyncTask(dbCaller,context,objectKey,imageName);
    }

    /**
     * This acts in the background and  uploads the image to AWS without
     * locking up the GUI thread.
     */
    private class UploadImageAsyncTask extends AsyncTask<Void,Void,Void> {

        DatabaseCaller caller;
        Context ctxt;
        int queryCode;
        String objectKey;
        File imageName;

        UploadImageAsyncTask(DatabaseCaller caller,Context ctxt,
                             String objectKey, File imageName) {
            this.caller = caller;
            this.ctxt = ctxt;
            this.queryCode = DatabaseQueryType.NULL_CODE;
            this.objectKey = objectKey;
            this.imageName = imageName;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // upload() queues the transfer and hands back an observer, so this task can finish
            // before the file has been sent.
            TransferUtility transferUtility =
                    new TransferUtility(s3, ctxt);

            TransferObserver observer = transferUtility.upload(
                    "your-userfiles-bucket",     /* The bucket to upload to */
                    objectKey,    /* The key for the uploaded object */
                    imageName       /* The file where the data to upload exists */
            );
            observer.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                }

                @Override
                public void onError(int id, Exception ex) {
                }

            });
            return null;
        }


    }

    /**
     * This acts in the background and pulls an image from AWS without
     * locking up the GUI thread.
     */
    private class DownloadImageAsyncTask extends AsyncTask<Void,Void,AmazonS3Item> {

        DatabaseCaller caller;
        int queryCode;
        String imageName;
        String cognitoId;

        DownloadImageAsyncTask(DatabaseCaller caller, int queryCode, String imageName) {
            this.caller = caller;
            this.queryCode = queryCode;
            this.imageName = imageName;
        }

        DownloadImageAsyncTask(DatabaseCaller caller, String cognitoId, String imageName) {
           this.caller = caller;
           this.queryCode = DatabaseQueryType.NULL_CODE;
           this.cognitoId = cognitoId;
           this.imageName = imageName;
        }


        @Override
        protected AmazonS3Item doInBackground(Void... voids) {

            // Stays null if the fetch or read throws, and then the task returns null instead of an
            // item.
            ByteArrayInputStream localDataStream = null;
            try {
                S3Object s3object = s3.getObject(
                "your-userfiles-bucket", imageName);


                S3ObjectInputStream objectStream= s3object.getObjectContent();
                // The whole object is copied into memory in 1024-byte chunks so the S3 stream can
                // be closed here and the caller gets a stream that needs no closing.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream localStream = new ByteArrayOutputStream();

                int len = 0;
                while ((len = objectStream.read(buffer)) > 0) {
                    localStream.write(buffer, 0, len);
                }

                objectStream.close();
                //localDataStream.close() would have to be called
                // by the end user, but there is no point as
                // ByteArrayInputStream.close() does nothing

                localDataStream = new ByteArrayInputStream(localStream.toByteArray());

             } catch (AmazonS3Exception e) {
                e.printStackTrace();
                Log.d("picture download", "Failed to get profile picture");
            } catch (IOException e) {
                e.printStackTrace();
            }


            // A failed download reaches the caller as a null item, not an exception.
            return localDataStream != null ?
                    new AmazonS3Item(localDataStream, queryCode, cognitoId) :
                    null;
        }

        @Override
        protected void onPostExecute(AmazonS3Item item) {
            // Runs on the UI thread after doInBackground, so the caller may touch views from
            // finishedDatabaseQuery.
            caller.finishedDatabaseQuery(item);
        }
    }


}
