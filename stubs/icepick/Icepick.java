// Stand-in for Icepick (frankiesardo:icepick 3.x, not served): runs the checked-in <class>$$Icepick injector by reflection.
package icepick;

import android.os.Bundle;

public class Icepick {

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) {
            injector.restore(target, state);
        }
    }

    /** The injector of the target's class or of its nearest superclass that has one; null if none. */
    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(T target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                return null;
            }
            try {
                Class<?> injector = Class.forName(name + "$$Icepick", true, c.getClassLoader());
                return (Injector.Object<T>) injector.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no injector for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + name + "$$Icepick", e);
            }
        }
        return null;
    }
}
