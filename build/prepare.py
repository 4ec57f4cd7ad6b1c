#!/usr/bin/env python3
"""Prepares what the Kotlin and Java compilers and Robolectric need, run by Maven at generate-sources.

1. Unzips each AAR's classes.jar and libs/*.jar into target/libclasses (test-only AARs into target/test-classes):
   Maven puts no AAR on a class path.
2. Copies the AARs' res/ into target/res, mended for Debian's aapt v1 (which predates some of their syntax), and
   the app's src/main/res (navigation graphs compiled as res/xml, which aapt v1 does not know).
3. Runs aapt: R.java for the app, and target/resources.apk for Robolectric. Each library package gets a small R
   whose nested classes extend the app's, so that the libraries' field lookups reach the merged ids.
4. Compiles the R classes into target/libclasses, and copies target/libclasses into target/classes.
5. Copies the sources that build/sources.txt names (Ant patterns, relative to src/main/java) and all of stubs/
   into target/src, the compilers' source root.

`python3 build/prepare.py --libs-only` does steps 1 to 4 (used by build/check.sh).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP_PACKAGE = "com.alladex.app.cyrinex"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Resource directories qualified for API 30 and newer hold attributes that API 29's framework-res lacks.
NEW_API = re.compile(r"-v(3\d|[4-9]\d)(-|$)")


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unzip_classes(jar_data_source, dest):
    with zipfile.ZipFile(jar_data_source) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "META-INF/MANIFEST.MF" or n.endswith("module-info.class") \
                    or n.startswith("META-INF/versions/"):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(n) as src, open(out, "wb") as f:
                shutil.copyfileobj(src, f)


def explode_aar(aar, dest_classes):
    """Unzips one AAR into target/aar/<name> and its classes into dest_classes; returns its folder."""
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(T, "aar", name)
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unzip_classes(jar, dest_classes)
    return folder


def manifest_package(folder):
    m = os.path.join(folder, "AndroidManifest.xml")
    if not os.path.exists(m):
        return None
    found = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read())
    return found.group(1) if found else None


def mend_values(text):
    """Rewrites the values syntax that aapt v1 rejects."""
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", m.group(0))
        return re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    # android:lStar is API 31: core's ColorStateListItem keeps its own lStar, and R aliases the android one.
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    return text, macros


def copy_res(src, dest, macros, navigation_to_xml=False):
    """Copies one res/ tree into dest, mending what aapt v1 rejects; returns the ids it names."""
    ids = set()
    for d in sorted(os.listdir(src)):
        if NEW_API.search(d):
            continue
        out_dir = d
        if d.startswith("navigation"):
            if not navigation_to_xml:
                continue
            out_dir = "xml" + d[len("navigation"):]
        os.makedirs(os.path.join(dest, out_dir), exist_ok=True)
        for f in sorted(os.listdir(os.path.join(src, d))):
            path = os.path.join(src, d, f)
            target = os.path.join(dest, out_dir, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, target)
                continue
            text = open(path, encoding="utf-8").read()
            if d.startswith("values"):
                text, found = mend_values(text)
                macros.update(found)
            text = text.replace("@navigation/", "@xml/")
            ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', text))
            open(target, "w", encoding="utf-8").write(text)
    return ids


def substitute_macros(dest, macros):
    if not macros:
        return
    for dirpath, _, files in os.walk(dest):
        for f in files:
            if f.endswith(".xml"):
                path = os.path.join(dirpath, f)
                text = open(path, encoding="utf-8").read()
                new = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)


def build_libs():
    lib = os.path.join(T, "libclasses")
    stamp = os.path.join(T, "libclasses.stamp")
    res_src = os.path.join(ROOT, "src", "main", "res")
    assets_src = os.path.join(ROOT, "src", "main", "assets")
    inputs = [os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), os.path.join(T, "aars.txt"),
              os.path.join(T, "aars-test.txt"), __file__]
    newest = max([os.path.getmtime(p) for p in inputs if os.path.exists(p)] +
                 [os.path.getmtime(os.path.join(dp, f)) for dp, _, fs in os.walk(res_src) for f in fs] +
                 [os.path.getmtime(dp) for dp, _, _ in os.walk(res_src)] +
                 [os.path.getmtime(os.path.join(dp, f)) for dp, _, fs in os.walk(assets_src) for f in fs])
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest and os.path.isdir(lib):
        copy_tree(lib, os.path.join(T, "classes"))
        return
    for d in ("libclasses", "res", "gen-r"):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    os.makedirs(lib)
    aars = read_list("aars.txt")
    test_aars = [a for a in read_list("aars-test.txt") if a not in set(aars)]
    test_classes = os.path.join(T, "test-classes")
    os.makedirs(test_classes, exist_ok=True)
    folders = [explode_aar(a, lib) for a in aars]
    for a in test_aars:
        explode_aar(a, test_classes)

    # Resources: the app's first (first -S wins), then each library's.
    res_root = os.path.join(T, "res")
    macros, ids, res_dirs, packages = {}, set(), [], set()
    app_res = os.path.join(res_root, "app")
    os.makedirs(app_res)
    if os.path.isdir(res_src):
        ids |= copy_res(res_src, app_res, macros, navigation_to_xml=True)
    res_dirs.append(app_res)
    for folder in folders:
        pkg = manifest_package(folder)
        if pkg and pkg != APP_PACKAGE:
            packages.add(pkg)
        if os.path.isdir(os.path.join(folder, "res")) and os.listdir(os.path.join(folder, "res")):
            dest = os.path.join(res_root, os.path.basename(folder))
            ids |= copy_res(os.path.join(folder, "res"), dest, macros)
            res_dirs.append(dest)
    substitute_macros(res_root, macros)
    # Every id named anywhere, declared once, so that "@id/x" before "@+id/x" resolves.
    ids_dir = os.path.join(res_root, "ids", "values")
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
                + "</resources>\n")
    res_dirs.insert(1, os.path.join(res_root, "ids"))

    gen = os.path.join(T, "gen-r")
    os.makedirs(gen)
    assets = os.path.join(ROOT, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
           os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK, "-J", gen,
           "-F", os.path.join(T, "resources.apk")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for d in res_dirs:
        cmd += ["-S", d]
    with open(os.path.join(T, "aapt.log"), "w") as log:
        log.write(" ".join(cmd) + "\n")
        log.flush()
        rc = subprocess.call(cmd, stdout=log, stderr=subprocess.STDOUT)
    if rc != 0:
        sys.stderr.write(open(os.path.join(T, "aapt.log")).read()[-20000:])
        sys.exit("aapt failed; its command and log are in target/aapt.log")

    r_path = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    r_text = open(r_path, encoding="utf-8").read()
    # Nested classes not final, so that the libraries' R classes can extend them.
    r_text = r_text.replace("public static final class", "public static class")
    r_text = re.sub(r"(public static final int ColorStateListItem_lStar = \d+;)",
                    r"\1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;",
                    r_text)
    # The navigation graphs were compiled as xml: R.navigation names the same ids.
    graphs = []
    nav_dir = os.path.join(res_src, "navigation")
    if os.path.isdir(nav_dir):
        graphs = sorted(f[:-4] for f in os.listdir(nav_dir) if f.endswith(".xml"))
    r_text = r_text.rstrip()[:-1] + "    public static class navigation {\n" + "".join(
        "        public static final int %s = xml.%s;\n" % (g, g) for g in graphs) + "    }\n}\n"
    open(r_path, "w", encoding="utf-8").write(r_text)
    nested = re.findall(r"public static class (\w+) \{", r_text)
    for pkg in sorted(packages):
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg + "".join(
                "    public static class %s extends %s.R.%s {}\n" % (n, APP_PACKAGE, n) for n in nested) + "}\n")
    sources = [os.path.join(dp, f) for dp, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    subprocess.check_call(["javac", "-nowarn", "-d", lib, "--release", "17"] + sources)
    copy_tree(lib, os.path.join(T, "classes"))
    open(stamp, "w").close()


def copy_tree(src, dest):
    shutil.copytree(src, dest, dirs_exist_ok=True)


def ant_regex(pattern):
    """An Ant pattern (**, *, ?) as a regular expression over '/'-separated paths."""
    pattern = pattern.strip()
    if pattern.endswith("/"):
        pattern += "**"
    out, i = "", 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            out += "(?:.*/)?"
            i += 3
        elif pattern.startswith("**", i):
            out += ".*"
            i += 2
        elif pattern[i] == "*":
            out += "[^/]*"
            i += 1
        elif pattern[i] == "?":
            out += "[^/]"
            i += 1
        else:
            out += re.escape(pattern[i])
            i += 1
    return re.compile(out + "$")


def copy_sources():
    src_root = os.path.join(ROOT, "src", "main", "java")
    patterns = [ant_regex(l) for l in open(os.path.join(ROOT, "build", "sources.txt"))
                if l.strip() and not l.startswith("#")]
    dest = os.path.join(T, "src")
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    count = 0
    for dp, _, fs in os.walk(src_root):
        for f in fs:
            rel = os.path.relpath(os.path.join(dp, f), src_root).replace(os.sep, "/")
            if any(p.match(rel) for p in patterns):
                os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
                shutil.copy2(os.path.join(src_root, rel), os.path.join(dest, rel))
                count += 1
    stubs = os.path.join(ROOT, "stubs")
    if os.path.isdir(stubs):
        for dp, _, fs in os.walk(stubs):
            # stubs/server is the stand-in for the site's server: the tests compile it, the app does not.
            if os.path.relpath(dp, stubs).replace(os.sep, "/").split("/")[0] == "server":
                continue
            for f in fs:
                if f.endswith((".kt", ".java")):
                    rel = os.path.relpath(os.path.join(dp, f), stubs)
                    os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
                    shutil.copy2(os.path.join(dp, f), os.path.join(dest, rel))
    print("prepare: %d listed sources" % count)


def make_certificate():
    """The stand-in server's key and certificate for site.example.com (target/standin/server.p12), and a
    trust store holding the certificate (trust.p12) that the tests' JVM trusts instead of the JDK's."""
    out = os.path.join(T, "standin")
    if os.path.exists(os.path.join(out, "trust.p12")):
        return
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    store = ["-storetype", "PKCS12", "-storepass", "standin"]
    server, cert, trust = (os.path.join(out, n) for n in ("server.p12", "server.cer", "trust.p12"))
    subprocess.run(["keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=site.example.com", "-ext", "SAN=dns:site.example.com",
                    "-keystore", server] + store, check=True)
    subprocess.run(["keytool", "-exportcert", "-alias", "standin", "-keystore", server, "-file", cert] + store,
                   check=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                    "-keystore", trust] + store, check=True)


if __name__ == "__main__":
    make_certificate()
    build_libs()
    if "--libs-only" not in sys.argv:
        copy_sources()
