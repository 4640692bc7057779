/*
 * Data record for one app update entry, holding the release notes, package locations and
 * timestamps, with accessors generated by Lombok.
 */
package com.limelight.moonlight.model.entity;

import java.util.Date;

import lombok.Data;

@Data
public class AppUpdate {
    /**
     * App updating info id
     */
    private Long appUpdateId;

    /**
     * App新版本更新信息。
     */
    private String updateContent;

    private String metadataUrl;

    /**
     * 安卓新包地址。
     */
    private String apkUrl;

    private Date createdAt;

    private Date updatedAt;

    private Date deletedAt;



}
