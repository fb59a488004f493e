/*
 * Static helpers shared by the operators: a JSON codec that leaves strings as they are, a builder
 * for the name-value maps passed to JdbcProxy, and wrappers for the local address, date formatting
 * and sleeping. string and parse form a pair, so a value written with string comes back through
 * parse as its class.
 */
package io.gitee.tziye.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class RenaiUtil {

    /**
     * Unknown JSON fields are ignored rather than failing, so a stored document with extra fields
     * still parses into a class that lacks them.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @SneakyThrows
    public static String localIp() {
        return InetAddress.getLocalHost().getHostAddress();
    }

    public static String timeFormat(String pattern, Date date) {
        // A new formatter on each call, because a SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** String stays as it is, anything else becomes JSON */
    @SneakyThrows
    public static String string(Object value) {
        // null stays null, and List.of(1, 2) becomes [1,2].
        return value == null || value instanceof String ? (String) value : MAPPER.writeValueAsString(value);
    }

    @SneakyThrows
    @SuppressWarnings("unchecked")
    public static <T> T parse(String value, Class<T> clazz) {
        // Mirror of string: null passes through, and String.class skips JSON, so a raw "abc" comes
        // back as "abc" with no quotes needed.
        return value == null || clazz == String.class ? (T) value : MAPPER.readValue(value, clazz);
    }

    @SneakyThrows
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            // Entries are read in pairs, name then value. An odd count makes nameValues[i + 1]
            // throw ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        return params;
    }

    @SneakyThrows
    public static void sleepMS(long ms) {
        // Through @SneakyThrows, an interrupt surfaces as an undeclared InterruptedException.
        Thread.sleep(ms);
    }
}
