/*
 * Downloads a chat message's media file from an S3 bucket into internal storage, and keeps the
 * chat's database row and the screen in step with the transfer. The public method marks the chat
 * as downloading, broadcasts that, and starts the transfer through the private overload. The
 * overload turns the URL into an object key and stores a record of transfer id, local path and
 * "chatId,groupId" in shared preferences. It then attaches a listener whose callbacks look that
 * record up by transfer id to find the chat to update on completion, progress or error. The
 * instance fields hold the ids of the most recent call, and every broadcast attaches them.
 */
package com.app.selmeren.awsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaScannerUtils;

import java.io.File;

public class DownloadFileFromAWS {

    /**
     * Preference file where the transfer-id records are written before the transfer and read back
     * in each listener callback.
     */
    private SharedPreferences userPreferences;
    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * These three are set on every call of the public method and are attached to every broadcast
     * by sendBroadcastToActivity, so a later call on the same instance changes the extras that
     * earlier downloads report.
     */
    private long _chatId;
    private long _myGroupId;
    private int _chatPos;

    /**
     * Method to download file from AWS server.
     *
     * @param context  Context of Activity
     * @param BaseUrl  File url, which is needed to be downloaded.
     * @param chatId   Chat id of the downloading file.
     * @param groupId  Group id of the downloading file.
     * @param chat_pos Chat position of the downloading file in RecyclerView.
     */
    public void downloadFileFromAWS(Context context, String BaseUrl, long chatId, long groupId, int chat_pos) {

        try {

            // The same "user_details" file that UploadFileToAWS uses for its own transfer-id
            // records.
            userPreferences = context.getSharedPreferences("user_details",
                    Context.MODE_PRIVATE);

            databaseHandler = DatabaseHandler.getInstance(context);

            // Must be stored before the private overload runs, because
            // AWSUtils.getTransferUtilities and sendBroadcastToActivity both read this field.
            this.context = context;
            _chatId = chatId;
            _myGroupId = groupId;
            _chatPos = chat_pos;
            // Takes the text after the last slash. For example
            // ".../sample-media-bucket/chat/a.jpg" gives "a.jpg", stored as the internal directory
            // plus "/a.jpg". A URL with no slash gives lastIndexOf -1, so the whole URL becomes
            // the name.
            String fileName = BaseUrl.substring(BaseUrl.lastIndexOf("/") + 1);
            String fileUrl = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

            // When no chat row matches the ids, nothing happens: no status change, no broadcast
            // and no download.
            ChatListItems chatListItems = databaseHandler.getChatFromChatId(chatId,
                    groupId);

            if (chatListItems != null) {

                // The status is set to downloading before the transfer starts. The completion and
                // error callbacks are the only places that set it back to idle.
                updateChatMultimediaDownloadStatus(chatListItems,
                        Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING.ordinal());

                sendBroadcastToActivity(Constants.FILE_DOWNLOADING, null);
                downloadFileFromAWS(fileUrl, BaseUrl, chatId, groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Method to download file from AWS server.
     *
     * @param pathToStore Path where file needs to be stored after download.
     * @param fileUrl     File url, which is needed to be download.
     * @param chatId      Chat id of the downloading file.
     * @param groupId     Group id of the downloading file.
     */
    private void downloadFileFromAWS(String pathToStore, String fileUrl, long chatId, long groupId) {

        try {

            // The object key is found by removing the bucket URL prefix, so
            // ".../sample-media-bucket/chat/a.jpg" becomes "chat/a.jpg". A URL without that prefix
            // is passed unchanged as the key.
            TransferObserver observer = AWSUtils.getTransferUtilities(context).download("sample-media-bucket", fileUrl.replace("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/", ""),
                    new File(pathToStore));

            // The transfer id is the only link between the callbacks and the record saved below.
            int FileId = observer.getId();

            AWSFileMapper awsFileMapper = new AWSFileMapper();
            awsFileMapper.setFileId(FileId);
            awsFileMapper.setFileName(pathToStore);
            // The mapper keeps one string, so both ids are packed as "chatId,groupId", for example
            // 12 and 3 become "12,3". Each callback splits this string on the comma and parses
            // both parts back.
            awsFileMapper.setAwsFolderName(chatId + "," + groupId);
            CommonUtils.addToAWSFileMapper(userPreferences, awsFileMapper);

            // The callbacks can run after this method has returned, so they rebuild the chat and
            // group ids from the stored record rather than from the parameters. Listening goes
            // through a second TransferUtility built by a new getTransferUtilities call.
            TransferListeners.listen(AWSUtils.getTransferUtilities(context), observer, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    try {

                        // Only COMPLETED is acted on here. Other states are ignored, and failures
                        // arrive through onError.
                        if (state.equals(TransferState.COMPLETED)) {
                            AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);

                            if (awsFileMapper != null) {

                                long chatId, groupId;
                                chatId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[0]);
                                groupId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[1]);
                                // Despite the getter's name, this is the local storage path saved
                                // as the file name before the transfer, not the remote URL.
                                String fileUrl = awsFileMapper.getFileName();

                                ChatListItems chatListItems = databaseHandler.getChatFromChatId(chatId, groupId);

                                if (null != chatListItems) {

                                    updateChatMultimediaDownloadStatus(chatListItems,
                                            Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());

                                    ChatData chatData = chatListItems.getChatData();
                                    // The local path is written into the field that matches the
                                    // media type. For any other type, ChatData is saved back
                                    // unchanged.
                                    int chatType = ChatData.getChatDataType(chatData);
                                    if (chatType == Constants.CHAT_TYPE.IMAGE.ordinal()) {
                                        chatData.getChatImage().setImageUrl(fileUrl);
                                    } else if (chatType == Constants.CHAT_TYPE.GIF.ordinal()) {
                                        chatData.getChatGIF().setGifUrl(fileUrl);
                                    } else if (chatType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {
                                        chatData.getChatDocument().setDocUrl(fileUrl);
                                    } else if (chatType == Constants.CHAT_TYPE.AUDIO.ordinal()) {
                                        chatData.getChatAudio().setAudioUrl(fileUrl);
                                    } else if (chatType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {
                                        chatData.getChatVideo().setVideoUrl(fileUrl);
                                    }

                                    chatListItems.setChatData(chatData);

                                    // A zero token means the row is matched by chat id and group
                                    // id. Otherwise updateChatData is used.
                                    if (chatListItems.getChatToken() == 0) {

                                        /**
                                         * If chat token is 0, update chat based on chatId and groupId only.
                                         */
                                        databaseHandler.updateChatDataByChatIdGroupId(chatListItems);
                                    } else {
                                        databaseHandler.updateChatData(chatListItems);
                                    }

                                    // The new local file is handed to the media scanner helper
                                    // before the finished download is broadcast.
                                    MediaScannerUtils.scannner(context, new String[]{fileUrl});

                                    sendBroadcastToActivity(Constants.FILE_DOWNLOADED, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                    // A zero total is skipped to avoid dividing by zero. The product is computed
                    // in long before the cast, so 512 of 2048 bytes gives 51200 / 2048 = 25.
                    if (bytesTotal != 0) {

                        try {

                            AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);

                            if (awsFileMapper != null) {
                                long chatId, groupId;
                                chatId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[0]);
                                groupId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[1]);
                                int percent = (int) ((bytesCurrent * 100) / bytesTotal);

                                Intent intent = new Intent(Constants.FILE_DOWNLOAD_PROGRESS_UPDATE);
                                intent.putExtra(Constants.FILE_TRANSFER_PRECENT, percent);
                                intent.putExtra(Constants.CHAT_ID, chatId);
                                intent.putExtra(Constants.GROUP_ID, groupId);

                                // sendBroadcastToActivity puts CHAT_ID and GROUP_ID again from the
                                // instance fields, and those values replace the ones set just
                                // above.
                                sendBroadcastToActivity(Constants.FILE_DOWNLOAD_PROGRESS_UPDATE, intent);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    try {

                        // On failure the chat goes back to idle and FILE_DOWNLOAD_PENDING is
                        // broadcast. The stored record is left in place.
                        AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);
                        if (awsFileMapper != null) {
                            long chatId, groupId;
                            chatId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[0]);
                            groupId = Long.parseLong(awsFileMapper.getAwsFolderName().split(",")[1]);

                            ChatListItems chatListItems = databaseHandler.getChatFromChatId(chatId, groupId);

                            if (null != chatListItems) {
                                updateChatMultimediaDownloadStatus(chatListItems,
                                        Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                                sendBroadcastToActivity(Constants.FILE_DOWNLOAD_PENDING, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Overwrites only the multimedia status inside the chat's ChatData. It always saves by chat id
     * and group id, whatever the chat token is.
     */
    private void updateChatMultimediaDownloadStatus(ChatListItems chatListItems, int downloadingStatus) {

        try {

            ChatData chatData = chatListItems.getChatData();
            chatData.getMultimediaStatus().setMultimediaStatus(downloadingStatus);
            chatListItems.setChatData(chatData);
            databaseHandler.updateChatDataByChatIdGroupId(chatListItems);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * A null intent is replaced by a new one with the given action. A supplied intent keeps its
     * own action, and the action parameter is then not used. LocalBroadcastManager delivers only
     * to receivers in this app's process.
     */
    private void sendBroadcastToActivity(String action, Intent intent) {

        try {

            if (intent == null) {
                intent = new Intent(action);
            }

            intent.putExtra(Constants.GROUP_ID, _myGroupId);
            intent.putExtra(Constants.CHAT_ID, _chatId);
            intent.putExtra(Constants.CHAT_POS, _chatPos);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Interface used by the activity and fragment, to know the stats and completion of download of files on
     * AWS server.
     */
    public interface Listener {

        /**
         * Listener to know the progress of downloading file.
         *
         * @param id           Id of the download.
         * @param bytesCurrent Current bytes downloaded of the file.
         * @param bytesTotal   Total size of file in bytes.
         */
        void onDownloadProgressUpdate(int id, long bytesCurrent, long bytesTotal);

        void onDownloadError(Exception ex);

        /**
         * Listener to know, when the download is completed.
         *
         * @param context Context of the caller.
         * @param AWSUrl  Downloaded File url of AWS Server.
         */
        void onDownloadComplete(Context context, String AWSUrl);
    }
}
