/*
 * An abstract lifecycle-callbacks base that keeps an owner object for subclasses.
 */
package compat;

import android.app.Application;

public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    public Object owner;
}
