/*
 * Builds an Android test setup from the project directory passed as the first argument. Each AAR
 * under target/aars has its jars unpacked into classes or test-classes and its res tree copied out
 * and patched, and the manifest package is collected from AARs that carry R.txt. Those res
 * directories and packages feed one aapt run, which writes R sources and resources.ap_. The
 * properties file is written last because it names the apk that aapt produces.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
 * jetifies the ones built against android.support, makes R with Debian's aapt from the app's and the AARs' res, and
 * writes the config that tells Robolectric where the manifest and the compiled resources are.
 */
public class PrepareAndroid {

    static final String APP_PACKAGE = "com.jalvolia.zhengju.cloud";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(target.resolve("tmp"));
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the processing order, so the -S list and the extra-packages list come
            // out the same on every run.
            aars = s.sorted().toList();
        }
        for (Path aar : aars) {
            // For example, "lib-1.0.aar" becomes "lib-1.0"; this name picks the res output
            // directory and is tested for prefixes below.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (name.startsWith("io.github.scwang90.")) {
                // From here on the loop reads the jetified copy under target/jetified instead of
                // the downloaded file.
                aar = jetify(aar, target.resolve("jetified").resolve(aar.getFileName()));
            }
            // Robolectric's own test AARs (androidx.test) go on the test classpath only.
            Path classes = target.resolve(name.startsWith("androidx.test.") ? "test-classes" : "classes");
            Path res = aarRes.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) {
                        continue;
                    }
                    // The main classes.jar and any bundled libs jars are merged into one
                    // directory, and a later entry replaces an earlier one at the same path.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                        // Files under values directories get the id and attr rewrites, and other
                        // res files get the @id rewrite.
                        fixForAapt(out, n.startsWith("res/values"));
                    } else if (n.equals("R.txt") && !name.startsWith("androidx.test.")) {
                        // The manifest's package attribute is the package of that AAR's R class.
                        // Only the first match is taken, and a package already listed is skipped
                        // so aapt gets it once.
                        String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                                StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find() && !packages.contains(m.group(1))) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
            // Only AARs that actually held res entries add an -S directory.
            if (Files.isDirectory(res.resolve("res"))) {
                resDirs.add(res.resolve("res").toString());
            }
        }

        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        // -m with -J makes aapt write R.java. The app's own res is listed first, so it takes
        // priority over AAR res, and --auto-add-overlay accepts resources that exist only in the
        // AAR directories.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        // --extra-packages makes aapt emit a copy of R for each colon-separated AAR package, next
        // to the one in the app package.
        cmd.addAll(List.of("--custom-package", APP_PACKAGE, "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The config below is written only after aapt succeeds, so it never names an apk that
        // failed to build.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric looks up this properties path on the test classpath.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Rewrites android.support references to androidx in a library built before AndroidX. */
    static Path jetify(Path from, Path to) {
        // The processor uses the default jetifier mapping config and writes the rewritten library
        // to the mapped target path, which is returned for the caller.
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, null, null);
        processor.transform2(Collections.singleton(new FileMapping(from.toFile(), to.toFile())), true, false);
        return to;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        // Files.copy reads the stream only to the end of the current entry, so each pass copies
        // exactly one entry.
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF entries are dropped so the manifests and signatures of merged jars don't
            // overwrite one another.
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the three constructs of these AARs' res that aapt v1 rejects. */
    static void fixForAapt(Path file, boolean values) throws IOException {
        // Non-XML resources such as images stay as copied.
        if (!file.toString().endsWith(".xml")) {
            return;
        }
        String xml = Files.readString(file, StandardCharsets.UTF_8);
        // For example, <id name="x"/> becomes <item type="id" name="x"/>, and <attr format="color"
        // name="android:textColor" loses its format. In other files "@id/x" becomes "@+id/x".
        String fixed = values
                ? xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                : xml.replace("\"@id/", "\"@+id/");
        // A file is rewritten only when a replacement matched.
        if (!fixed.equals(xml)) {
            Files.writeString(file, fixed, StandardCharsets.UTF_8);
        }
    }
}
