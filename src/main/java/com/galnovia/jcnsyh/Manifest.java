/*
 * Holds the custom permission name string as a compile-time constant.
 */
package com.galnovia.jcnsyh;

public final class Manifest {

    public static final class permission
    {
        public static final String JPUSH_MESSAGE="com.galnovia.jcnsyh.permission.JPUSH_MESSAGE";
    }

}
