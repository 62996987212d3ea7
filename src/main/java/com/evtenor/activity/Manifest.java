/*
 * Holds one permission name as a constant, read as Manifest.permission.MIPUSH_RECEIVE.
 */
package com.evtenor.activity;

public final class Manifest {

    /**
     * Permission
     */
    public static final class permission{
        public static final String MIPUSH_RECEIVE = "com.evtenor.activity.permission.MIPUSH_RECEIVE";
    }

}
