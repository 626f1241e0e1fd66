/*
 * Plain holder of one found document's four texts, set once by SelectPdf.findDocuments and read
 * back through getters.
 */
package com.telrorio.fitchit.Adapter;

/**
 * One document found by SelectPdf: name, extension, full path and readable size.
 */
public class Doc_Items {

    /**
     * fileExt is lower case without the dot, fileSize is display text, and filePath is absolute.
     */
    String fileName, fileExt, filePath, fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
