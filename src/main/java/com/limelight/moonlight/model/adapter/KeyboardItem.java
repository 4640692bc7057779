/*
 * Lombok data holder pairing a keyboard id with its name.
 */
package com.limelight.moonlight.model.adapter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class KeyboardItem {


    private Long id;
    private String name;
}
