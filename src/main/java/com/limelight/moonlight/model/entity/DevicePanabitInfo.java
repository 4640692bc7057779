/*
 * Holds a device's public and local addresses, MAC, public port and description as strings.
 */
package com.limelight.moonlight.model.entity;

import lombok.Data;

@Data
public class DevicePanabitInfo {
    private String publicIp;
    private String mac;
    private String localIp;
    private String publicPort;
    private String desc;
}
