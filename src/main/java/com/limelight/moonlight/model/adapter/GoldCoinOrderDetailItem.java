/*
 * Lombok data holder for one gold coin purchase order: coins, amount paid, payment method,
 * transaction id, status and time.
 */
package com.limelight.moonlight.model.adapter;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GoldCoinOrderDetailItem {

    Long coins;
    BigDecimal amount;
    String paymentMethod;
    String transactionId;
    Integer status;
    Date createTime;

}
