package org.apache.a;

public class l extends c {

    protected
    l(String name) {
        super(name);
    }

    static Class i;

    /**
     * Returns the instance held by k.
     */
    public static l j() {
        // Both factories delegate to k. l adds no instance fields beyond those of c.
        return k.b();
    }

    /**
     * Returns the instance that k holds for the given name.
     */
    public static l b(String name) {
        return k.a(name);
    }

    private static final String j_2;

    // Loads this class by its name to get its fully qualified name
    static {
        if (i == null) {
            i = c("org.apache.a.l");
        }
        // This follows the same pattern as c: i is resolved once and j_2 holds this class's name.
        j_2 = i.getName();
    }

    static Class c(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
