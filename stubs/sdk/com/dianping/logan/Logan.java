// Stand-in for Meituan-Dianping Logan (com.dianping.android.sdk:logan; no registry serves it): the members the
// app calls. Each line is appended, in plain text, to one file a day (yyyy-MM-dd.log) under the path of
// the config; files older than the config's day span are removed at init, and a day's file stops
// growing at the config's size limit.
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logan {
    private static LoganConfig config;

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        File dir = new File(loganConfig.path);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null && loganConfig.day > 0) {
            long oldest = System.currentTimeMillis() - loganConfig.day;
            for (File file : files) {
                if (file.lastModified() < oldest) file.delete();
            }
        }
    }

    public static synchronized void w(String log, int type) {
        if (config == null || config.path == null) return;
        Date now = new Date();
        File file = new File(config.path, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        if (config.maxFile > 0 && file.length() >= config.maxFile * 1024 * 1024) return;
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + "\t" + type + "\t" + log + "\n");
        } catch (IOException ignored) {
        }
    }
}
