/*
 * Room entity for the wps_file table and the object Gson fills from file/info and file/list
 * answers; it also implements Serializable. Room turns each field into a column of the same name,
 * and Gson matches JSON keys by field name by default. So preview_url and local_file_path map to
 * keys spelled exactly that way.
 */
package com.fendanex.network.data.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "wps_file")
public class WpsFileModel implements Serializable {
    public enum WpsFileType { word, excel, ppt }

    /**
     * As the primary key, a second insert with the same fileId overwrites the stored row; an
     * absent id leaves the default 0.
     */
    @PrimaryKey
    private int fileId;
    private String name;
    /**
     * queryAll sorts on this descending, and FileItemAdapter treats values below 100000000000 as
     * seconds and larger ones as milliseconds.
     */
    private long createTime;
    private String downloadUrl;
    private String preview_url;
    /**
     * SearchActivity matches this field against the letters "w", "s" and "p".
     */
    private String fileType;
    private String local_file_path;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLocal_file_path() {
        return local_file_path;
    }

    public void setLocal_file_path(String local_file_path) {
        this.local_file_path = local_file_path;
    }
}
