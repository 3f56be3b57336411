/*
 * Scans target/aar in sorted order, unzipping each archive next to itself and its classes.jar into
 * a class tree, while it builds one aapt command line and a colon-joined package list. Libraries
 * with resources add their res directory to the command and their manifest package to the list.
 * Then the command gets assets, the framework APK and the output paths, and the process exits with
 * aapt's exit code.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin after dependency:copy-dependencies has left the AARs in
 * target/aar: unpacks each AAR, puts its classes.jar into target/classes (androidx.test ones into
 * target/test-classes), and compiles the app's resources with theirs through Debian's aapt into
 * target/resources.ap_, with R for the manifest package, com.talmelin.pazl_pixel_v1 and each
 * library that has resources.
 */
public class Resources {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target");
        // The app's own -S comes before any library's, so src/main/res is scanned first and wins
        // on clashes; --auto-add-overlay lets later directories add new resources, and -m puts R
        // under package directories of -J.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        StringBuilder packages = new StringBuilder("com.talmelin.pazl_pixel_v1");
        Pattern packageName = Pattern.compile("package=\"([^\"]+)\"");

        // Sorting keeps the -S order, and which archive's class file overwrites another's, the
        // same on every run.
        Path[] aars = Files.list(target.resolve("aar")).filter(p -> p.toString().endsWith(".aar"))
                .sorted().toArray(Path[]::new);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(Files.newInputStream(aar), dir);
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) {
                unzip(Files.newInputStream(jar), target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes"));
            }
            Path rTxt = dir.resolve("R.txt");
            // An empty R.txt marks a library without resources, which is left out; a kept library
            // must have an AndroidManifest.xml, or the read throws.
            if (Files.isDirectory(dir.resolve("res")) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                aapt.addAll(Arrays.asList("-S", dir.resolve("res").toString()));
                Matcher m = packageName.matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                if (m.find()) packages.append(':').append(m.group(1));
            }
        }
        Path r = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(r);
        aapt.addAll(Arrays.asList("-A", "src/main/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", r.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", packages.toString()));
        // A non-zero aapt status becomes the build step's status, so a failed aapt fails the
        // build.
        System.exit(new ProcessBuilder(aapt).inheritIO().start().waitFor());
    }

    /**
     * Creates the parent directories for each file, so directory entries can be skipped;
     * REPLACE_EXISTING lets a re-run overwrite earlier output.
     */
    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName());
                if (e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
