/*
 * Holds the custom push-service permission name as a string constant.
 */
package com.calvatec.xkanjkan;

public final class Manifest {
    public static final class permission {
        public static final String xkanjkan = "getui.permission.GetuiService.com.calvatec.xkanjkan";
    }
}
