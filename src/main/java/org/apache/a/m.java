/*
 * Gives static lookups through the single instance a. When flag b is false, the instance reads a
 * Hashtable from holder c and returns the entry for a name, or the whole table; in any other case,
 * or when a, c, the table or the name is null, the lookups return null.
 */
package org.apache.a;

import java.util.Hashtable;

public class m {

    // When b is false, c holds the store that the lookups read from
    private m() {
        if (b == false) {
            c = new org.apache.a.b.o();
        }
    }

    public static Object a(String name) {
        if (a != null) {
            return a.b(name);
        } else {
            return null;
        }
    }

    public static Hashtable a() {
        if (a != null) {
            return a.b();
        } else {
            return null;
        }
    }

    private Object b(String name) {
        if (b == false && c != null) {
            Hashtable hashtable = (Hashtable) ((org.apache.a.b.o) c).get();
            return (hashtable == null || name == null) ? null : hashtable.get(name);
        } else {
            return null;
        }
    }

    private Hashtable b() {
        if (b == false && c != null)
            return (Hashtable) ((org.apache.a.b.o) c).get();
        else
            return null;
    }

    static final m a = new m();

    /**
     * Field initializers run before the constructor body, so b is already set when the constructor
     * tests it.
     */
    boolean b = org.apache.a.b.g.a();
    Object c;
}
