// A stand-in of the PayFines.aspx page, which can't be reached here: it keeps sessions, checks each
// postback's cookie and hidden values, and looks plates up and computes totals and fines pages from
// records.txt beside it. Start it from the project's root: java stubs/payfines/payfines/PayFines.java PORT
package payfines;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PayFines {

    public static final String PATH = "/mobile/Services/NTPMOJ-GG/functions/PayFines.aspx";
    static final String[] HIDDEN = {"__VIEWSTATE", "__VIEWSTATEGENERATOR", "__EVENTVALIDATION"};

    record Plate(boolean online, String owner, List<String[]> fines) {}

    static class Session {
        String[] hidden;
        Plate plate;
    }

    /** Plates by "key type governorate". */
    final Map<String, Plate> plates = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();

    public static HttpServer start(int port, Path records) throws IOException {
        PayFines page = new PayFines();
        Plate plate = null;
        for (String line : Files.readAllLines(records, UTF_8)) {
            String[] words = line.split(" ");
            if (words[0].equals("plate")) {
                plate = new Plate(words[4].equals("online"), words[5], new ArrayList<>());
                page.plates.put(words[1] + " " + words[2] + " " + words[3], plate);
            } else if (words[0].equals("fine")) {
                plate.fines().add(line.substring(5).split("\\|"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, page::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of("stubs/payfines/payfines/records.txt"));
    }

    void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String id = cookie == null ? null : cookie.replaceAll(".*ASP.NET_SessionId=([^;]*).*", "$1");
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String[] hidden = {form.get(HIDDEN[0]), form.get(HIDDEN[1]), form.get(HIDDEN[2])};
        Session session = sessions.get(id);
        String content;
        if (exchange.getRequestMethod().equals("GET")) {
            id = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(id, session);
            content = "<input type=\"submit\" name=\"cSearch$btnSearch\" value=\"بحث\">";
        } else if (session == null || !Arrays.equals(session.hidden, hidden)) {
            session = null;
            content = "الصفحة المطلوبة غير متاحة";
        } else if (form.containsKey("cSearch$btnSearch")) {
            content = search(session, form);
        } else if (form.containsKey("cFinesSummary$btnSend")) {
            content = "<input name=\"cConfirmOwner$txtIDNum\"><input type=\"submit\" name=\"cConfirmOwner$btnFineDetails\">";
        } else if (form.containsKey("cConfirmOwner$btnFineDetails")) {
            content = details(session, form.get("cConfirmOwner$txtIDNum"));
        } else {
            content = "";
        }

        StringBuilder page = new StringBuilder("<html><body><form method=\"post\">");
        if (session != null) {
            // Fresh hidden values, which the session's next postback must carry back.
            exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + id + "; path=/");
            session.hidden = new String[HIDDEN.length];
            for (int i = 0; i < HIDDEN.length; i++) {
                session.hidden[i] = UUID.randomUUID().toString();
                page.append(String.format("<input type=\"hidden\" id=\"%1$s\" name=\"%1$s\" value=\"%2$s\">",
                        HIDDEN[i], session.hidden[i]));
            }
        }
        byte[] body = page.append(content).append("</form></body></html>").toString().getBytes(UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    String search(Session session, Map<String, String> form) {
        session.plate = null;
        String format = form.get("cSearch$PlateFormat");
        boolean alphaNum = "rdAlphaNum".equals(format);
        String digits = form.getOrDefault(alphaNum ? "cSearch$txtPlateAlpaNum$txtDg" : "cSearch$txtPlateNum", "");
        String letters = "";
        for (String box : new String[] {"FL", "SL", "TL"}) {
            letters += alphaNum ? form.getOrDefault("cSearch$txtPlateAlpaNum$txt" + box, "") : "";
        }
        if (!alphaNum && !"rdNum".equals(format) || alphaNum && letters.isEmpty() || !digits.matches("[0-9]+")) {
            return "تم ادخال بيانات الرخصة بشكل غير صحيح";
        }
        Plate plate = plates.get((alphaNum ? letters + "-" : "") + digits + " "
                + form.get("cSearch$ddlPlateType") + " " + form.get("cSearch$ddlGovern"));
        if (plate == null) {
            return "هذه الرخصة غير مسجلة بالنظام";
        }
        if (!plate.online()) {
            return "لا يمكن التعامل مع هذه الرخصة من خلال الانترنت";
        }
        session.plate = plate;
        int total = 0;
        for (String[] fine : plate.fines()) {
            total += Integer.parseInt(fine[3]);
        }
        return "<span id=\"cFinesSummary_" + (alphaNum ? "lblTotalNew" : "lblVTotal") + "\">" + total
                + "</span><input type=\"submit\" name=\"cFinesSummary$btnSend\">";
    }

    static String details(Session session, String ownerId) {
        if (session.plate == null || !session.plate.owner().equals(ownerId)) {
            return "بيانات المالك غير صحيحة، الرجاء التاكد من البيانات المدخلة";
        }
        StringBuilder table = new StringBuilder("<table><tr><th>التاريخ</th><th>المكان</th><th>المخالفة</th><th>القيمة</th></tr>");
        for (String[] fine : session.plate.fines()) {
            table.append("<tr><td>").append(String.join("</td><td>", fine)).append("</td></tr>");
        }
        return table.append("</table>").toString();
    }
}
