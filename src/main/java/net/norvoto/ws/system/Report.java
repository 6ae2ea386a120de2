package net.norvoto.ws.system;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the part of the log file written since the last report to the report URL, as a form
 * POST in a background thread. The position reached is kept in the settings.
 */
public class Report implements ReportInterface {

    private static final String POSITION_KEY = "report.logPosition";
    private static final int TIMEOUT = 10000;

    private final Set<String> exceptedHosts = new HashSet<>();
    private boolean autoStartReport = true;
    private String url;
    private Thread thread;

    @Override
    public void setAutoStartReport(boolean autoStart) {
        autoStartReport = autoStart;
    }

    @Override
    public void addExceptedHost(String host) {
        exceptedHosts.add(host.toLowerCase());
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        if (autoStartReport) {
            startReport();
        }
    }

    @Override
    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Does nothing without a URL, in debug mode, on an excepted host or while a report is on its
     * way.
     */
    @Override
    public synchronized void startReport() {
        if (url == null || url.isEmpty() || Info.getInstance().isDebug()
                || exceptedHosts.contains(Info.getInstance().getHostName().toLowerCase())
                || (thread != null && thread.isAlive())) {
            return;
        }
        thread = new Thread(this::send, "Report");
        thread.setDaemon(true);
        thread.start();
    }

    private void send() {
        try {
            File file = new File(Log.FILE_NAME);
            long position = Settings.getInstance().get(POSITION_KEY, 0L);
            // A log file shorter than the stored position was started anew.
            if (position > file.length()) {
                position = 0;
            }
            if (!file.exists() || file.length() == position) {
                return;
            }
            byte[] content;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(position);
                content = new byte[(int) (in.length() - position)];
                in.readFully(content);
            }
            InfoInterface info = Info.getInstance();
            String body = "application=" + encode(info.getStandardName())
                    + "&version=" + encode(info.getPublicVersion())
                    + "&serial=" + encode(info.getSerialNumber())
                    + "&instance=" + info.getInstanceId()
                    + "&log=" + encode(new String(content, StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Settings.getInstance().set(POSITION_KEY, position + content.length);
            }
            connection.disconnect();
        } catch (IOException e) {
            // Logged as info only, so a missing connection does not keep producing new reports.
            Log.info("Send report: " + e.getMessage());
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
