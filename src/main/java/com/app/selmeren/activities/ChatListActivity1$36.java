/*
 * Prepares a batch of picked images on a background thread and then uploads them. For each caption
 * item it copies the image into a new internal file held in the activity's appFolder, makes
 * further copies of that file, collects them in the shared files list and posts a chat update to
 * the UI thread. onPostExecute runs after the loop: it clears the activity's
 * multipleImageProcessing flag and replied object, then uploads each collected batch with the same
 * file type and folder.
 */
package com.app.selmeren.activities;

import android.os.AsyncTask;

import com.app.selmeren.model.CaptionImages;
import com.app.selmeren.model.ListOfFilesToSend;
import com.app.selmeren.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChatListActivity1$36 extends AsyncTask<Void, Void, Void> {
    final ChatListActivity1 chatActivity;
    /**
     * Raw list; each element is cast to CaptionImages inside the loop.
     */
    final ArrayList captionImages;
    /**
     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    final List files;
    final String awsFolder;
    final String fileType;

    ChatListActivity1$36(ChatListActivity1 chatListActivity1, ArrayList captionImages, List files, String awsFolder, String fileType) {
        this.chatActivity = chatListActivity1;
        this.captionImages = captionImages;
        this.files = files;
        this.awsFolder = awsFolder;
        this.fileType = fileType;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Iterator it = this.captionImages.iterator();
        while (it.hasNext()) {
            try {
                CaptionImages itemCaption = (CaptionImages) it.next();
                String multipleFilePath = itemCaption.getImgPath();
                String awsContentType = "jpg";
                String caption = itemCaption.getImgCaption();
                // The stored image name ends in "_normal.jpg" whatever the source format, and the
                // temporary file gets its own "_temp.jpg" name.
                final String imageName = CommonUtils.getFileName(null) + "_normal." + awsContentType;
                // appFolder and uploadFilesCount are overwritten on every pass, so after the loop
                // they hold the values of the last image.
                this.chatActivity.appFolder = this.chatActivity.createImageFileInInternalStorage(imageName, CommonUtils.getFileName(null) + "_temp." + awsContentType);
                CommonUtils.copyImageFile(multipleFilePath, this.chatActivity.appFolder.getPath());
                List<File> files = CommonUtils.createMultipleCopiesOfFile(this.chatActivity.appFolder, new String[]{"_pre_download"}, 70, 35);
                this.chatActivity.uploadFilesCount = files.size();
                this.files.add(new ListOfFilesToSend(files));
                // Posted once per image, so chat entries can appear before later images are
                // copied; the lambda captures this pass's name and caption.
                this.chatActivity.runOnUiThread(() -> chatActivity.handleChatObjectUpdateUI(awsFolder, imageName, caption));
            } catch (NullPointerException e) {
                // Only this image is skipped; the others are still prepared and uploaded.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread once the loop is done. An image that threw a NullPointerException
        // was skipped, and every other image is uploaded.
        this.chatActivity.multipleImageProcessing = false;
        this.chatActivity.hideAndClearRepliedObject();
        // Each ListOfFilesToSend holds the copies made from one image, so uploadFilesOnAWS is
        // called once for each image that was prepared.
        Iterator it = this.files.iterator();
        while (it.hasNext()) {
            this.chatActivity.uploadFilesOnAWS(((ListOfFilesToSend) it.next()).getFiles(), this.fileType, this.awsFolder);
        }
    }
}
