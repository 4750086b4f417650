// Stand-in server support (test scope, JDK only): the files the app downloads (menus, code
// tables, the password-center pages).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Files under data/files. A request names a folder as the app does ("COM", "PCOMS\A12"); a
 * per-account folder that does not exist falls back to its parent ("PCOMS"). A file's version is
 * its modification time, yyyyMMddHHmmss (UTC). The name "FILES" lists a folder:
 * "@count" then one "version;size;name" line per file, CR LF separated.
 */
public final class FileStore {
    public static final String LISTING = "FILES";
    private final File root;

    public FileStore(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    public File find(String path, String name, String extension) {
        String fileName = name + (extension == null ? "" : extension);
        if (fileName.contains("..") || fileName.contains("/") || fileName.contains("\\")) {
            return null;
        }
        File dir = folder(path);
        while (dir != null && !dir.equals(root.getParentFile())) {
            File f = new File(dir, fileName);
            if (f.isFile()) {
                return f;
            }
            if (dir.equals(root)) {
                break;
            }
            dir = dir.getParentFile();
        }
        return null;
    }

    public File folder(String path) {
        File dir = root;
        if (path != null) {
            for (String part : path.split("[\\\\/]")) {
                if (!part.isEmpty() && !part.equals("..") && !part.equals(".")) {
                    dir = new File(dir, part);
                }
            }
        }
        return dir;
    }

    /** A file's modification time; for a folder the newest of its files. */
    public static String version(File f) {
        long time = newest(f);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static long newest(File f) {
        long t = f.lastModified();
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                t = Math.max(t, newest(c));
            }
        }
        return t;
    }

    public byte[] listing(String path) {
        File dir = folder(path);
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if ((f.isFile() && !f.getName().startsWith(LISTING)) || f.isDirectory()) {
                    list.add(f);
                }
            }
        }
        StringBuilder sb = new StringBuilder("@").append(list.size());
        for (File f : list) {
            String name = f.isDirectory() ? f.getName() + ".zip" : f.getName();
            long size = f.isDirectory() ? -1 : f.length();
            sb.append("\r\n").append(version(f)).append(';').append(size).append(';').append(name);
        }
        return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The FILE answer body: "|>STATUS=s|>VER=v|>NAME=n|>" CR LF, then the file's bytes when
     * STATUS is 1 (the app's version differs). STATUS 0: the app's version is current; 2: no such
     * file.
     */
    public byte[] answer(String path, String name, String version, String extension) throws IOException {
        byte[] content;
        String ver;
        String fileName = name + (extension == null ? "" : extension);
        if (LISTING.equalsIgnoreCase(name)) {
            content = listing(path);
            ver = version(folder(path));
        } else {
            File f = find(path, name, extension);
            File dir = f == null ? zipSource(path, fileName) : null;
            if (f == null && dir != null) {
                ver = version(dir);
                if (ver.equals(version)) {
                    return ("|>STATUS=0|>VER=" + ver + "|>NAME=" + fileName + "|>\r\n").getBytes(StandardCharsets.UTF_8);
                }
                return concat(("|>STATUS=1|>VER=" + ver + "|>NAME=" + fileName + "|>\r\n").getBytes(StandardCharsets.UTF_8),
                        zip(dir));
            }
            if (f == null) {
                return ("|>STATUS=2|>VER=|>NAME=" + fileName + "|>\r\n").getBytes(StandardCharsets.UTF_8);
            }
            ver = version(f);
            if (ver.equals(version)) {
                return ("|>STATUS=0|>VER=" + ver + "|>NAME=" + fileName + "|>\r\n").getBytes(StandardCharsets.UTF_8);
            }
            content = Files.readAllBytes(f.toPath());
        }
        return concat(("|>STATUS=1|>VER=" + ver + "|>NAME=" + fileName + "|>\r\n").getBytes(StandardCharsets.UTF_8), content);
    }

    private static byte[] concat(byte[] head, byte[] content) {
        byte[] out = Arrays.copyOf(head, head.length + content.length);
        System.arraycopy(content, 0, out, head.length, content.length);
        return out;
    }

    /** The folder that "name.zip" stands for, when no such file exists. */
    public File zipSource(String path, String fileName) {
        if (!fileName.endsWith(".zip") || fileName.contains("/") || fileName.contains("\\") || fileName.contains("..")) {
            return null;
        }
        File dir = new File(folder(path), fileName.substring(0, fileName.length() - 4));
        return dir.isDirectory() ? dir : null;
    }

    /** A zip of the folder, its entries named from the folder's own name ("pwdcenter/index.html"). */
    public static byte[] zip(File dir) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos);
        addToZip(zos, dir, dir.getName());
        zos.close();
        return bos.toByteArray();
    }

    private static void addToZip(java.util.zip.ZipOutputStream zos, File f, String name) throws IOException {
        if (f.isDirectory()) {
            zos.putNextEntry(new java.util.zip.ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = f.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File c : children) {
                    addToZip(zos, c, name + "/" + c.getName());
                }
            }
        } else {
            zos.putNextEntry(new java.util.zip.ZipEntry(name));
            zos.write(Files.readAllBytes(f.toPath()));
            zos.closeEntry();
        }
    }
}
