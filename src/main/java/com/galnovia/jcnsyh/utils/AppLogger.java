/*
 * Routes app logging through log4j. configureLogger sets up a size-capped debug file under the
 * album storage path. Each info, warn, error or debug call walks the stack to find the class that
 * called it, then logs through a Logger cached per class. These log4j calls do nothing while the
 * static enabled flag is false, but logAndroidInfo always writes to logcat. The Tagged variants
 * prefix a bracketed tag and strip newlines, then delegate to the plain methods.
 */
package com.galnovia.jcnsyh.utils;

import android.util.Log;

import com.galnovia.jcnsyh.utils.AlbumLoader;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppLogger {

    /**
     * Copied once when the class loads, so later changes to the config value are not seen.
     * Reassigning this public field switches logging on or off at run time.
     */
    public static boolean enabled = AppConfig.ProxyConfig.debug;

    /**
     * Throws so that even reflective construction fails; every member is static.
     */
    private AppLogger(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private final static String logFilePath;

    static {
        // Fixed when the class loads, so the storage path must be resolvable at that point. The
        // path string is built even when logging is disabled.
        logFilePath = (AlbumLoader.getStoragePath() + "/log/debug.txt");
    }

    public static void configureLogger() {
        if (enabled) {
            LogConfigurator logConfig = new LogConfigurator();
            logConfig.setFileName(logFilePath);
            // The pattern prints the date, then the level padded to five characters, the last two
            // dot-separated parts of the logger name, the source line and the message.
            logConfig.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // 0x500000 bytes is 5 MiB, that is 5,242,880 bytes per log file.
            logConfig.setMaxFileSize(0x500000L);
            logConfig.setRootLevel(Level.DEBUG);
            // The root logs from DEBUG up, while loggers under org.apache are held to errors.
            logConfig.setLevel("org.apache", Level.ERROR);
            logConfig.setUseFileAppender(true);
            logConfig.configure();
            logAndroidInfo("********start********");
        } else {
            // Goes to logcat, which does not depend on enabled.
            logAndroidInfo("the logger is closed!!");
        }
    }

    private static Map<String, Logger> loggers = new HashMap<String, Logger>();
    /**
     * Reapplied to the cached logger on every call, so any level set on these loggers elsewhere is
     * overridden.
     */
    private static Level level = Level.ALL;

    public static void info(Object msg) {
        if (enabled) {
            Logger logger = getLogger(getCallerClassName());
            logger.setLevel(level);
            if (logger.isInfoEnabled()) {
                logger.info(msg);
            }
        }
    }

    public static void infoTagged(String tag, Object msg) {
        info(formatMessage(tag, msg));
    }

    public static void warn(Object msg) {
        if (enabled) {
            Logger logger = getLogger(getCallerClassName());
            logger.setLevel(level);
            if (logger.isDebugEnabled()) logger.warn(msg);
        }
    }

    public static void warnTagged(String tag, Object msg) {
        warn(formatMessage(tag, msg));
    }

    public static void error(Object msg) {
        if (enabled) {
            Logger logger = getLogger(getCallerClassName());
            logger.setLevel(level);
            logger.error(msg);
        }
    }

    public static void errorTagged(String tag, Object msg) {
        error(formatMessage(tag, msg));
    }

    public static void debug(Object msg) {
        if (enabled) {
            Logger logger = getLogger(getCallerClassName());
            logger.setLevel(level);
            logger.debug(msg);
        }
    }

    public static void debugTagged(String tag, Object msg) {
        debug(formatMessage(tag, msg));
    }

    // first caller on the stack that is neither this logger nor the HTTP formatter
    private static String getCallerClassName() {
        // Example: with frames AppLogger, AppLogger, AppLogger, Foo from index 2, the first two
        // see another logger frame next and continue, and the third sees Foo next and returns it.
        // If no frame qualifies, the last class name examined is returned.
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        String callerName = AppLogger.class.getName();
        // Starts at index 2, skipping the first two frames.
        for (int i = 2, size = traces.length; i < size; i++) {
            callerName = traces[i].getClassName();
            if (callerName == null) continue;
            // The HttpFormat test uses contains, so its nested and inner classes are skipped too.
            if (callerName.contains("com.galnovia.jcnsyh.utils.http.HttpFormat") || callerName.equals(AppLogger.class.getName())) {
                if (i + 1 < size) {
                    String name = traces[i + 1].getClassName();
                    if (name == null) return callerName;
                    if (name.contains("com.galnovia.jcnsyh.utils.http.HttpFormat") || name.equals(AppLogger.class.getName()))
                        continue;
                    return name;
                }
            }
            return callerName;
        }
        return callerName;
    }

    /**
     * Synchronized because every logging thread shares this HashMap. Only successful lookups are
     * cached, so a class name that cannot be loaded gets a fresh log4j lookup on each call.
     */
    private static synchronized Logger getLogger(String name) {
        Logger logger = null;
        if (loggers.containsKey(name)) {
            logger = loggers.get(name);
        } else {
            try {
                // Class.toString yields "class " plus the full name, so the logger is named like
                // ysjf->class a.b.Foo.
                logger = Logger.getLogger("ysjf->" + Class.forName(name));
                loggers.put(name, logger);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                logger = Logger.getLogger("ysjf->" + name);
            }
        }
        return logger;
    }

    private static Object formatMessage(String tag, Object msg) {
        // A null msg becomes the text null through string concatenation. Example: tag Net and msg
        // a\nb give 【Net】ab. Only \n is removed; \r stays.
        Object ret = "" + msg;
        if (tag == null || tag.equals("")) {
            tag = "defult";
        }
        ret = "" + "【" + tag + "】" + ret;
        ret = ret.toString().replace("\n", "");
        return ret;
    }

    public static void logAndroidInfo(String info) {
        String name = getCallerClassName();
        try {
            // The logcat tag gets the same ysjf-> prefix as the log4j logger names.
            Log.i("ysjf->" + Class.forName(name), info);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.i("ysjf->" + name, info);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ysjf->" + name, info);
        }
    }

}
