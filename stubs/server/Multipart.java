// Part of the stand-in backend: reads a multipart/form-data body into fields; a file part is kept as Base64.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class Multipart {
    static void parse(String contentType, byte[] body, Map<String, String> into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            boolean isFile = part.substring(0, headerEnd).contains("filename=");
            into.put(name, isFile ? Base64.getEncoder().encodeToString(bytes) : new String(bytes, StandardCharsets.UTF_8));
            int fileAt = part.indexOf("filename=\"");
            if (isFile) into.put(name + ".filename", part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)));
        }
    }
}
