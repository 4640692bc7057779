/*
 * Data record for one device, tied to its group through deviceGroupId, with its network address,
 * status, hardware details and timestamps.
 */
package com.limelight.moonlight.model.entity;

import java.util.Date;

import lombok.Data;

@Data
public class Device {

    private Long    deviceId;
    private Long    deviceGroupId;
    private String  name;
    /**
     * device的ip和port
     */
    private String  localIp;
    private String  port;

    /**
     * Typed as Object, so any value can be stored here.
     */
    private Object    specJson;
    private Integer   status;

    private String    mac;
    private String    description;
    private Date      preAllocatedTime;

    private Long      version;
    private Date      createdAt;
    private Date      updatedAt;
    private Date      deletedAt;

}
