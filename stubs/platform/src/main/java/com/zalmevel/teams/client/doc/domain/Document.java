// Stands in for the host platform.
package com.zalmevel.teams.client.doc.domain;

import lombok.Data;

/** A row of the host's document table. */
@Data
public class Document {
    private Long id;
    private String name;
    private String summary;
}
