package com.limelight.moonlight.model.request;

import lombok.Data;

@Data
public class LoginRequest {
    /**
     * 1 is a login by username and password.
     */
    private Integer type;
    private String username;
    private String password;
}
