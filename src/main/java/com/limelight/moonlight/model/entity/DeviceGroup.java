/*
 * Data record for a device group; deviceGroupId matches the field of the same name in Device and
 * PriceCardItem.
 */
package com.limelight.moonlight.model.entity;

import java.util.Date;

import lombok.Data;

@Data
public class DeviceGroup {

    private Long deviceGroupId;

    private String name;

    private Double bitrate;

    private Date createdAt;

    private Date updatedAt;

    private Date deletedAt;

}
