/*
 * Lombok data holder for one home page card; only the all-args constructor exists, in field order.
 */
package com.limelight.moonlight.model.adapter;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class HomePageCardItem {

    private String title;
    private String description;
    private int iconRes; // 图标资源ID
    private Class<?> targetActivity; // 跳转的目标Activity

}
