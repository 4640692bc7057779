/*
 * Lombok's @Data generates the accessors, such as getUserId and getToken that UserManager reads,
 * and fastjson maps JSON keys onto these fields by name.
 */
package com.limelight.moonlight.model.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * The logged-in account, kept by UserManager; token authorises the user's requests.
 */
@Data
public class UserInfo {
    private Long userId;
    private Integer role;
    private String username;
    private String idCard;
    private String realName;
    private String password;
    private String remark;
    private String phone;
    private String avatar;
    private BigDecimal balance;
    private String email;
    private Integer status;
    private Date lastLoginTime;
    private String token;
}
