#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aars,
puts their classes on the class path, fixes the aapt-2-only constructs in their res/,
and runs aapt 1 to make R for the app and every library, and target/resources.ap_.

Usage: resources.py TARGET_DIR FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
unpacked = os.path.join(target, "aar")


def extract_classes(aar_zip, into):
    """Copies classes.jar and libs/*.jar of an AAR into a class folder, minus META-INF."""
    for name in aar_zip.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(aar_zip.open(name)) as jar:
                for entry in jar.namelist():
                    if not entry.startswith("META-INF/") and not entry.endswith("/"):
                        jar.extract(entry, into)


def fix_res(res):
    """Rewrites what aapt 1 rejects: <id name>, format= on android: attrs, forward @id/."""
    for folder, _, files in os.walk(res):
        values = os.path.basename(folder).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding="utf-8").read()
            if values:
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            else:
                new = text.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


res_dirs, packages = [], []
main_aars = sorted(os.listdir(os.path.join(target, "aars", "main")))
for aar in main_aars:
    out = os.path.join(unpacked, aar[:-4])
    with zipfile.ZipFile(os.path.join(target, "aars", "main", aar)) as z:
        if not os.path.isdir(out):
            extract_classes(z, os.path.join(target, "classes"))
            z.extractall(out, [n for n in z.namelist() if n.startswith("res/") or n == "AndroidManifest.xml"])
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))

test_dir = os.path.join(target, "aars", "test")
for aar in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
    if aar not in main_aars:
        with zipfile.ZipFile(os.path.join(test_dir, aar)) as z:
            extract_classes(z, os.path.join(target, "test-classes"))

packages.append("com.lanvaria")
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir(os.path.join(base, "src", "main", "assets")):
    cmd += ["-A", os.path.join(base, "src", "main", "assets")]
cmd += ["-J", gen, "-F", os.path.join(target, "resources.ap_"),
        "--extra-packages", ":".join(sorted(set(packages)))]
sys.exit(subprocess.call(cmd))
