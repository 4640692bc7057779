/*
 * Holds local IP, port, name, pin and token, all as strings.
 */
package com.limelight.moonlight.model.request;

import lombok.Data;

@Data
public class PinRequest {
    private String localIP;

    private String port;

    private String name;

    private String pin;

    private String token ;

}
