package org.apache.a;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class c implements org.apache.a.d.a_2 {

    static Class h_2;

    /**
     * Adds the item to the list in f, creating the list on first use, and
     * reports it through e.
     */
    synchronized public void a(a_2 newAppender) {
        // f is created lazily and set back to null by i(), so every reader checks it for null.
        if (f == null) {
            f = new org.apache.a.b.b_2();
        }
        f.a(newAppender);

        e.a(this, newAppender);
    }

    /**
     * Hands the event to the list of this instance and then of each parent,
     * stopping after the first one whose flag g is off. If nothing took the
     * event, e is told.
     */
    public void a(org.apache.a.d.j event) {
        int writes = 0;
        // Only one node's lock is held at a time. Each list is read under its own node's lock,
        // never under a lock spanning the chain.
        for (c current = this; current != null; current = current.c) {
            // Guards against a simultaneous change of the list
            synchronized (current) {
                if (current.f != null) {
                    int appenderCount = current.f.a(event);
                    writes += appenderCount;
                }
                if (!current.g) {
                    break;
                }
            }
        }

        // writes counts how many items took the event across every node visited.
        if (writes == 0) {
            e.a(this);
        }
    }

    /**
     * Calls a() on every attached item that itself implements
     * org.apache.a.d.a_2.
     */
    synchronized void a() {
        Enumeration enumeration = this.b();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                a_2 appender = (a_2) enumeration.nextElement();
                if (appender instanceof org.apache.a.d.a_2) {
                    appender.a();
                }
            }
        }
    }

    public void a(Object message) {
        // The check on e runs first. If it returns true, no level lookup happens and no event is
        // built. b, c and d follow the same pattern with their own numbers.
        if (!e.a(10000)) {
            if (j.f.a(c())) {
                a(i_2, j.f, message, null);
            }
        }
    }

    public void b(Object message) {
        if (!e.a(40000)) {
            if (j.c.a(c())) {
                a(i_2, j.c, message, null);
            }
        }
    }

    /**
     * Builds the event and passes it on without further checks.
     */
    protected void a(String fqcn, q level, Object message,
                             Throwable t) {
        a(new org.apache.a.d.j(fqcn, this, level, message, t));
    }

    synchronized public Enumeration b() {
        if (f == null) {
            return org.apache.a.b.i.a();
        } else {
            return f.a();
        }
    }

    /**
     * Returns the first level set on this instance or one of its parents,
     * or null if none is set.
     */
    public j c() {
        // c is volatile, so the walk reads parents without locking. It returns null when no node
        // up to the root has b set.
        for (c current = this; current != null; current = current.c) {
            if (current.b != null) return current.b;
        }
        return null;
    }

    public org.apache.a.d.i d() {
        return e;
    }

    public final String e() {
        return a;
    }

    public final j f() {
        return b;
    }

    public void c(Object message) {
        if (!e.a(20000)) {
            if (j.e.a(c())) {
                a(i_2, j.e, message, null);
            }
        }
    }

    public boolean g() {
        if (e.a(10000)) {
            return false;
        }
        return j.f.a(c());
    }

    public boolean h() {
        if (e.a(20000)) {
            return false;
        }
        return j.e.a(c());
    }

    /**
     * Reports the removed item through e, depending on the type of e.
     */
    private void b(a_2 appender) {
        if (appender == null)
            return;

        if (e instanceof h)
            ((h) e).b(this, appender);
        else if (e instanceof org.apache.a.d.f)
            ((org.apache.a.d.f) e).b(this, appender);
    }

    /**
     * Clears the list in f and reports each removed item.
     */
    synchronized public void i() {
        if (f != null) {
            // Items are copied out before f is cleared, so each removal is reported after the list
            // is already empty. The reports run while this lock is still held.
            Vector appenders = new Vector();
            for (Enumeration iter = this.f.a();
                 iter != null && iter.hasMoreElements();)
                appenders.add(iter.nextElement());
            this.f.b();

            for (Enumeration iter = appenders.elements();
                 iter.hasMoreElements();)
                b((a_2) iter.nextElement());

            // Setting f to null makes the next a(a_2) build a fresh list.
            this.f = null;
        }
    }

    /**
     * 如果设置为true,则调用父目录中的打印方法
     */
    public void a(boolean additive) {
        this.g = additive;
    }

    final void a(org.apache.a.d.i repository) {
        this.e = repository;
    }

    /**
     * 设置日志输出等级，如果为null,则输出等级与父级输出等级一致
     */
    public void a(j level) {
        this.b = level;
    }

    public void a(ResourceBundle bundle) {
        this.d = bundle;
    }

    public void d(Object message) {
        if (!e.a(30000)) {
            if (j.d.a(c())) {
                a(i_2, j.d, message, null);
            }
        }
    }

    private static final String i_2;

    // Loads this class by its name to get its fully qualified name
    static {
        if (h_2 == null) {
            h_2 = a("org.apache.a.c");
        }
        // i_2 is passed as the fqcn of every event built by this class.
        i_2 = h_2.getName();
    }

    static Class a(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an Error keeps this usable from a static initializer, which cannot
            // throw checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected String a;
    protected volatile j b;
    protected volatile c c;
    protected ResourceBundle d;
    protected org.apache.a.d.i e;
    org.apache.a.b.b_2 f;
    /**
     * Defaults to true, so events continue to the parent until this is turned off.
     */
    protected boolean g = true;

    protected c(String name) {
        this.a = name;
    }
}
