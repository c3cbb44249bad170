// Build step, run by the pom with the JDK's single-file launcher: unpacks the AARs that Maven copied
// to target/aars, puts their classes into target/classes, rewrites what Debian's aapt v1 cannot read
// in their res/, and runs aapt to make the R classes and the resources apk that Robolectric loads.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    /**
     * Passed to aapt with -I as the platform package that app and library resources link against.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Kept out of --extra-packages, since aapt already writes an R class for the package of the -M
     * manifest.
     */
    static final String APP_PACKAGE = "com.obvirex.tapgaplay";

    /**
     * args[0] is the project base directory. The AAR loop runs on every call, so ids and packages
     * are always known; aapt runs only when its outputs are older than the inputs.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted for a fixed -S order. When two AARs unpacked in one run contain the same
            // class, the copy from the later file name stays, since unzip replaces existing files.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> resDirs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        TreeSet<String> ids = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            // The marker is written last, so an AAR whose unpacking fails part way is redone on
            // the next run; deleting the marker forces the same.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                // Resources are rewritten in place once, right after unzipping, so aapt reads only
                // rewritten files.
                if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) unzip(jar, classes);
                // Removed after each AAR, so no module descriptor from its jars stays in
                // target/classes.
                Files.deleteIfExists(classes.resolve("module-info.class"));
                Files.writeString(dir.resolve(".done"), "");
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res.toString());
            Path rTxt = dir.resolve("R.txt");
            // An AAR with a missing or empty R.txt adds no ids and no package. A line of int, id,
            // toolbar and a value adds toolbar; int[] lines fail the first-word check.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                for (String line : Files.readAllLines(rTxt)) {
                    String[] parts = line.split(" ");
                    if (parts.length >= 3 && parts[0].equals("int") && parts[1].equals("id")) ids.add(parts[2]);
                }
                // Takes the first package attribute; a missing manifest makes readString throw and
                // stops the build.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // androidx.cardview's R stands in the sources; the app's own R comes from -M.
                if (m.find() && !m.group(1).equals("androidx.cardview") && !m.group(1).equals(APP_PACKAGE)) packages.add(m.group(1));
            }
        }

        Path main = base.resolve("src/main");
        Path apk = target.resolve("resources.ap_");
        Path rOut = target.resolve("generated-sources/r");
        // A path that does not exist counts as 0.
        long newest = Math.max(newest(main.resolve("res")), Math.max(newest(main.resolve("assets")),
                Math.max(newest(main.resolve("AndroidManifest.xml")), newest(target.resolve("aars")))));
        // Skips aapt only when both outputs exist and the apk is strictly newer than every input.
        if (Files.exists(apk) && Files.exists(rOut) && Files.getLastModifiedTime(apk).toMillis() > newest) return;

        // aapt v1 can't resolve forward @id/ references inside library layouts: declare every id.
        Path idsDir = target.resolve("aar-ids");
        Files.createDirectories(idsDir.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The TreeSet gives each id once, sorted, even when several AARs declare it.
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsDir.resolve("values/ids.xml"), sb.append("</resources>\n").toString());

        Files.createDirectories(rOut);
        // -m puts R files in package directories under -J, and --auto-add-overlay lets later -S
        // directories add resources the earlier ones lack. aapt takes the first match among -S
        // directories, so the app's own res wins.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-M", main.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", main.resolve("res").toString()));
        for (String res : resDirs) cmd.addAll(List.of("-S", res));
        cmd.addAll(List.of("-S", idsDir.toString()));
        if (Files.isDirectory(main.resolve("assets"))) cmd.addAll(List.of("-A", main.resolve("assets").toString()));
        // One more R class is written for each library package, joined with colons; with no
        // packages the argument is an empty string.
        cmd.addAll(List.of("-J", rOut.toString(), "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            // Removed so a stale apk cannot pass the up-to-date check on the next run.
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Greatest lastModified in milliseconds over the whole tree, directories included.
     */
    static long newest(Path path) throws IOException {
        if (!Files.exists(path)) return 0;
        try (Stream<Path> s = Files.walk(path)) {
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // An entry whose normalized path lands outside into, such as ../x, is skipped.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // A zip need not list directories as entries, so each file's parent is made
                    // here.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites AAPT2-era constructs of a library's res/ into forms that aapt v1 reads. */
    static void fixResources(Path res) throws IOException {
        // Sorted so that when two files define the same macro, the later one in path order wins.
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).sorted(Comparator.naturalOrder()).collect(Collectors.toList());
        }
        // Filled in a first pass over all files, so a file can use a macro defined in another.
        Map<String, String> macros = new LinkedHashMap<>();
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path xml : xmls) {
            Matcher m = macro.matcher(Files.readString(xml, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml, StandardCharsets.UTF_8);
            String fixed = text;
            if (xml.getParent().getFileName().toString().startsWith("values")) {
                // These rewrites apply only in values directories. For example, <id name="a"/>
                // becomes <item type="id" name="a"/>, and <dimen name="w">50%</dimen> becomes a
                // fraction item.
                fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                fixed = macro.matcher(fixed).replaceAll("");
            }
            for (Map.Entry<String, String> e : macros.entrySet()) {
                // A reference is replaced only before < or a quote, so @macro/a never matches
                // inside @macro/ab. For example, text="@macro/a", with a defined as @string/t,
                // becomes text="@string/t".
                fixed = fixed.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                        .replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
            }
            // Unchanged files are not written, which keeps their modification times.
            if (!fixed.equals(text)) Files.writeString(xml, fixed, StandardCharsets.UTF_8);
        }
    }
}
