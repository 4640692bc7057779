/*
 * Register reply: a status code, a message, and the account as data.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.entity.User;

import lombok.Data;

@Data
public class RegisterResponse {
    private int code;
    private String message;
    private User data;
}
