/*
 * Holds a version check answer as two Strings, the download address and force_update, with plain
 * getters and setters; readers compare force_update as text.
 */
package com.nordevia.quanchenguser.model;

/**
 * 版本信息（app_update/get_version）
 * force_update: 0 非强制更新
 */
public class VersionModel {

    private String download;
    private String force_update;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getForce_update() {
        return force_update;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }
}
