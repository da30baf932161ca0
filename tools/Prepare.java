/*
 * Prepares the module for a JVM build by running its steps in a fixed order. It stages the
 * sources, then unpacks the main AARs and after them the test AARs, gathering manifest packages
 * and res folders along the way. One aapt run then uses those lists, non-ASCII assets are patched
 * into its APK, and last comes the properties file that points at that APK. unpack leaves a stamp
 * per AAR, so later runs skip extraction but still gather the same packages and res folders, which
 * keeps the aapt command the same.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java tools/Prepare.java BASEDIR EXCLUDED...):
 * stages the sources that are in the build, unpacks the AARs that maven-dependency-plugin copied
 * (classes into target/classes or target/test-classes, res for aapt), links the resources with
 * Debian's aapt into R classes and a resource APK, and writes Robolectric's test_config.properties.
 */
public class Prepare {
    /**
     * Passed to aapt with -I, so that android: attributes and resources resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Set<String> excluded = new HashSet<>();
        // Each later argument may hold several whitespace-separated paths, relative to
        // src/main/java or stubs; for example "a/B.java  c/D.kt" excludes two files, and a blank
        // argument adds nothing.
        for (int i = 1; i < args.length; i++)
            for (String s : args[i].trim().split("\\s+")) if (!s.isEmpty()) excluded.add(s);

        stage(base, target.resolve("staged-src"), excluded);

        Path res = target.resolve("aar-res");
        Set<String> mainAars = names(target.resolve("aar/main"));
        // The module's own package comes first; each main AAR adds the package from its manifest,
        // and aapt writes an R class for every entry of this list.
        List<String> packages = new ArrayList<>(List.of("com.yj.common_library"));
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : list(target.resolve("aar/main")))
            unpack(aar, target.resolve("classes"), res, packages, resDirs);
        // A test AAR with the same file name as a main one is skipped, because its classes are
        // already in target/classes; test AARs add no resources or packages, hence the nulls.
        for (Path aar : list(target.resolve("aar/test")))
            if (!mainAars.contains(aar.getFileName().toString()))
                unpack(aar, target.resolve("test-classes"), null, null, null);

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        // The AAR res folders follow the module's own, in the sorted order that list() gives.
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        // aapt v1 refuses non-ASCII asset names (font/黑体.ttf): it gets a copy of the others, and
        // those are added to the APK after it.
        Path assets = base.resolve("src/main/assets"), staged = target.resolve("assets");
        List<Path> wide = new ArrayList<>();
        if (Files.isDirectory(assets)) {
            // Clears the previous copy so that deleted assets do not linger; the reverse order
            // removes files before their folders.
            if (Files.exists(staged)) try (Stream<Path> s = Files.walk(staged)) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            try (Stream<Path> s = Files.walk(assets)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String rel = assets.relativize(f).toString();
                    // A relative path holding any non-ASCII character is held back for the APK
                    // patch below instead of being copied.
                    if (!rel.matches("\\p{ASCII}*")) { wide.add(f); continue; }
                    Files.createDirectories(staged.resolve(rel).getParent());
                    Files.copy(f, staged.resolve(rel));
                }
            }
            cmd.add("-A"); cmd.add(staged.toString());
        }
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The APK is opened as a zip file system, and each held-back file goes under assets/ with
        // its relative path.
        if (!wide.isEmpty()) try (FileSystem zip = FileSystems.newFileSystem(apk)) {
            for (Path f : wide) {
                Path to = zip.getPath("assets", assets.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to);
            }
        }

        // Placed under target/classes so Robolectric finds it on the classpath; the paths in it
        // are absolute because base was made absolute.
        Path config = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.yj.led\n");
    }

    /** Links every source file of src/main/java and stubs/ into dir, less the excluded ones. */
    static void stage(Path base, Path dir, Set<String> excluded) throws IOException {
        // Deleting with File.delete removes the symbolic links themselves, not the sources they
        // point to.
        if (Files.exists(dir)) try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        for (String root : List.of("src/main/java", "stubs")) {
            Path src = base.resolve(root);
            if (!Files.isDirectory(src)) continue;
            try (Stream<Path> s = Files.walk(src)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String rel = src.relativize(f).toString();
                    // A relative path present under both roots would make createSymbolicLink throw
                    // FileAlreadyExistsException.
                    if (!(rel.endsWith(".java") || rel.endsWith(".kt")) || excluded.contains(rel)) continue;
                    Path to = dir.resolve(rel);
                    Files.createDirectories(to.getParent());
                    Files.createSymbolicLink(to, f);
                }
            }
        }
    }

    /**
     * A missing folder yields an empty list; sorting keeps the AAR order, and so the -S order, the
     * same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static Set<String> names(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    /** Unzips an AAR's classes (and its libs/*.jar) into classes; its res, fixed for aapt v1, into resRoot. */
    static void unpack(Path aar, Path classes, Path resRoot, List<String> packages, List<Path> resDirs) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // The stamp lives in the classes folder, so wiping that folder forces a full
        // re-extraction.
        Path stamp = classes.resolve(".aar-" + name);
        boolean fresh = !Files.exists(stamp);
        Path resDir = resRoot == null ? null : resRoot.resolve(name);
        // A fresh unpack first empties the res folder, so files left from an older AAR of the same
        // name do not mix in.
        if (resDir != null && fresh && Files.exists(resDir)) try (Stream<Path> s = Files.walk(resDir)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("AndroidManifest.xml") && packages != null) {
                    // The first package="..." found in the manifest is taken; a manifest without
                    // one adds nothing.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) packages.add(m.group(1));
                } else if (fresh && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
                    unzip(zip.getInputStream(e), classes);
                } else if (n.startsWith("res/") && resDir != null) {
                    hasRes = true;
                    // On a stamped run the res entries still set hasRes, so the folder is still
                    // passed to aapt.
                    if (!fresh) continue;
                    Path to = resDir.resolve(n);
                    Files.createDirectories(to.getParent());
                    byte[] b = zip.getInputStream(e).readAllBytes();
                    // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                    if (n.startsWith("res/values") && n.endsWith(".xml")) b = fixValues(new String(b, "UTF-8")).getBytes("UTF-8");
                    Files.write(to, b);
                }
            }
        }
        // resDir is never null here, since res entries count only when resDir is set.
        if (hasRes) resDirs.add(resDir.resolve("res"));
        Files.createDirectories(classes);
        // The stamp is written only after everything is extracted, so an unpack that stops partway
        // is redone on the next run.
        if (fresh) Files.writeString(stamp, "");
    }

    /** aapt v1 wants <item type="id"> and no format on redeclared android: attributes. */
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // For example, <attr format="color" name="android:textColor"/> loses its format; this
        // matches only when format comes before name.
        return xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Each jar's manifest is skipped; any other entry overwrites an existing file, so
                // a later jar wins on a shared path.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path to = dir.resolve(e.getName());
                Files.createDirectories(to.getParent());
                Files.copy(z, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
