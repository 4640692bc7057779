/*
 * Reply envelope whose data is a nullable Boolean beside code and message.
 */
package com.limelight.moonlight.model.response;

import lombok.Data;

@Data
public class BooleanBaseResponse{
    private int code;

    private String message;

    private Boolean data;
}
