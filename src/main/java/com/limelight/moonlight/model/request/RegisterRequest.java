package com.limelight.moonlight.model.request;

import lombok.Data;

/**
 * Email and phone are optional and sent as empty strings when not given.
 */
@Data
public class RegisterRequest {
    private String username;
    private String password;
    private String email;
    private String phone;
}
