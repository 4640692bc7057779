package com.limelight.moonlight.model.entity;

import java.math.BigDecimal;

import lombok.Data;

/**
 * An account as the service returns it after registering or when asked for its balance.
 */
@Data
public class User {
    private Long userId;
    private String username;
    private String email;
    private String phone;
    /**
     * 金币余额
     */
    private BigDecimal balance;
}
