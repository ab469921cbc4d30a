package com.app.selmeren.model;

/**
 * A file found on the device for the file picker: its path and the type code that
 * CommonUtils.getFileType gave it.
 */
public class FilePickerObject {
    private String filePath;
    private int fileType;

    public FilePickerObject(String filePath, int fileType) {
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }
}
