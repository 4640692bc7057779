/*
 * Describes one coupon: its code, BigDecimal amount, and redeemed and expiry dates.
 */
package com.limelight.moonlight.model.response;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CouponResponse {
    private String discountCode;
    private BigDecimal amount;
    private Date redeemedAt;
    private Date expiresAt;
}
