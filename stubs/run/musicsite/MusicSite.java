// Stand-in for the music site that TrackSearch reads, which can't be reached here: a small HTTP
// server on 127.0.0.1 serving the tracks of catalog.txt beside it (artist, track, duration and an
// optional file name, tab-separated; an empty duration leaves its element out) as result pages, ten to a page:
//   GET /<page> (TrackSearch.loadTracks asks for //1)  all tracks
//   GET /search/<term>/<page>                          tracks whose artist or track holds the term, ignoring case
//   GET /files/<name>                                  a short WAV tone made on the fly
// A request whose target holds a space, as a term sent without percent-encoding does, answers 400;
// any other path, an empty term included, 404. It is a plain socket server because the JDK's
// com.sun.net.httpserver finds no context for the path //1.
package musicsite;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicSite {
    /** The system property that TrackSearch reads its base URL from. */
    public static final String PROPERTY = "trackSearch.baseUrl";
    private static final int PAGE_SIZE = 10;
    private static final int SAMPLE_RATE = 8000;

    private final List<String[]> catalog = new ArrayList<>();
    private final ServerSocket server;
    private final String base;

    private MusicSite() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/run/musicsite/catalog.txt"))) {
            catalog.add(line.split("\t"));
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        Thread thread = new Thread(this::serve, "music-site");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the site on a free port, once in this JVM, and points TrackSearch at it. */
    public static synchronized String start() throws IOException {
        if (System.getProperty(PROPERTY) == null) {
            System.setProperty(PROPERTY, new MusicSite().base);
        }
        return System.getProperty(PROPERTY);
    }

    private void serve() {
        while (true) {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                // Method, target and version; a target holding a space makes more parts, as a real server refuses.
                String[] request = in.readLine().split(" ", -1);
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // the headers are read and not used
                }
                if (request.length != 3) {
                    respond(client.getOutputStream(), "400 Bad Request", "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                answer(request[1].replaceFirst("^/+", "").split("/", -1), client.getOutputStream());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(String[] path, OutputStream out) throws IOException {
        String page = path[path.length - 1];
        boolean pageNumber = page.matches("[1-9][0-9]*");
        if (path.length == 1 && pageNumber) {
            respond(out, "200 OK", "text/html; charset=UTF-8", page(catalog, Integer.parseInt(page)));
        } else if (path.length == 3 && path[0].equals("search") && !path[1].isEmpty() && pageNumber) {
            String term = URLDecoder.decode(path[1], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            List<String[]> found = new ArrayList<>();
            for (String[] track : catalog) {
                if (track[0].toLowerCase(Locale.ROOT).contains(term) || track[1].toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(track);
                }
            }
            respond(out, "200 OK", "text/html; charset=UTF-8", page(found, Integer.parseInt(page)));
        } else if (path.length == 2 && path[0].equals("files") && hasFile(page)) {
            respond(out, "200 OK", "audio/wav", wav(page.hashCode()));
        } else {
            respond(out, "404 Not Found", "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean hasFile(String name) {
        for (String[] track : catalog) {
            if (track.length > 3 && track[3].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private byte[] page(List<String[]> tracks, int number) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><ul>");
        for (int i = (number - 1) * PAGE_SIZE; i < Math.min(number * PAGE_SIZE, tracks.size()); i++) {
            String[] track = tracks.get(i);
            html.append("<li class=\"item\"><span class=\"artist\">").append(track[0])
                    .append("</span> <span class=\"track\">").append(track[1])
                    .append("</span>");
            if (!track[2].isEmpty()) {
                html.append("<div class=\"duration\">").append(track[2]).append("</div>");
            }
            if (track.length > 3) {
                html.append("<ul><li class=\"download\"><a href=\"").append(base).append("files/").append(track[3])
                        .append("\">Download</a></li></ul>");
            }
            html.append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Half a second of an 8-bit mono tone whose pitch follows the seed. */
    private static byte[] wav(int seed) {
        int samples = SAMPLE_RATE / 2;
        double hertz = 220 + Math.floorMod(seed, 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (100 * Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
    }
}
