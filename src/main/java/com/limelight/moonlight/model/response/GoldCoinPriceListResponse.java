/*
 * Holds a status code, message and list of GlodenCoinsItem entries; Lombok generates accessors.
 */
package com.limelight.moonlight.model.response;

import com.limelight.moonlight.model.adapter.GlodenCoinsItem;

import java.util.List;

import lombok.Data;

@Data
public class GoldCoinPriceListResponse {
    private int code;
    private String message;
    private List<GlodenCoinsItem> data;
}
