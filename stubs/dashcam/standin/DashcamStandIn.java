/*
 * Serves the dashcam's HTTP interface from plain fields that tests set and read directly. handle
 * splits the query: a request without cmd gets a file under sdFolder (the live clip for the root
 * path) or 404 when there is none, while a request with cmd gets an XML Function document whose
 * body command builds. command runs under the instance lock, so requests from the cached thread
 * pool see one state at a time. Codes it does not know fall through to the settings map, where a
 * par that is one of the setting's options becomes its value, and anything else gets status -256.
 * Stopping a recording copies the live clip into the Movie or EMR folder, and a photo command has
 * ffmpeg grab one frame; newFile names both with the camera letter that fileList reads back when
 * it sorts newest first and pages front and other-camera files separately.
 */
package dashcam.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the dashcam (a device, not rebuilt here): a small HTTP server that answers
 * the app's dashcam client from its own state and an SD-card folder. It binds this machine's
 * loopback on port 8192; the app reaches it because the Wi-Fi gateway the host reports points
 * there. Its root path is the live stream: a short clip Debian's ffmpeg makes once per run, which
 * is also what each recording saves.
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

    /** The SD card's folder of each file type: 0 general, 1 urgent (locked), 2 park, 3 photo. */
    public static final String[] FOLDERS = {"Movie", "EMR", "Parking", "Photo"};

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
    public boolean audio = true;
    public boolean eventRecording;
    /** The camera streamed and recorded: 0 front, 1 rear. */
    public int camera;
    /** The storage chosen for the lists: 0 the SD card, 1 eMMC (one folder serves both here). */
    public int storage;
    /** What it reports it can do, as Attr entries of its config. */
    public final List<String> abilities = new ArrayList<>(Arrays.asList("camera_switch", "event_record", "emmc"));
    public static File liveClip;
    int saved;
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
        if (!query.containsKey("cmd")) {
            String path = exchange.getRequestURI().getPath();
            File file = "/".equals(path) ? liveClip() : new File(sdFolder, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (file == liveClip) exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
            return;
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + query.get("cmd") + "</Cmd>\n"
                + command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str")) + "</Function>\n";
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

    synchronized String command(int cmd, String par, String str) throws IOException {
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
                for (String ability : abilities) sb.append("<Attr>").append(ability).append("</Attr>\n");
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
                if (recording && "0".equals(par)) {
                    Files.copy(liveClip().toPath(), newFile(eventRecording ? 1 : 0, ".MP4").toPath());
                    eventRecording = false;
                }
                recording = "1".equals(par);
                return status(0);
            case 1001:
                if (!sdCardPresent) return status(-1);
                ffmpeg("-i", liveClip().getPath(), "-frames:v", "1", newFile(3, ".JPG").getPath());
                return status(0);
            case 2019:
                if (!recording || !abilities.contains("event_record")) return status(-1);
                eventRecording = true;
                return status(0);
            case 3028:
                if (!abilities.contains("camera_switch")) return status(-1);
                camera = 1 - camera;
                return status(0);
            case 3032:
                if (!"0".equals(par) && !("1".equals(par) && abilities.contains("emmc"))) return status(-1);
                storage = Integer.parseInt(par);
                return status(0);
            case 3033:
                return status(0) + "<Record>" + (recording ? 1 : 0) + "</Record>\n<Audio>" + (audio ? 1 : 0) + "</Audio>\n<Event>" + (eventRecording ? 1 : 0) + "</Event>\n";
            case 3016:
                return status(heartbeatCode);
            case 3015:
                return fileList(Integer.parseInt(par), str);
            case 4003:
                return status(new File(sdFolder, str).delete() ? 0 : -1);
            case 4010:
                return status(move(str, FOLDERS[1]) ? 0 : -1);
            case 4011:
                return status(move(str, FOLDERS[0]) ? 0 : -1);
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

    /** A new file of the type's folder, named by the time and the camera (F front, R rear). */
    File newFile(int type, String extension) {
        File folder = new File(sdFolder, FOLDERS[type]);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        return new File(folder, time + "_" + (++saved) + (camera == 0 ? "F" : "R") + extension);
    }

    /** The live stream's clip: two seconds of ffmpeg's test picture, made once per run. */
    public static synchronized File liveClip() throws IOException {
        if (liveClip == null) {
            File clip = File.createTempFile("live", ".mp4");
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x180:rate=10", "-pix_fmt", "yuv420p", "-movflags", "+faststart", clip.getPath());
            clip.deleteOnExit();
            liveClip = clip;
        }
        return liveClip;
    }

    static void ffmpeg(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        try {
            if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IOException("ffmpeg failed: " + command);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Moves a file to another folder of the card, keeping its time. */
    boolean move(String path, String folder) {
        File file = new File(sdFolder, path);
        File target = new File(new File(sdFolder, folder), file.getName());
        long time = file.lastModified();
        target.getParentFile().mkdirs();
        return file.renameTo(target) && target.setLastModified(time);
    }

    /** The camera of a file from the last letter of its name: F front (8), R rear (2). */
    static int camera(String name) {
        char c = name.isEmpty() ? ' ' : Character.toUpperCase(name.charAt(Math.max(0, name.lastIndexOf('.') - 1)));
        return c == 'F' ? 8 : c == 'R' ? 2 : 0;
    }

    /**
     * The files of a type, newest first; with page "front,other,size" only the next size files
     * after the given numbers of front and other camera files.
     */
    String fileList(int type, String page) {
        File[] files = new File(sdFolder, FOLDERS[type]).listFiles();
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        list.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        int[] skip = {0, 0, Integer.MAX_VALUE};
        if (page != null) {
            String[] parts = page.split(",");
            for (int i = 0; i < 3; i++) skip[i] = Integer.parseInt(parts[i]);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder(status(0));
        int count = 0;
        for (File file : list) {
            int cam = camera(file.getName());
            int which = cam == 8 ? 0 : 1;
            if (skip[which] > 0) {
                skip[which]--;
                continue;
            }
            if (count++ == skip[2]) break;
            sb.append("<File><NAME>").append(file.getName()).append("</NAME><FPATH>/").append(FOLDERS[type]).append('/').append(file.getName())
                    .append("</FPATH><SIZE>").append(file.length()).append("</SIZE><TIME>").append(format.format(new Date(file.lastModified())))
                    .append("</TIME><CAM>").append(cam).append("</CAM><ATTR>").append(type == 1 ? 1 : 0).append("</ATTR></File>\n");
        }
        return sb.toString();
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
