/*
 * Stand-in backend (test and launcher use only): the server's memory. Tables of JSON-like rows
 * with server-given ids, plus the sign-in sessions, the codes sent, and the stored files. Callers
 * hold the store's lock.
 */
package stubs.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

final class Store {
    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** Session key (32 hex characters) to user id. */
    final Map<String, Long> sessions = new HashMap<>();
    /** Phone or e-mail address (lower case) to the last code sent to it. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> insert(String name, Map<String, Object> row) {
        row.put("id", ids.incrementAndGet());
        row.putIfAbsent("createTime", StubServer.now());
        table(name).add(row);
        return row;
    }

    Map<String, Object> get(String name, long id) {
        for (Map<String, Object> row : table(name)) {
            if (StubServer.lng(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    Map<String, Object> first(String name, Predicate<Map<String, Object>> match) {
        for (Map<String, Object> row : table(name)) {
            if (match.test(row)) {
                return row;
            }
        }
        return null;
    }

    List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> match) {
        return StubServer.filter(table(name), match);
    }

    boolean remove(String name, Predicate<Map<String, Object>> match) {
        return table(name).removeIf(match);
    }

    /** A new session key for the user. */
    String newSession(long userId) {
        String key = md5(userId + ":" + System.nanoTime() + ":" + random.nextLong());
        sessions.put(key, userId);
        return key;
    }

    /** A six-digit code for the account, kept until used and printed to the log. */
    String newCode(String account, String scene) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account.trim().toLowerCase(java.util.Locale.ROOT), code);
        StubServer.log("verification code for " + account + " (" + scene + "): " + code);
        return code;
    }

    /** Whether the code is the one last sent to the account; a used code is spent. */
    boolean useCode(String account, String code) {
        String key = account.trim().toLowerCase(java.util.Locale.ROOT);
        String expected = codes.get(key);
        if (expected != null && expected.equals(code.trim())) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
