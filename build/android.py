#!/usr/bin/env python3
"""The Android part of the Maven build (there is no Gradle here).

`android.py main`: puts the classes of the AARs in target/aars/main on the class path (target/classes),
compiles src/main/res with every AAR's res through Debian's aapt into target/android/resources.ap_,
writes R classes from aapt's ids (app.taltavan and app.b1k0 in full, one per library trimmed to its
R.txt, none for androidx.recyclerview whose R.java is committed) and the view bindings of the layouts
that have no committed binding class.
`android.py test`: puts the classes of the test AARs (target/aars/test) into target/test-classes.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = "app.taltavan"
APPLICATION_ID = "app.b1k0"
COMMITTED_R = {"androidx.recyclerview"}
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Attributes that the API 29 framework of Debian's aapt lacks, put back with their SDK ids.
MISSING_ANDROID_ATTRS = {"ColorStateListItem": {"android_lStar": 0x01010647}}
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"

target = "target"


def extract_classes(aar_dir, out):
    """Unpacks classes.jar and libs/*.jar of each AAR into out."""
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                        for entry in jar.namelist():
                            if entry.endswith(".class") or entry.endswith(".kotlin_module") \
                                    or entry.startswith("META-INF/services/"):
                                if not entry.endswith("/") and "module-info" not in entry:
                                    jar.extract(entry, out)


def api_level(qualifiers):
    m = re.search(r"-v(\d+)$", qualifiers)
    return int(m.group(1)) if m else 0


def fix_values(text, macros):
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>\s*", "", text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item name="\1" type="id"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item name="\1" type="id"/>', text)
    text = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"(<attr) format=\"[^\"]*\"( name=\"android:[^\"]+\")", r"\1\2", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text)
    return expand_macros(text, macros)


def expand_macros(text, macros):
    return re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)


def copy_library_res(aar, out):
    """Copies an AAR's res/ to out, rewritten where aapt v1 rejects it."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            return False
        macros = {}
        for n in names:
            if n.startswith("res/values") and n.endswith(".xml"):
                text = z.read(n).decode("utf-8")
                macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))
        for n in names:
            folder = n.split("/")[1]
            if "-watch" in folder or api_level(folder) >= 30:
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = fix_values(text, macros)
                else:
                    text = expand_macros(text.replace('"@id/', '"@+id/'), macros)
                    text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
                data = text.encode("utf-8")
            path = os.path.join(out, n[len("res/"):])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
    return os.path.isdir(out)


def library_symbols(aar):
    """The package and (type, name) symbols of an AAR, from its manifest and R.txt."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
        if "R.txt" not in z.namelist():
            return package, []
        symbols = []
        for line in z.read("R.txt").decode("utf-8").splitlines():
            parts = line.split()
            if len(parts) >= 3:
                symbols.append((parts[1], parts[2]))
        return package, symbols


def process_manifest():
    """The manifest as the app is installed: package = the application id, classes in app.taltavan."""
    text = open("src/main/AndroidManifest.xml", encoding="utf-8").read()
    text = text.replace('package="%s"' % APP_PACKAGE, 'package="%s"' % APPLICATION_ID)
    text = re.sub(r"android:name=\"\.", 'android:name="%s.' % APP_PACKAGE, text)
    path = os.path.join(target, "android", "AndroidManifest.xml")
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
    return path


def read_symbols(path):
    """aapt's R.txt: {type: {name: value}}, values an int or a list of ints."""
    table = {}
    for line in open(path, encoding="utf-8"):
        m = re.match(r"int(\[\])? (\w+) (\w+) (.*)", line.strip())
        if not m:
            continue
        kind, rtype, name, value = m.groups()
        if kind:
            value = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", value)]
        else:
            value = int(value, 0)
        table.setdefault(rtype, {})[name] = value
    for styleable, attrs in MISSING_ANDROID_ATTRS.items():
        styleables = table.get("styleable", {})
        if styleable not in styleables:
            continue
        for attr, attr_id in attrs.items():
            array = styleables[styleable]
            position = sum(1 for v in array if v < attr_id)
            array.insert(position, attr_id)
            for name, value in list(styleables.items()):
                if name.startswith(styleable + "_") and isinstance(value, int) and value >= position:
                    styleables[name] = value + 1
            styleables[styleable + "_" + attr] = position
    return table


def write_r(package, table, symbols, out):
    lines = ["package %s;" % package, "", "public final class R {", "  private R() {}"]
    for rtype in sorted(table):
        names = sorted(table[rtype]) if symbols is None else sorted(
            {n for t, n in symbols if t == rtype and n in table[rtype]})
        if not names:
            continue
        lines.append("  public static final class %s {" % rtype)
        lines.append("    private %s() {}" % rtype)
        for name in names:
            value = table[rtype][name]
            if isinstance(value, list):
                lines.append("    public static final int[] %s = {%s};" % (
                    name, ", ".join("0x%08x" % v for v in value)))
            else:
                lines.append("    public static final int %s = 0x%08x;" % (name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    return path


def field_name(resource_id):
    parts = resource_id.split("_")
    name = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return name[:1].lower() + name[1:]


def class_name(layout):
    return "".join(p[:1].upper() + p[1:] for p in layout.split("_")) + "Binding"


def view_type(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def write_binding(layout_path, out):
    """A view binding as AGP writes one: a field per view with an id, an include gets its binding."""
    layout = os.path.splitext(os.path.basename(layout_path))[0]
    root = ET.parse(layout_path).getroot()
    if root.tag in ("merge", "layout"):
        return
    fields = []

    def visit(element, is_root):
        view_id = element.get(ANDROID_NS + "id", "")
        if view_id.startswith("@+id/") or view_id.startswith("@id/"):
            name = view_id.split("/", 1)[1]
            if element.tag == "include":
                included = element.get("layout").split("/", 1)[1]
                fields.append((field_name(name), class_name(included), name, "include"))
            else:
                fields.append((field_name(name), view_type(element.tag), name, "root" if is_root else "view"))
        if element.tag != "include":
            for child in element:
                visit(child, False)

    visit(root, True)
    root_type = view_type(root.tag)
    cls = class_name(layout)
    src = ["package %s.databinding;" % APP_PACKAGE, "",
           "import android.view.LayoutInflater;", "import android.view.View;",
           "import android.view.ViewGroup;", "import androidx.annotation.NonNull;",
           "import androidx.annotation.Nullable;", "import androidx.viewbinding.ViewBinding;",
           "import androidx.viewbinding.ViewBindings;", "import %s.R;" % APP_PACKAGE, "",
           "/** Generated by build/android.py from layout/%s.xml. */" % layout,
           "public final class %s implements ViewBinding {" % cls,
           "  @NonNull private final %s rootView;" % root_type]
    for name, ftype, _, _ in fields:
        src.append("  @NonNull public final %s %s;" % (ftype, name))
    params = ", ".join(["%s rootView" % root_type] + ["%s %s" % (t, n) for n, t, _, _ in fields])
    src.append("  private %s(%s) {" % (cls, params))
    src.append("    this.rootView = rootView;")
    for name, _, _, _ in fields:
        src.append("    this.%s = %s;" % (name, name))
    src += ["  }", "",
            "  @Override @NonNull public %s getRoot() { return rootView; }" % root_type, "",
            "  @NonNull public static %s inflate(@NonNull LayoutInflater inflater) {" % cls,
            "    return inflate(inflater, null, false);", "  }", "",
            "  @NonNull public static %s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {" % cls,
            "    View root = inflater.inflate(R.layout.%s, parent, false);" % layout,
            "    if (attachToParent) {", "      parent.addView(root);", "    }",
            "    return bind(root);", "  }", "",
            "  @NonNull public static %s bind(@NonNull View rootView) {" % cls]
    for name, ftype, res_id, kind in fields:
        if kind == "root":
            src.append("    %s %s = (%s) rootView;" % (ftype, name, ftype))
            continue
        lookup = "View" if kind == "include" else ftype
        var = name + "View" if kind == "include" else name
        src.append("    %s %s = ViewBindings.findChildViewById(rootView, R.id.%s);" % (lookup, var, res_id))
        src.append("    if (%s == null) {" % var)
        src.append("      throw new NullPointerException(\"Missing required view with ID: \".concat("
                   "rootView.getResources().getResourceName(R.id.%s)));" % res_id)
        src.append("    }")
        if kind == "include":
            src.append("    %s %s = %s.bind(%s);" % (ftype, name, ftype, var))
    args = ", ".join(["(%s) rootView" % root_type] + [n for n, _, _, _ in fields])
    src += ["    return new %s(%s);" % (cls, args), "  }", "}"]
    path = os.path.join(out, APP_PACKAGE.replace(".", "/"), "databinding", cls + ".java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(src) + "\n")


def main_build():
    classes = os.path.join(target, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    extract_classes(os.path.join(target, "aars", "main"), classes)

    android = os.path.join(target, "android")
    shutil.rmtree(android, ignore_errors=True)
    os.makedirs(os.path.join(android, "gen"))
    res_dirs, libraries = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar"))):
        name = os.path.splitext(os.path.basename(aar))[0]
        out = os.path.join(android, "res", name)
        if copy_library_res(aar, out):
            res_dirs.append(out)
        libraries.append(library_symbols(aar))

    manifest = process_manifest()
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "--custom-package", APP_PACKAGE, "-I", FRAMEWORK,
               "-S", "src/main/res"]
    for d in res_dirs:
        command += ["-S", d]
    command += ["-J", os.path.join(android, "gen"), "--output-text-symbols", android,
                "-F", os.path.join(android, "resources.ap_"),
                "--min-sdk-version", "24", "--target-sdk-version", "34"]
    subprocess.run(command, check=True)

    table = read_symbols(os.path.join(android, "R.txt"))
    r_out = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    sources = [write_r(APP_PACKAGE, table, None, r_out), write_r(APPLICATION_ID, table, None, r_out)]
    merged = {}
    for package, symbols in libraries:
        if package not in COMMITTED_R and package not in (APP_PACKAGE, APPLICATION_ID) and symbols:
            merged.setdefault(package, set()).update(symbols)
    for package, symbols in sorted(merged.items()):
        sources.append(write_r(package, table, symbols, r_out))
    subprocess.run(["javac", "-nowarn", "--release", "17", "-encoding", "UTF-8", "-d", classes] + sources,
                   check=True)

    bindings = os.path.join(target, "generated-sources", "binding")
    shutil.rmtree(bindings, ignore_errors=True)
    os.makedirs(bindings)
    committed = {os.path.basename(p)[:-len(".java")]
                 for p in glob.glob("src/main/java/%s/databinding/*.java" % APP_PACKAGE.replace(".", "/"))}
    for layout in sorted(glob.glob("src/main/res/layout/*.xml")):
        name = os.path.splitext(os.path.basename(layout))[0]
        if class_name(name) not in committed:
            write_binding(layout, bindings)


if __name__ == "__main__":
    if sys.argv[1] == "main":
        main_build()
    else:
        extract_classes(os.path.join(target, "aars", "test"), os.path.join(target, "test-classes"))
