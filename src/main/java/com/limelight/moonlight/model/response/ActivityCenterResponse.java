/*
 * Wraps a status code and message around an ActivityCenterData payload.
 */
package com.limelight.moonlight.model.response;

import lombok.Data;

@Data
public class ActivityCenterResponse {
    private int code;
    private String message;
    private ActivityCenterData data;

    /**
     * Payload with a target URL and an image URL.
     */
    @Data
    public static class ActivityCenterData{
        private String url ;
        private String imageUrl ;
    }
}
