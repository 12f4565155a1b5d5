/*
 * Holds one order type entry as an id and the mc value, with Lombok accessors and a builder.
 */
package com.zalmevel.seconddev.page.entity.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrderTypeListDTO {

    private Long id;

    private String mc;

}
