#!/usr/bin/env python3
"""The whole-tree check: compiles every file of src/main/java and stubs/ with the generated R, counts the errors.

Kotlin: kotlinc over the whole tree (Java sources given for their symbols). Java: javac over every .java file,
against the libraries and what the build compiled into target/classes. Prints the count and the errors grouped
by file; target/check.txt keeps the same. Fails (exit 1) when the count is above build/error-count.

    python3 build/check.py            # run it (builds target/libclasses first when missing)
    python3 build/check.py --update   # and write a lower count into build/error-count
    python3 build/check.py --failing  # only list the files that have errors, one a line
    python3 build/check.py --grow     # and put on build/sources.txt every file that compiles
"""
import collections, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
COUNT_FILE = os.path.join(ROOT, "build", "error-count")


def sh(cmd, **kw):
    return subprocess.run(cmd, cwd=ROOT, **kw)


def read_cp(name):
    return [p for p in open(os.path.join(T, name)).read().strip().split(os.pathsep) if p]


def sources(ext, tops=("src/main/java", "stubs")):
    out = []
    for top in tops:
        for dp, _, fs in os.walk(os.path.join(ROOT, top)):
            out += [os.path.relpath(os.path.join(dp, f), ROOT) for f in fs if f.endswith(ext)]
    return sorted(out)


def kotlinc(paths, libs, out_dir):
    return sh(["java", "-Xmx8g", "-cp", open(os.path.join(T, "kotlinc-cp.txt")).read().strip(),
               "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect", "-jvm-target", "17",
               "-Xnullability-annotations=@android.annotation:warn", "-nowarn", "-d", out_dir,
               "-cp", os.pathsep.join(libs)] + paths, capture_output=True, text=True)


def javac(paths, libs, out_dir):
    if not paths:
        return None
    return sh(["javac", "-proc:none", "-nowarn", "-Xmaxerrs", "1000000", "-encoding", "UTF-8", "-d", out_dir,
               "-cp", os.pathsep.join(libs)] + paths, capture_output=True, text=True)


def failing(result, java):
    text = result.stdout + result.stderr if result else ""
    pattern = r"^(\S+?\.java):\d+: error:" if java else r"^(\S+?\.(?:kt|java)):\d+:\d+: error:"
    return set(re.findall(pattern, text, re.M))


def grow_list(start):
    """The largest set of src/main/java files, from start, that compiles on its own; written as build/sources.txt."""
    libs = [os.path.join(T, "libclasses")] + read_cp("jars.txt")
    stubs = sources(".kt", ("stubs",)) + sources(".java", ("stubs",))
    keep = set(start)
    out_dir = os.path.join(T, "grow-out")
    while True:
        shutil.rmtree(out_dir, ignore_errors=True)
        result = kotlinc(sorted(keep) + stubs, libs, out_dir)
        bad = failing(result, False)
        if not bad and result.returncode != 0:
            sys.exit("kotlinc failed on the list with no error in a file:\n" + result.stderr[-5000:])
        if not bad:
            bad = failing(javac(sorted(f for f in keep if f.endswith(".java")), libs + [out_dir],
                                os.path.join(T, "grow-java")), True)
        if not bad:
            break
        keep -= bad
    listed = sorted(os.path.relpath(f, "src/main/java") for f in keep)
    with open(os.path.join(ROOT, "build", "sources.txt"), "w") as f:
        f.write("# The files the build compiles (Ant patterns under src/main/java); python3 build/check.py --grow\n")
        f.write("".join(l + "\n" for l in listed))
    print("build/sources.txt: %d files" % len(listed))


def main():
    if not os.path.exists(os.path.join(T, "libclasses.stamp")) or not os.path.exists(os.path.join(T, "jars.txt")):
        sh(["mvn", "-q", "-B", "initialize"], check=True)
        sh(["python3", "build/prepare.py", "--libs-only"], check=True)
    if not os.path.exists(os.path.join(T, "kotlinc-cp.txt")):
        sh(["mvn", "-q", "-B", "-f", "build/kotlinc.xml", "dependency:build-classpath",
            "-Dmdep.outputFile=" + os.path.join(T, "kotlinc-cp.txt")], check=True)
    libs = [os.path.join(T, "libclasses")] + read_cp("jars.txt")
    roots = [d for d in ("src/main/java", "stubs") if os.path.isdir(os.path.join(ROOT, d))]
    kotlin = kotlinc(roots, libs, os.path.join(T, "check-out"))
    java_files = sources(".java")
    java = javac(java_files, libs + [os.path.join(T, "classes")], os.path.join(T, "check-java"))

    errors = collections.OrderedDict()
    for line in kotlin.stdout.splitlines() + kotlin.stderr.splitlines():
        m = re.match(r"(.+?\.(?:kt|java)):(\d+):(\d+): error: (.*)", line)
        if m:
            errors.setdefault(m.group(1), []).append("%s:%s %s" % m.group(2, 3, 4))
        elif line.startswith(("error:", "exception:")):
            errors.setdefault("(kotlinc)", []).append(line)
    if java is not None:
        for line in java.stdout.splitlines() + java.stderr.splitlines():
            m = re.match(r"(.+?\.java):(\d+): error: (.*)", line)
            if m:
                errors.setdefault(os.path.relpath(m.group(1), ROOT), []).append("%s %s" % m.group(2, 3))
    count = sum(len(v) for v in errors.values())

    if "--grow" in sys.argv:
        bad = set(errors)
        grow_list([f for f in sources(".kt", ("src/main/java",)) + sources(".java", ("src/main/java",))
                   if f not in bad])
    if "--failing" in sys.argv:
        print("\n".join(f for f in errors if not f.startswith("(")))
        return 0
    with open(os.path.join(T, "check.txt"), "w") as f:
        for path, errs in sorted(errors.items()):
            f.write("%s (%d)\n" % (path, len(errs)) + "".join("    %s\n" % e for e in errs))
        f.write("whole-tree errors: %d\n" % count)
    print(open(os.path.join(T, "check.txt")).read(), end="")
    committed = int(open(COUNT_FILE).read().split()[0]) if os.path.exists(COUNT_FILE) else None
    print("whole-tree errors: %d (committed: %s)" % (count, committed))
    if "--update" in sys.argv and (committed is None or count < committed):
        open(COUNT_FILE, "w").write("%d\n" % count)
        print("build/error-count now %d" % count)
        return 0
    if committed is not None and count > committed:
        print("the whole-tree check found more errors than build/error-count allows")
        return 1
    return 0


if __name__ == "__main__":
    sys.exit(main())
