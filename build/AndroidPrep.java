/*
 * Prepares an Android app for a JDK-only build and Robolectric tests, and main runs the steps in a
 * fixed order. First it reads the two AAR lists. Each AAR is unpacked once, and the loop over main
 * AARs collects three shared things: the fixed res folders, the library package names and the text
 * of the application components. Those components are merged into the app manifest through
 * mergeServices. One aapt run then builds resources.ap_ and the R classes from that manifest and
 * all res folders. The test config points at those aapt outputs, so it is written after them. The
 * native library is built last.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (JDK only): Maven puts no AAR on a class path and
 * this machine has no Android build tools but Debian's aapt. It
 * - unzips every AAR that target/aars.txt (main) and target/test-aars.txt (test) list, and its
 *   classes.jar and libs/*.jar into target/classes or target/test-classes;
 * - rewrites the few resource forms API-29 aapt cannot read;
 * - merges the libraries' application components into the app manifest (aapt merges none);
 * - runs aapt for resources.ap_ and R.java of the app and of every AAR package with resources;
 * - writes Robolectric's test_config.properties;
 * - compiles the native stand-in stubs/mycmp into target/native.
 * Arguments: the target folder, the JDK home.
 */
public class AndroidPrep {
    static final String PKG = "com.melvivan.oldjpop2";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        String javaHome = args[1];
        Path base = target.getParent();
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        Set<String> mainAars = readList(target.resolve("aars.txt"));
        Set<String> testAars = readList(target.resolve("test-aars.txt"));
        // An AAR on both lists is treated only as a main one, so its classes go only into
        // target/classes.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        StringBuilder components = new StringBuilder();
        for (String aar : mainAars) {
            Path dir = unpack(target, aar, classes);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // An AAR without a manifest gives empty text, so it adds no package, no resources and
            // no components.
            String text = Files.exists(manifest) ? read(manifest) : "";
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
            String pkg = m.find() ? m.group(1) : null;
            Path res = dir.resolve("res");
            // Resources are taken only when the manifest names a package and res holds at least
            // one regular file, since a res tree of empty folders adds nothing. A package shared
            // by two AARs is listed once.
            if (pkg != null && Files.isDirectory(res) && hasFiles(res)) {
                fixResources(res);
                resDirs.add(res);
                if (!packages.contains(pkg)) packages.add(pkg);
            }
            // A self-closing application tag leaves group 2 null and adds nothing. Otherwise group
            // 2 is the body up to the first closing tag.
            Matcher app = Pattern.compile("<application[^>]*?(/>|>(.*?)</application>)", Pattern.DOTALL).matcher(text);
            if (app.find() && app.group(2) != null) {
                // No manifest merger runs here, so the applicationId placeholder is set to PKG and
                // tools: attributes are dropped before the text is pasted into the app manifest.
                components.append(app.group(2).replace("${applicationId}", PKG)
                        .replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")).append('\n');
            }
        }
        // Test-only AARs give only classes: their resources and manifests are not read.
        for (String aar : testAars) unpack(target, aar, testClasses);

        // Merged manifest: the app's, with the libraries' application components.
        Path out = target.resolve("android");
        Files.createDirectories(out);
        String appManifest = read(base.resolve("src/main/AndroidManifest.xml"));
        // Precondition: the app manifest contains a closing application tag. Otherwise end is -1
        // and substring throws.
        int end = appManifest.lastIndexOf("</application>");
        String merged = appManifest.substring(0, end) + mergeServices(components.toString()) + appManifest.substring(end);
        Path mergedManifest = out.resolve("AndroidManifest.xml");
        Files.write(mergedManifest, merged.getBytes(StandardCharsets.UTF_8));
        Path assets = out.resolve("assets");
        // The assets folder is created even when empty, because aapt's -A and the test config both
        // name it.
        Files.createDirectories(assets);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m with -J writes R.java under package folders in rDir, and -F writes the packaged
        // resources. The app's own res is the first -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", mergedManifest.toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", out.resolve("resources.ap_").toString(), "-A", assets.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // aapt gives precedence to the leftmost -S, so app resources win over library ones.
        // --auto-add-overlay lets the later folders add resources the app lacks.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // PKG is removed so its R class is not generated twice. Each remaining package gets its
        // own R with the same ids, passed colon-separated.
        packages.remove(PKG);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // run throws on a non-zero exit, so a failed aapt stops the build before the config is
        // written.
        run(cmd);

        // Robolectric looks up com/android/tools/test_config.properties on the test class path,
        // which test-classes is part of.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + mergedManifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + PKG + "\n").getBytes(StandardCharsets.UTF_8));

        Path nativeDir = target.resolve("native");
        Files.createDirectories(nativeDir);
        // JNI headers come from the given JDK's include and include/linux folders, and the shared
        // object goes to target/native.
        run(List.of("gcc", "-shared", "-fPIC", "-O2", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                base.resolve("stubs/mycmp/mycmp.c").toString(), "-o", nativeDir.resolve("libmycmp.so").toString()));
    }

    /** Services declared by several libraries (Firebase's ComponentDiscoveryService) become one, with all their children. */
    static String mergeServices(String components) {
        // Self-closing services become open/close pairs so the one pattern below matches both
        // forms.
        components = components.replaceAll("<service\\b([^>]*?)\\s*/>", "<service$1></service>");
        // The groups are: 1 = attributes before android:name, 2 = the name, 3 = the remaining
        // attributes, 4 = the children.
        Matcher m = Pattern.compile("<service\\b([^>]*?)android:name=\"([^\"]+)\"([^>]*?)>(.*?)</service>", Pattern.DOTALL).matcher(components);
        Map<String, String[]> services = new LinkedHashMap<>();
        StringBuffer rest = new StringBuffer();
        while (m.find()) {
            // The first service of a name keeps its attributes. Later ones with that name add only
            // their children. For example, two declarations each holding one meta-data become one
            // service with both meta-data.
            String[] seen = services.get(m.group(2));
            if (seen == null) services.put(m.group(2), new String[]{m.group(1) + "android:name=\"" + m.group(2) + "\"" + m.group(3), m.group(4)});
            else seen[1] += m.group(4);
            // Each matched service is cut from the text, while activities, receivers and other
            // parts stay in rest in their order.
            m.appendReplacement(rest, "");
        }
        m.appendTail(rest);
        // The merged services are appended after everything else, in first-seen order, which the
        // LinkedHashMap keeps.
        for (String[] svc : services.values()) rest.append("<service").append(svc[0]).append(">").append(svc[1]).append("</service>\n");
        return rest.toString();
    }

    /**
     * Takes every absolute path ending in .aar from the file, whatever text surrounds it. A
     * missing file gives an empty set, and duplicates are dropped with order kept.
     */
    static Set<String> readList(Path file) throws IOException {
        Set<String> aars = new LinkedHashSet<>();
        if (!Files.exists(file)) return aars;
        Matcher m = Pattern.compile("(/\\S+\\.aar)").matcher(read(file));
        while (m.find()) aars.add(m.group(1));
        return aars;
    }

    static Path unpack(Path target, String aar, Path classesDir) throws IOException {
        // The folder name is the AAR's file name without .aar.
        String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
        Path dir = target.resolve("aar").resolve(name);
        Path done = dir.resolve(".unpacked");
        // The marker is written only after everything is extracted, so an interrupted unpack is
        // redone. When the marker exists, class extraction is skipped too.
        if (Files.exists(done)) return dir;
        unzip(new FileInputStream(aar), dir, null);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                for (Path p : ds) jars.add(p);
            }
        }
        // META-INF and module-info.class are skipped so the many jars' manifests and module
        // descriptors do not pile into one class folder. For jars extracted later, same-named
        // classes replace earlier ones.
        for (Path jar : jars) unzip(new FileInputStream(jar.toFile()), classesDir, "META-INF/");
        Files.createFile(done);
        return dir;
    }

    static void unzip(InputStream in, Path dest, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String n = e.getName();
                // With a null skipPrefix, as for the AAR itself, every entry is kept.
                if (skipPrefix != null && (n.startsWith(skipPrefix) || n.equals("module-info.class"))) continue;
                Path p = dest.resolve(n).normalize();
                // An entry whose normalized path leaves dest, such as one starting with "../", is
                // skipped.
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what API-29 aapt rejects: newer folders, {@code <id name>}, format on android: attrs, forward ids. */
    static void fixResources(Path res) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
            for (Path d : ds) {
                // Takes the first -vNN in the folder name. For example, values-v31 gives 31 > 29
                // and is deleted with its contents, while drawable-v21 is kept.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) { deleteTree(d); continue; }
                if (!Files.isDirectory(d)) continue;
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = read(f), t = s;
                        // Both <id name> forms become <item type="id" name>.
                        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                        // format is removed from attrs in the android: namespace, with name before
                        // or after format. Attrs in other namespaces keep theirs.
                        t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                        t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                        // In layout folders every "@id/ reference becomes "@+id/, so an id used
                        // before it is declared is still created.
                        if (d.getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
                        // Only files that changed are rewritten.
                        if (!t.equals(s)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        // Children are deleted before their folder, since Files.delete fails on a non-empty
        // folder.
        if (Files.isDirectory(p)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(p)) { for (Path c : ds) deleteTree(c); }
        Files.delete(p);
    }

    static boolean hasFiles(Path dir) throws IOException {
        // Walks the whole tree, so a file in any subfolder counts.
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to the build log. The error names only the first two
        // words, such as "aapt package".
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
