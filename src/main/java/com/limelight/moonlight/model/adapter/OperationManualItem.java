/*
 * Lombok data holder for one operation manual entry.
 */
package com.limelight.moonlight.model.adapter;

import lombok.Data;

@Data
public class OperationManualItem {

    private Long operationId;

    private String title;

    private String url;
}
