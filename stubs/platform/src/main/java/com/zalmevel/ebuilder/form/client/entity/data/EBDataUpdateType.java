package com.zalmevel.ebuilder.form.client.entity.data;

/**
 * Stand-in for the host platform: how an update finds its rows; {@code ids}: by their id field.
 */
public enum EBDataUpdateType {
    ids
}
