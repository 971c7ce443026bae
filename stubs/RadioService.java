/*
 * Stand-in for the radio's web service, which can't be reached here. It serves what JSONGetter
 * and Tab3Fragment read: top5/top20 from chart.tsv, the programme on air from schedule.tsv and
 * playlist.txt by the time of day, the order form (checked, kept and printed), and the images the
 * data links to. The names in the app's URLs point at 127.0.0.1 through stubs/hosts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioService
{
    /** Where the data files are read from, at each request. */
    public static Path dir = Paths.get("stubs");
    static final String BASE = "http://radio-service.example/webservice/";
    static final String[] CHART_KEYS = {"ChratPositionCurrent", "ChratPositionLastweek", "ArtistName",
            "ArtistNameRU", "SongName", "SongNameRU", "VideoUrl"};
    static final String[] ORDER_FIELDS = {"songid", "song", "name", "date", "phone", "text"};

    /** Every accepted order, as its decoded query fields. */
    public static final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException
    {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/webservice/top5.json.php", ex -> send(ex, "application/json", chart(5)));
        server.createContext("/webservice/top20.json.php", ex -> send(ex, "application/json", chart(20)));
        server.createContext("/webservice/onair.json.php", ex -> send(ex, "application/json", onAir()));
        server.createContext("/webservice/action.order-form.json.php",
                ex -> send(ex, "application/json", order(ex.getRequestURI().getRawQuery())));
        server.createContext("/webservice/img/", ex -> send(ex, "image/png",
                Files.readAllBytes(dir.resolve("img").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName()))));
        server.start();
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException
    {
        send(ex, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    private static List<String[]> rows(String file) throws IOException
    {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\t", -1));
        return rows;
    }

    /** The first count entries by this week's place; a row that lacks columns lacks their keys. */
    static String chart(int count) throws IOException
    {
        List<String[]> rows = rows("chart.tsv");
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(r[0])));
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < Math.min(count, rows.size()); i++)
        {
            String[] r = rows.get(i);
            json.append(i == 0 ? "{" : ",{")
                    .append("\"PhotoUrl\":").append(quote(BASE + "img/photo.png"))
                    .append(",\"PhotoExist\":true")
                    .append(",\"MP3Url\":").append(quote(BASE + "mp3/" + r[0] + ".mp3"))
                    .append(",\"MP3Exist\":true");
            for (int c = 0; c < r.length && c < CHART_KEYS.length; c++)
                json.append(",").append(quote(CHART_KEYS[c])).append(":")
                        .append(c < 2 ? String.valueOf(Integer.parseInt(r[c])) : quote(r[c]));
            json.append("}");
        }
        return json.append("]}").toString();
    }

    /** The programme whose start hour is the latest not after now, and one playlist line per 4 minutes (none: ""). */
    static String onAir() throws IOException
    {
        LocalTime now = LocalTime.now();
        String title = null;
        for (String[] r : rows("schedule.tsv"))
            if (Integer.parseInt(r[0]) <= now.getHour())
                title = r[1];
        List<String[]> playlist = rows("playlist.txt");
        String playing = playlist.isEmpty() ? "" : playlist.get(now.toSecondOfDay() / 240 % playlist.size())[0];
        return "{\"data\":" + quote(playing) + ",\"title\":" + quote(title)
                + ",\"image\":" + quote(BASE + "img/programme.png") + "}";
    }

    /** {"error":[]} for a whole order dated today or later, else one code per missing or bad field. */
    static String order(String query) throws UnsupportedEncodingException
    {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        List<String> errors = new ArrayList<>();
        for (String field : ORDER_FIELDS)
        {
            String value = fields.get(field);
            if (value == null || value.trim().isEmpty())
                errors.add(field);
        }
        if (!errors.contains("date") && !fromToday(fields.get("date")))
            errors.add("date");
        StringBuilder json = new StringBuilder("{\"error\":[");
        for (int i = 0; i < errors.size(); i++)
            json.append(i == 0 ? "" : ",").append("{\"code\":").append(quote(errors.get(i))).append("}");
        if (errors.isEmpty())
        {
            orders.add(fields);
            System.out.println("Order received: " + fields);
        }
        return json.append("]}").toString();
    }

    private static boolean fromToday(String date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        try
        {
            Date day = format.parse(date);
            return !day.before(today.getTime());
        }
        catch (ParseException e)
        {
            return false;
        }
    }

    private static String quote(String text)
    {
        if (text == null)
            return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray())
        {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < ' ')
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
