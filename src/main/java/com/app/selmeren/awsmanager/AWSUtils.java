package com.app.selmeren.awsmanager;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;

public class AWSUtils {

    /**
     * Builds a TransferUtility around an S3 client signed with the access and secret keys from
     * string resources and set to the ap-south-1 region. Uploads and downloads both go through it,
     * so the bucket URLs built elsewhere must stay on that same region.
     */
    public static TransferUtility getTransferUtilities(Context context) {

        AmazonS3 s3Client = null;

        try {
            /**
             * Client configuration with a one minute connection and socket timeout.
             * It is built here but not passed to the S3 client.
             */
            ClientConfiguration clientConfig = new ClientConfiguration();

            /**
             *  Taking maximum error retry count to 0(zero).
             */
            clientConfig.withMaxErrorRetry(0)
                    .withConnectionTimeout((int) Constants.ONE_MINUTE_IN_MILLIS)
                    .withSocketTimeout((int) Constants.ONE_MINUTE_IN_MILLIS);

            BasicAWSCredentials credentials = new BasicAWSCredentials(
                    context.getString(R.string.aws_access_key),
                    context.getString(R.string.aws_secret_key));

            s3Client = new AmazonS3Client(credentials);
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
            // The server setting of WebServices takes S3 there too, with the bucket in the path.
            String endpoint = WebServices.redirectUrl("https://s3.ap-south-1.amazonaws.com");
            if (!endpoint.contains("amazonaws.com")) {
                s3Client.setEndpoint(endpoint);
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

            CommonUtils.setErrorMessage(e.toString());
        }

        /**
         * Returning instance of TransferUtility, so that it can be used to track the progress of file upload/download on AWS.
         */
        return new TransferUtility(s3Client, context);
    }
}
