// Build step run by Maven (exec-maven-plugin): unpacks the AAR libraries onto the class path,
// makes their resources readable by Debian's aapt v1, and runs aapt to make the resource APK and R.
// Arguments: <aar dir> <classes dir> <work dir> <manifest> <res dir> <assets dir> <generated sources dir> <framework apk>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prepare {
    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), classes = Paths.get(a[1]), work = Paths.get(a[2]);
        Path libRes = work.resolve("libres"), stamp = work.resolve("unpacked.stamp");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        Files.createDirectories(classes);
        List<Path> list;
        try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        String names = list.toString();
        boolean unpack = !Files.exists(stamp) || !Files.readString(stamp).equals(names);
        if (unpack && Files.isDirectory(libRes)) {
            try (Stream<Path> s = Files.walk(libRes)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
        }
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = libRes.resolve(name).resolve("res");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                String pkg = null; boolean hasR = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        hasR = e.getSize() != 0;
                    } else if (unpack && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
                        unjar(z.getInputStream(e), classes);
                    } else if (unpack && n.startsWith("res/") && !e.isDirectory()) {
                        Path out = libRes.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.copy(z.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                if (Files.isDirectory(res)) {
                    resDirs.add(res.toString());
                    if (hasR && pkg != null && !packages.contains(pkg)) packages.add(pkg);
                }
            }
        }
        if (unpack) {
            patch(libRes);
            Files.createDirectories(work);
            Files.writeString(stamp, names);
        }
        Path gen = Paths.get(a[6]);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a[3], "-I", a[7], "-J", gen.toString(), "-F", work.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Paths.get(a[5]))) { cmd.add("-A"); cmd.add(a[5]); }
        cmd.add("-S"); cmd.add(a[4]);
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void unjar(InputStream in, Path to) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/") || e.getName().endsWith("module-info.class")) continue;
            Path out = to.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Rewrites what aapt v1 rejects in newer library resources.
    static void patch(Path libRes) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(libRes)) { files = s.collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            if (!f.toString().endsWith(".xml") || !Files.isRegularFile(f)) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(dir);
            if (Files.isDirectory(f)) continue;
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { Files.delete(f); continue; }
            if (!f.toString().endsWith(".xml")) continue;
            String s = Files.readString(f), t = macro.matcher(s).replaceAll("");
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder b = new StringBuilder();
                while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(b);
                t = b.toString();
            }
            if (dir.startsWith("values")) {
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:").replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                t = t.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            } else {
                t = t.replaceAll("\"@id/", "\"@+id/");
            }
            t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }
}
