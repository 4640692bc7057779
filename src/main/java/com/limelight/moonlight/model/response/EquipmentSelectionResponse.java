/*
 * Models a nested selection tree: a data object holds groups, each group lists operators and
 * bitrates with available counts, and each bitrate carries its prices. Lombok @Data generates
 * accessors on the outer class and every nested class.
 */
package com.limelight.moonlight.model.response;

import java.util.List;

import lombok.Data;

@Data
public class EquipmentSelectionResponse {
    private int code;
    private String message;
    private EquipmentSelectionData data;

    @Data
    public static class EquipmentSelectionData {
        private List<EquipmentSelectionGroup> groups;
    }

    @Data
    public static class EquipmentSelectionGroup {
        private Long groupId;
        private String name;
        private Integer availableCount;
        private List<OperatorInfo> operators;
        private List<BitrateInfo> bitrates;
    }

    @Data
    public static class OperatorInfo {
        private Integer code;
        private String label;
        private Integer availableCount;
    }

    @Data
    public static class BitrateInfo {
        private Integer bitrate;
        /**
         * One entry per billing type, each with a coin price and devicePriceId.
         */
        private List<BillingPrice> prices;
    }

    @Data
    public static class BillingPrice {
        private Long devicePriceId;
        private Integer billingType;
        private Long priceCoins;
    }
}
