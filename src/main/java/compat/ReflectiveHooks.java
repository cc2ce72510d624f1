/*
 * Static slots for two reflected Method objects, null until assigned.
 */
package compat;

import java.lang.reflect.Method;

public final class ReflectiveHooks {

    public static Method extendedMethod;
    public static Method baseMethod;

    private ReflectiveHooks() {
    }
}
