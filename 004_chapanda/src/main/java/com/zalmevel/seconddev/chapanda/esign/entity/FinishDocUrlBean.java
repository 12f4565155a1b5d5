/*
 * Mutable holder for one signed-document record: the key of the file sent for signing, the
 * download address of the signed result, and that result's own key. All three fields are plain
 * strings with matching getters and setters. They start as null after the no-argument constructor.
 */
package com.zalmevel.seconddev.chapanda.esign.entity;

public class FinishDocUrlBean {
    /**
     *  签署文件key
     */
    String docFileKey;
    /**
     * 已签署文件下载地址
     */
    String downloadDocUrl;
    /**
     *  已签署文件key
     */
    String finishFileKey;

    public FinishDocUrlBean() {
    }

    public String getDocFileKey() {
        return docFileKey;
    }

    public void setDocFileKey(String docFileKey) {
        this.docFileKey = docFileKey;
    }

    public String getDownloadDocUrl() {
        return downloadDocUrl;
    }

    public void setDownloadDocUrl(String downloadDocUrl) {
        this.downloadDocUrl = downloadDocUrl;
    }

    public String getFinishFileKey() {
        return finishFileKey;
    }

    public void setFinishFileKey(String finishFileKey) {
        this.finishFileKey = finishFileKey;
    }

    @Override
    public String toString() {
        // Null fields print as the text null between the quotes, so missing values still show up
        // in log output.
        return "FinishDocUrlBean{" +
                "docFileKey='" + docFileKey + '\'' +
                ", downloadDocUrl='" + downloadDocUrl + '\'' +
                ", finishFileKey='" + finishFileKey + '\'' +
                '}';
    }
}
