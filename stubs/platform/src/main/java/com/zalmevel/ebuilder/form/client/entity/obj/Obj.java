package com.zalmevel.ebuilder.form.client.entity.obj;

/**
 * Stand-in for the host platform: a form object (one row of the host's {@code ebdf_obj}).
 */
public class Obj {
}
