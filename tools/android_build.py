#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): turns the app's AAR dependencies into classes and
resources on the JVM class path, and makes R and the resource apk with Debian's aapt.

Usage: android_build.py <project dir> <build dir> [app packages that also get an R, colon-separated]

1. Each AAR under <build>/aars/main gives its classes (classes.jar, libs/*.jar) to <build>/classes
   and its res/ (mended for aapt v1) to <build>/aar-res; those under aars/test go to test-classes.
2. A small package "android" holds the framework attributes that API 29's framework-res.apk lacks
   and newer AndroidX resources use, with their real ids from the android-all jar.
3. aapt makes R.java for the app and each library package, and <build>/resources.ap_.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

PROJECT, BUILD = sys.argv[1], sys.argv[2]
APP_PACKAGES = sys.argv[3] if len(sys.argv) > 3 else ""
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_ALL = glob.glob(os.path.expanduser(
    "~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar"))


def stamp_ok(name, key):
    path = os.path.join(BUILD, name)
    return os.path.exists(path) and open(path).read() == key


def write_stamp(name, key):
    with open(os.path.join(BUILD, name), "w") as f:
        f.write(key)


def fix_values(text):
    """aapt v1 reads neither <id name=x/> in values, <macro>, repeated attrs in one styleable,
    nor references to @id/ names before they are defined."""
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    macros = dict(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)

    text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)

    def dedupe(m):
        seen, out = set(), []
        for line in re.split(r"(?=<attr )", m.group(0)):
            line = re.sub(r"^<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", r'<attr name="\1"', line)
            n = re.match(r"<attr [^>]*?name=\"([^\"]+)\"", line)
            if n and n.group(1) in seen:
                line = re.sub(r"^<attr [^>]*/>", "", line, count=1)
            elif n:
                seen.add(n.group(1))
            out.append(line)
        return "".join(out)

    text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)
    return text, macros


def unpack_aars():
    aars = sorted(glob.glob(os.path.join(BUILD, "aars", "*", "*.aar")))
    key = hashlib.sha1("\n".join(a + str(os.path.getmtime(a)) for a in aars).encode()).hexdigest()
    if stamp_ok("aars.stamp", key) and os.path.isdir(os.path.join(BUILD, "classes")):
        return
    res_root = os.path.join(BUILD, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    packages = []
    for aar in aars:
        test = os.sep + "test" + os.sep in aar
        out = os.path.join(BUILD, "test-classes" if test else "classes")
        os.makedirs(out, exist_ok=True)
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar = os.path.join(BUILD, "tmp.jar")
                    with open(jar, "wb") as f:
                        f.write(z.read(entry))
                    with zipfile.ZipFile(jar) as j:
                        for member in j.namelist():
                            if not member.startswith("META-INF/") or member.startswith("META-INF/services") \
                                    or member.endswith(".kotlin_module"):
                                j.extract(member, out)
                    os.remove(jar)
            if test:
                continue
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
            has_r = "R.txt" in z.namelist() and z.read("R.txt").strip()
            res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if has_r:
                packages.append(package)
            if not res:
                continue
            dest = os.path.join(res_root, name)
            for entry in res:
                z.extract(entry, dest)
    write_stamp("aar-packages.txt", ":".join(sorted(set(packages))))
    # mend the values files for aapt v1
    macros = {}
    for path in glob.glob(os.path.join(res_root, "*", "res", "values*", "*.xml")):
        text, found = fix_values(open(path, encoding="utf-8").read())
        macros.update(found)
        open(path, "w", encoding="utf-8").write(text)
    for path in glob.glob(os.path.join(res_root, "*", "res", "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text
        for name, value in macros.items():
            new = new.replace("@macro/" + name, value)
        new = re.sub(r"\"@id/", "\"@+id/", new) if "/values" not in path else new
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    write_stamp("aars.stamp", key)


def framework_resources():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x01[0-9a-f]{6} android:(\w+/[\w.]+)", out))


SUPPLEMENT_VALUES = {"color": '<color name="%s">#ff808080</color>', "dimen": '<dimen name="%s">0dp</dimen>',
                     "string": '<string name="%s"></string>', "integer": '<integer name="%s">0</integer>',
                     "bool": '<bool name="%s">false</bool>', "drawable": '<drawable name="%s">#00000000</drawable>',
                     "style": '<style name="%s"/>',
                     "attr": '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>'}


def supplement():
    """The package 'android' with the framework resources API 29 lacks, at their real ids."""
    apk = os.path.join(BUILD, "android-supplement.apk")
    used = set()
    for path in glob.glob(os.path.join(BUILD, "aar-res", "*", "res", "*", "*.xml")) + \
            glob.glob(os.path.join(PROJECT, "src", "main", "res", "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        used.update("attr/" + a for a in re.findall(r"android:(\w+)=", text))
        used.update("attr/" + a for a in re.findall(r"<item name=\"android:(\w+)\"", text))
        used.update("attr/" + a for a in re.findall(r"<attr name=\"android:(\w+)\"", text))
        used.update(t + "/" + n for t, n in re.findall(r"[@?]android:(\w+)/([\w.]+)", text))
    key = hashlib.sha1("\n".join(sorted(used)).encode()).hexdigest()
    if os.path.exists(apk) and stamp_ok("supplement.stamp", key):
        return apk
    have = framework_resources()
    entries, constants = [], {}
    for ref in sorted(used):
        rtype, name = ref.split("/")
        if rtype not in SUPPLEMENT_VALUES or ref in have:
            continue
        if rtype not in constants:
            constants[rtype] = subprocess.run(["javap", "-constants", "-cp", ANDROID_ALL[0], "android.R$" + rtype],
                                              capture_output=True, text=True).stdout
        cp = constants[rtype]
        found = re.search(r"public static final int %s = (-?\d+);" % re.escape(name.replace(".", "_")), cp)
        if found:
            entries.append((rtype, name, int(found.group(1)) & 0xffffffff))
    work = os.path.join(BUILD, "android-supplement")
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(os.path.join(work, "res", "values"))
    with open(os.path.join(work, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(work, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n")
        for rtype, name, rid in entries:
            f.write("  " + SUPPLEMENT_VALUES[rtype] % name + "\n")
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, rid))
        f.write("</resources>\n")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(work, "AndroidManifest.xml"),
                    "-S", os.path.join(work, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    write_stamp("supplement.stamp", key)
    return apk


def compile_res(res_dir, flat):
    """aapt2 compile of one res folder into a zip of flat files, redone when the folder changes."""
    files = sorted(glob.glob(os.path.join(res_dir, "**", "*"), recursive=True))
    key = hashlib.sha1("\n".join(p + str(os.path.getmtime(p)) for p in files).encode()).hexdigest()
    if os.path.exists(flat) and os.path.exists(flat + ".key") and open(flat + ".key").read() == key:
        return
    if os.path.exists(flat):
        os.remove(flat)
    result = subprocess.run(["aapt2", "compile", "--dir", res_dir, "-o", flat], capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    with open(flat + ".key", "w") as f:
        f.write(key)


def link(app_res, out, gen):
    """aapt2 link of the libraries' resources with the app's on top: R.java in gen, the apk in out."""
    flats = os.path.join(BUILD, "res-flat")
    os.makedirs(flats, exist_ok=True)
    libs = []
    for d in sorted(glob.glob(os.path.join(BUILD, "aar-res", "*", "res"))):
        flat = os.path.join(flats, os.path.basename(os.path.dirname(d)) + ".zip")
        compile_res(d, flat)
        libs.append(flat)
    app = [os.path.join(flats, "app-%d.zip" % i) for i in range(len(app_res))]
    for d, flat in zip(app_res, app):
        compile_res(d, flat)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt2", "link", "--auto-add-overlay", "--no-version-vectors", "--no-auto-version",
           "--manifest", os.path.join(PROJECT, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-I", supplement(), "--java", gen, "-o", out]
    packages = ":".join(p for p in (open(os.path.join(BUILD, "aar-packages.txt")).read(), APP_PACKAGES) if p)
    if packages:
        cmd += ["--extra-packages", packages]
    for flat in libs + list(reversed(app)):
        cmd += ["-R", flat]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)


unpack_aars()
if len(sys.argv) > 4:
    # check mode (tools for the team): android_build.py <project> <build> <packages> <out dir> <res dir>...
    link(sys.argv[5:], os.path.join(sys.argv[4], "res.ap_"), os.path.join(sys.argv[4], "gen"))
else:
    link([os.path.join(PROJECT, "src", "main", "res")], os.path.join(BUILD, "resources.ap_"),
         os.path.join(BUILD, "generated-sources", "r"))
