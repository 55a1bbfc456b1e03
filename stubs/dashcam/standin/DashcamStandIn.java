package dashcam.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the dashcam (a device, not rebuilt here): a small HTTP server that answers
 * the app's dashcam client from its own state and an SD-card folder. It binds this machine's
 * loopback on port 8192; the app reaches it because the Wi-Fi gateway the host reports points
 * there.
 *
 * Run: java dashcam.standin.DashcamStandIn [sd-folder] [loopback-ip]
 */
public class DashcamStandIn {
    /** One setting: its id, attribute name, current value and allowed values with their labels. */
    public static class Setting {
        public final int id;
        public final String attr;
        public final String defaultValue;
        public final Map<String, String> options = new LinkedHashMap<>();
        public String value;

        Setting(int id, String attr, String defaultValue, String... valueLabelPairs) {
            this.id = id;
            this.attr = attr;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
            for (int i = 0; i < valueLabelPairs.length; i += 2) options.put(valueLabelPairs[i], valueLabelPairs[i + 1]);
        }
    }

    public final Map<Integer, Setting> settings = new LinkedHashMap<>();
    public final File sdFolder;
    public String deviceId = "NT96670-0001";
    public boolean czsWifi = true;
    public String ssid = "CarDV-0001";
    public String password = "12345678";
    public boolean recording;
    public boolean sdCardPresent = true;
    public String date;
    public String time;
    public int heartbeatCode;
    public HttpServer server;

    public DashcamStandIn(File sdFolder) {
        this.sdFolder = sdFolder;
        sdFolder.mkdirs();
        reset();
    }

    /** Back to the factory settings. */
    public synchronized void reset() {
        settings.clear();
        add(new Setting(2007, "video_resolution", "0", "0", "1080P", "1", "720P", "2", "WVGA"));
        add(new Setting(1002, "photo_resolution", "0", "0", "12M", "1", "8M", "2", "5M"));
        add(new Setting(2011, "gsensor", "2", "0", "Off", "1", "Low", "2", "Medium", "3", "High"));
        add(new Setting(2002, "looping_video", "1", "0", "Off", "1", "1 min", "2", "3 min", "3", "5 min"));
        add(new Setting(3038, "sound_indicator", "1", "0", "Off", "1", "On"));
        add(new Setting(2004, "wdr", "1", "0", "Off", "1", "On"));
        add(new Setting(2012, "auto_record", "1", "0", "Off", "1", "On"));
        add(new Setting(3040, "guard_fps", "0", "0", "1 fps", "1", "2 fps", "2", "5 fps"));
        add(new Setting(3041, "guard_duration", "1", "0", "12 h", "1", "24 h", "2", "48 h"));
        add(new Setting(8006, "park_gsensor", "1", "0", "Off", "1", "Low", "2", "Medium", "3", "High"));
        add(new Setting(8005, "park_guard", "0", "0", "Off", "1", "On"));
        add(new Setting(2003, "movie_park", "0", "0", "Off", "1", "On"));
        add(new Setting(2006, "motion_detect", "0", "0", "Off", "1", "On"));
        add(new Setting(2008, "timestamp", "1", "0", "Off", "1", "On"));
        add(new Setting(2005, "signal", "3"));
    }

    private void add(Setting setting) {
        settings.put(setting.id, setting);
    }

    public Setting setting(String attr) {
        for (Setting setting : settings.values()) if (setting.attr.equals(attr)) return setting;
        return null;
    }

    public DashcamStandIn start(String ip, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(ip, port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        if (query.containsKey("cmd")) {
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + query.get("cmd") + "</Cmd>\n"
                    + command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str")) + "</Function>\n";
        } else {
            body = "<html><body>Dashcam</body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String status(int code) {
        return "<Status>" + code + "</Status>\n";
    }

    static String status(int code, String value) {
        return status(code) + "<Value>" + value + "</Value>\n";
    }

    synchronized String command(int cmd, String par, String str) {
        switch (cmd) {
            case 3001:
                return status(recording ? 1 : 0, "OK");
            case 3012:
                return status(0, czsWifi ? deviceId + "@czs_wifi" : deviceId);
            case 3005:
                date = str;
                return status(0);
            case 3006:
                time = str;
                return status(0);
            case 3029:
                return status(0) + "<SSID>" + ssid + "</SSID>\n<PASSPHRASE>" + password + "</PASSPHRASE>\n";
            case 3014: {
                StringBuilder sb = new StringBuilder(status(0));
                for (Setting s : settings.values()) {
                    sb.append("<Setting><Id>").append(s.id).append("</Id><Value>").append(s.value).append("</Value></Setting>\n");
                    if (!s.options.isEmpty()) sb.append("<Attr>").append(s.attr).append("</Attr>\n");
                }
                return sb.toString();
            }
            case 3030:
            case 3031: {
                StringBuilder sb = new StringBuilder(status(0));
                for (Setting s : settings.values()) {
                    if ((s.id == 2007) != (cmd == 3030)) continue;
                    for (Map.Entry<String, String> option : s.options.entrySet()) {
                        sb.append("<Item><Id>").append(s.id).append("</Id><Attr>").append(s.attr).append("</Attr><Value>")
                                .append(option.getKey()).append("</Value><Text>").append(option.getValue()).append("</Text></Item>\n");
                    }
                }
                return sb.toString();
            }
            case 3024:
                return status(sdCardPresent ? 1 : 0);
            case 2001:
                if (!sdCardPresent) return status(-1);
                recording = "1".equals(par);
                return status(0);
            case 3016:
                return status(heartbeatCode);
            case 3003:
                ssid = str;
                return status(0);
            case 3004:
                password = str;
                return status(0);
            case 3018:
                return status(0);
            case 3010:
                if (!sdCardPresent) return status(-1);
                empty(sdFolder);
                return status(0);
            case 3011:
                reset();
                return status(0);
            case 3017:
                return status(0, String.valueOf(sdFolder.getUsableSpace()));
            default: {
                Setting setting = settings.get(cmd);
                if (setting == null || par == null || !setting.options.containsKey(par)) return status(-256);
                setting.value = par;
                return status(0);
            }
        }
    }

    /** Deletes everything under dir, keeping dir. */
    static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            empty(file);
            file.delete();
        }
    }

    public static void main(String[] args) throws IOException {
        File sd = new File(args.length > 0 ? args[0] : "target/sd");
        String ip = args.length > 1 ? args[1] : "127.0.0.1";
        new DashcamStandIn(sd).start(ip, 8192);
        System.out.println("Dashcam stand-in on " + ip + ":8192, SD folder " + sd.getAbsolutePath());
    }
}
