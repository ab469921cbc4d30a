package com.app.selmeren.awsmanager;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

/**
 * Sets the listener of a transfer that TransferUtility has already started. The SDK tells a
 * listener only of what happens after it is set, and a small file on a fast network is often up
 * or down before that. A transfer found ended is therefore reported to the listener as the SDK
 * reports it, on the main thread: COMPLETED (the SDK deletes a completed transfer's record, so a
 * transfer without a record has completed), or onError then FAILED. A transfer that ends while its
 * listener is being set may be reported twice; the listeners of UploadFileToAWS and
 * DownloadFileFromAWS act once per transfer.
 */
final class TransferListeners {

    private TransferListeners() {
    }

    static void listen(TransferUtility transferUtility, TransferObserver observer, final TransferListener listener) {
        observer.setTransferListener(listener);
        final int id = observer.getId();
        TransferObserver record = transferUtility.getTransferById(id);
        final TransferState state = record == null ? TransferState.COMPLETED : record.getState();
        if (!TransferState.COMPLETED.equals(state) && !TransferState.FAILED.equals(state)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TransferState.FAILED.equals(state)) {
                    listener.onError(id, new AmazonClientException("Transfer " + id + " failed"));
                }
                listener.onStateChanged(id, state);
            }
        });
    }
}
