/*
 * Part of the stand-in server (see StandInServer): one request's fields. It reads the multipart
 * body that HttpProtocol writes (boundary "*****", values URL-encoded; no part is read after
 * the close delimiter), the multipart of Retrofit (values as they are), and url-encoded forms.
 */
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String path;
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    Request(String path) {
        this.path = path;
    }

    static Request read(String path, String contentType, byte[] body) throws UnsupportedEncodingException {
        Request request = new Request(path);
        String text = new String(body, "ISO-8859-1");
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
            int close = text.indexOf("--" + boundary + "--");
            if (close >= 0) text = text.substring(0, close);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                request.readPart(part);
            }
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) request.add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return request;
    }

    private void readPart(String part) throws UnsupportedEncodingException {
        int split = part.indexOf("\r\n\r\n");
        if (split < 0) return;
        String headers = part.substring(0, split);
        String value = part.substring(split + 4);
        if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
        int nameAt = headers.indexOf("name=\"");
        if (nameAt < 0) return;
        String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
        if (headers.contains("filename=")) {
            files.put(name, value.getBytes("ISO-8859-1"));
        } else if (headers.contains("Content-Type:")) {
            add(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        } else {
            add(name, decode(value));
        }
    }

    private static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(new String(value.getBytes("ISO-8859-1"), "UTF-8"), "UTF-8");
    }

    private void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) params.put(name, values = new ArrayList<String>());
        values.add(value);
    }

    /** The first value sent under the name, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** The value, which the method needs: a missing or empty one refuses the request. */
    public String need(String name) {
        String value = param(name);
        if (value == null || value.length() == 0) throw new Replies.Refused("필수 항목이 없습니다: " + name);
        return value;
    }

    public int needInt(String name) {
        try {
            return Integer.parseInt(need(name));
        } catch (NumberFormatException e) {
            throw new Replies.Refused("잘못된 값입니다: " + name);
        }
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public Map<String, List<String>> params() {
        return params;
    }
}
