#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the copied AARs onto the class paths,
compiles src/main/res with Debian's aapt against framework-res.apk, writes the libraries' R
classes to target/generated-sources/r, fails when an id differs from the committed R.java, and
tells Robolectric where the resources are."""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.ralmelor.trackbarber"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
RESOURCES_APK = os.path.join(TARGET, "resources.ap_")


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and name != "META-INF/MANIFEST.MF":
                jar.extract(name, dest)


def patch_values(path):
    """aapt 1 rejects some values files as the AARs ship them."""
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

    def dedupe(match):
        seen = set()

        def keep_first(attr):
            name = attr.group(1)
            if name in seen:
                return ""
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', keep_first, match.group(0), flags=re.S)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack_aars(scope, classes):
    res_dirs, packages = [], []
    folder = os.path.join(TARGET, "aars", scope)
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        dest = os.path.join(TARGET, "aars", "unpacked", aar[:-4])
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, name) for name in sorted(os.listdir(libs))]
        for jar in jars:
            if os.path.isfile(jar):
                extract_jar(jar, classes)
        res = os.path.join(dest, "res")
        if os.path.isdir(res):
            for root, _, names in os.walk(res):
                for name in names:
                    if os.path.basename(root).startswith("values") and name.endswith(".xml"):
                        patch_values(os.path.join(root, name))
            res_dirs.append(res)
        r_txt = os.path.join(dest, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


def ids(java_file):
    """Maps 'type.name' to its value for each int field of an R.java."""
    out, kind = {}, None
    with open(java_file, encoding="utf-8") as f:
        for line in f:
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if m and kind:
                out[kind + "." + m.group(1)] = int(m.group(2), 0)
    return out


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, packages = unpack_aars("main", classes)
    unpack_aars("test", test_classes)

    r_out = os.path.join(TARGET, "aapt-r")
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
                "-J", r_out, "-F", RESOURCES_APK]
    subprocess.run(command, check=True)

    # The app's own R is the committed one; aapt's is only compared with it.
    app_r = os.path.join(r_out, *APP_PACKAGE.split("."), "R.java")
    committed = ids(os.path.join(BASE, "src/main/java", *APP_PACKAGE.split("."), "R.java"))
    built = ids(app_r)
    differ = [f"{k}: R.java {committed[k]:#x}, aapt {built[k]:#x}"
              for k in sorted(committed) if k in built and built[k] != committed[k]]
    if differ:
        sys.exit("resource ids differ from the committed R.java:\n  " + "\n  ".join(differ))
    os.remove(app_r)
    generated = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(generated, ignore_errors=True)
    shutil.copytree(r_out, generated)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_resource_apk={RESOURCES_APK}\n"
                f"android_merged_manifest={MANIFEST}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
