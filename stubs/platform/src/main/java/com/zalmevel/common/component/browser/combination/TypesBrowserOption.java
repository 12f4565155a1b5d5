// Stands in for the host platform.
package com.zalmevel.common.component.browser.combination;

import lombok.Data;

/**
 * Stand-in for the host platform: one browser choice of a types browser.
 */
@Data
public class TypesBrowserOption {

    private String id;

    private String content;

    public TypesBrowserOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
