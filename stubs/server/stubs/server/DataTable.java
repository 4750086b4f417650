// Stand-in server support (test scope, JDK only): one CSV data file of the stand-in servers.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CSV file whose first line names the columns. Values may be quoted ("a, b"); lines starting
 * with '#' and blank lines are skipped. Each row is a map column -> value in column order.
 */
public final class DataTable {
    private final File file;
    private final List<String> columns = new ArrayList<String>();
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private long loadedModified = -1;
    private long loadedLength = -1;

    public DataTable(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** Reads the file again when it changed since the last read; true when it was read. */
    public synchronized boolean reloadIfChanged() throws IOException {
        if (!file.exists()) {
            boolean had = !rows.isEmpty();
            rows.clear();
            columns.clear();
            loadedModified = -1;
            return had;
        }
        if (file.lastModified() == loadedModified && file.length() == loadedLength) {
            return false;
        }
        loadedModified = file.lastModified();
        loadedLength = file.length();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        columns.clear();
        rows.clear();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> values = split(line);
            if (columns.isEmpty()) {
                for (String v : values) {
                    columns.add(v.trim().replace("\uFEFF", ""));
                }
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < columns.size(); i++) {
                row.put(columns.get(i), i < values.size() ? values.get(i).trim() : "");
            }
            rows.add(row);
        }
        return true;
    }

    public synchronized List<Map<String, String>> rows() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows) {
            copy.add(new LinkedHashMap<String, String>(r));
        }
        return copy;
    }

    public synchronized List<String> columns() {
        return Collections.unmodifiableList(new ArrayList<String>(columns));
    }

    /** Writes the rows back (used when a test changes a value through the API). */
    public synchronized void write(List<Map<String, String>> newRows) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(join(columns)).append('\n');
        for (Map<String, String> r : newRows) {
            List<String> values = new ArrayList<String>();
            for (String c : columns) {
                values.add(r.get(c) == null ? "" : r.get(c));
            }
            sb.append(join(values)).append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static List<String> split(String line) {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cur.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            if (v.contains(",") || v.contains("\"")) {
                sb.append('"').append(v.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(v);
            }
        }
        return sb.toString();
    }
}
