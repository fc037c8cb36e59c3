// Stand-in for the weather services the two weather client stand-ins asked (Yahoo's weather API for
// zh.wang.android.apis.yweathergetter4a, the one behind lib.weather.client.api.core); both are gone. A small HTTP
// server on this machine that answers GET /weather?place=NAME, ?lat=X&lon=Y or a bare /weather from its data file
// (weather.txt beside this file: one place a line, the first line answers a bare request). Run it with
// `java weatherserver.WeatherServer stubs/weatherserver/weather.txt 8089`, or start it in a test.
package weatherserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    private final List<String[]> places = new ArrayList<>();
    private ServerSocket serverSocket;

    /**
     * Each data line: place;country;latitude;longitude;tempC;code;text. Lines starting with # are comments.
     */
    public WeatherServer(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                places.add(line.split(";"));
            }
        }
    }

    /**
     * Listens on the loopback address (port 0 picks a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread("WeatherServer") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // Closed, or the client went away.
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        String header;
        while ((header = in.readLine()) != null && !header.isEmpty()) {
            // Headers are not needed.
        }
        String[] place = null;
        if (requestLine != null && requestLine.startsWith("GET /weather")) {
            place = find(parseQuery(requestLine.split(" ")[1]));
        }
        String body;
        String status;
        if (place != null) {
            status = "200 OK";
            body = "{\"place\":\"" + place[0] + "\",\"city\":\"" + place[0] + "\",\"country\":\"" + place[1]
                    + "\",\"tempC\":" + place[4] + ",\"code\":" + place[5] + ",\"text\":\"" + place[6] + "\"}";
        } else {
            status = "404 Not Found";
            body = "{\"error\":\"unknown place\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> parseQuery(String path) throws IOException {
        Map<String, String> query = new HashMap<>();
        int start = path.indexOf('?');
        if (start >= 0) {
            for (String pair : path.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * By name (the place alone or "place, country", any case), else the nearest to lat/lon, else the first line.
     */
    private String[] find(Map<String, String> query) {
        String name = query.get("place");
        if (name != null) {
            for (String[] place : places) {
                if (name.trim().equalsIgnoreCase(place[0]) || name.trim().equalsIgnoreCase(place[0] + ", " + place[1])) {
                    return place;
                }
            }
            return null;
        }
        if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] place : places) {
                double distance = Math.hypot(lat - Double.parseDouble(place[2]), lon - Double.parseDouble(place[3]));
                if (distance < best) {
                    best = distance;
                    nearest = place;
                }
            }
            return nearest;
        }
        return places.isEmpty() ? null : places.get(0);
    }

    public static void main(String[] args) throws Exception {
        WeatherServer server = new WeatherServer(new File(args.length > 0 ? args[0] : "stubs/weatherserver/weather.txt"));
        System.out.println("Weather server on port " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8089));
        Thread.currentThread().join();
    }
}
