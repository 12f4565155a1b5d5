// Stands in for the host platform.
package com.zalmevel.common.hrm.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: one picked HR record as a browser shows it.
 */
@Data
@AllArgsConstructor
public class BrowserDataDto {

    private Long id;

    private String name;
}
