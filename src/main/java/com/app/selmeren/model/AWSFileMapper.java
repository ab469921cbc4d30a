package com.app.selmeren.model;

/**
 * Links an S3 transfer (its TransferUtility id) to the file it moves, so the transfer callbacks,
 * which only get the id, can find the file again. CommonUtils keeps these entries in the user's
 * preferences.
 * <p>
 * For an upload, fileName is the file's name and awsFolderName the bucket folder (e.g.
 * "chat/image/"), so folder + name is the object key. For a chat download, fileName is the local
 * path and awsFolderName holds "chatId,groupId".
 */
public class AWSFileMapper {

    private int fileId;
    private String fileName;
    private String awsFolderName;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAwsFolderName() {
        return awsFolderName;
    }

    public void setAwsFolderName(String awsFolderName) {
        this.awsFolderName = awsFolderName;
    }

    @Override
    public String toString() {
        return "AWSFileMapper [fileId=" + fileId + ", fileName=" + fileName + ", awsFolderName=" + awsFolderName + "]";
    }
}
