/*
 * invoke turns every reflection failure, including an exception thrown inside the called method,
 * into a null result, so callers cannot tell a failed call from a method that returned null.
 */
package cameracore;

import java.lang.reflect.Method;

// A device's torch control reached by reflection, where one was found.
public final class ReflectionInvoker {

    public static Object target;
    public static Method method;

    private ReflectionInvoker() {
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
