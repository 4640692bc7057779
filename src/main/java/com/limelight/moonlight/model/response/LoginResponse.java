/*
 * Login reply: a status code, a message, and the account as data.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.UserInfo;

import lombok.Data;

@Data
public class LoginResponse {
    private int code;
    private String message;
    private UserInfo data;
}
