/*
 * Lets an OkHttp Cookie be stored with Java serialization. writeObject writes the name, value,
 * expiry (-1 for session cookies), domain, path and the secure, httpOnly and hostOnly flags.
 * readObject reads them back in the same order and rebuilds the cookie. getSource returns the
 * rebuilt cookie after deserialization and the constructor's cookie otherwise.
 */
package com.galnovia.jcnsyh.utils.http;

import okhttp3.Cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化对象
 */
public class SerializableSource implements Serializable {
    /**
     * Both fields are transient: writeObject writes the cookie's fields and readObject rebuilds the
     * cookie into cachedSource.
     */
    private transient final Cookie source;
    private transient Cookie cachedSource;

    public SerializableSource(final Cookie source) {
        this.source = source;
    }

    public Cookie getSource() {
        // After deserialization the transient source is null, so the rebuilt cachedSource is
        // returned instead.
        Cookie retVal = source;
        if (cachedSource != null) {
            retVal = cachedSource;
        }
        return retVal;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie cookie = getSource();
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        // Non-persistent cookies are written with -1 so that readObject leaves their expiry unset.
        out.writeLong(cookie.persistent() ? cookie.expiresAt() : -1);
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
    }

    /**
     * Reads must follow writeObject's order exactly. The domain is held until the last flag is
     * read, because that hostOnly flag decides between hostOnlyDomain and domain.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder builder = new Cookie.Builder().name((String) in.readObject()).value((String) in.readObject());
        long expiresAt = in.readLong();
        if (expiresAt != -1) {
            builder.expiresAt(expiresAt);
        }
        String domain = (String) in.readObject();
        builder.path((String) in.readObject());
        if (in.readBoolean()) {
            builder.secure();
        }
        if (in.readBoolean()) {
            builder.httpOnly();
        }
        if (in.readBoolean()) {
            builder.hostOnlyDomain(domain);
        } else {
            builder.domain(domain);
        }
        cachedSource = builder.build();
    }
}
