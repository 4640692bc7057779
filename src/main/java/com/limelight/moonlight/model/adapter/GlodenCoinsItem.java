/*
 * Serializable Lombok data holder for one gold coin package with its price and optional gift.
 */
package com.limelight.moonlight.model.adapter;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class GlodenCoinsItem implements Serializable {

    private Long goldCoinPriceId;

    private Integer numberOfGoldCoins;

    private BigDecimal price;

    /**
     * 是否赠送金币，如果赠送 对应numberOfGoldCoinsGifted起作用
     */
    private Boolean isGiftGoldCoins;

    /**
     * 赠送的金币数量，这里不是金额=====就是赠送多少个金币
     */
    private Integer numberOfGoldCoinsGifted;
}
