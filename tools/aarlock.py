#!/usr/bin/env python3
"""aarlock: resolve an Android (AAR + KMP) dependency graph the way Gradle would
(Gradle module metadata first, POM as fallback, highest version wins, KMP root
modules redirected to their -android / -jvm variant) and write the flattened
result into pom.xml between the GENERATED markers, each entry with its real
<type> (aar or jar) and a wildcard exclusion so Maven does no transitive
resolution of its own for these artifacts.

usage: aarlock.py deps.txt pom.xml [repo-url]
deps.txt lines: group:artifact:version[:scope]   (scope: compile (default) | test)
           force group:artifact:version  or  force group:*:version  (pin, like Gradle force)
"""
import json, os, re, subprocess, sys, urllib.request, urllib.error
import xml.etree.ElementTree as ET
from collections import defaultdict

# the repository that Maven itself uses, asked of Maven when not given
REPO = sys.argv[3] if len(sys.argv) > 3 else subprocess.run(
    ["mvn", "-q", "help:evaluate", "-Dexpression=project.repositories[0].url", "-DforceStdout"],
    capture_output=True, text=True, check=True).stdout.strip().replace("\x1b[0m", "")
CACHE = os.path.join(os.path.dirname(os.path.abspath(__file__)), ".cache")
os.makedirs(CACHE, exist_ok=True)


def fetch(path):
    local = os.path.join(CACHE, path.replace("/", "_"))
    if os.path.exists(local):
        data = open(local, "rb").read()
        return None if data == b"__404__" else data.decode("utf-8", "replace")
    m2 = os.path.expanduser("~/.m2/repository/" + path)
    if os.path.exists(m2):
        return open(m2, encoding="utf-8", errors="replace").read()
    try:
        with urllib.request.urlopen(REPO + "/" + path, timeout=60) as r:
            data = r.read()
    except urllib.error.HTTPError as e:
        if e.code == 404:
            open(local, "wb").write(b"__404__")
            return None
        raise
    open(local, "wb").write(data)
    return data.decode("utf-8", "replace")


def base(g, a, v):
    return "%s/%s/%s/%s-%s" % (g.replace(".", "/"), a, v, a, v)


# ---------------------------------------------------------------- versions
def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            q = p.lower()
            rank = {"alpha": -5, "a": -5, "beta": -4, "b": -4, "milestone": -3, "m": -3,
                    "rc": -2, "cr": -2, "snapshot": -1, "": 0, "ga": 0, "final": 0}.get(
                re.sub(r"\d+$", "", q), 1)
            num = re.search(r"(\d+)$", q)
            out.append((rank if rank != 1 else 1, int(num.group(1)) if num else 0, q))
    while out and out[-1] == (2, 0, ""):
        out.pop()
    return out


def vmax(a, b):
    if a is None:
        return b
    return a if vkey(a) >= vkey(b) else b


def clean_version(v):
    if v is None:
        return None
    v = v.strip()
    if v.startswith("[") or v.startswith("("):
        inner = v.strip("[]()")
        lo = inner.split(",")[0].strip()
        hi = inner.split(",")[-1].strip()
        return lo or hi
    return v


# ---------------------------------------------------------------- POM model
NS = re.compile(r"\{.*?\}")


def strip_ns(root):
    for el in root.iter():
        el.tag = NS.sub("", el.tag)
    return root


_pom_cache = {}


def load_pom(g, a, v):
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    text = fetch(base(g, a, v) + ".pom")
    if text is None:
        _pom_cache[key] = None
        return None
    root = strip_ns(ET.fromstring(text.encode("utf-8")))
    props, dm = {}, {}
    par = root.find("parent")
    if par is not None:
        pg, pa, pv = (par.findtext(t) for t in ("groupId", "artifactId", "version"))
        pp = load_pom(pg, pa, pv)
        if pp:
            props.update(pp["props"])
            dm.update(pp["dm"])
    gid = root.findtext("groupId") or (par.findtext("groupId") if par is not None else g)
    ver = root.findtext("version") or (par.findtext("version") if par is not None else v)
    props.update({"project.groupId": gid, "project.version": ver, "pom.version": ver,
                  "project.artifactId": a, "version": ver, "groupId": gid})
    if par is not None:
        props["project.parent.version"] = par.findtext("version")
        props["project.parent.groupId"] = par.findtext("groupId")
    pe = root.find("properties")
    if pe is not None:
        for c in pe:
            props[c.tag] = (c.text or "").strip()

    def interp(s, depth=0):
        if s is None:
            return None
        s = s.strip()
        for _ in range(10):
            n = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
            if n == s:
                break
            s = n
        return s

    dme = root.find("dependencyManagement/dependencies")
    if dme is not None:
        for d in dme.findall("dependency"):
            dg, da, dv = interp(d.findtext("groupId")), interp(d.findtext("artifactId")), interp(d.findtext("version"))
            if d.findtext("scope") == "import":
                bom = load_pom(dg, da, clean_version(dv))
                if bom:
                    for k, val in bom["dm"].items():
                        dm.setdefault(k, val)
            else:
                dm[(dg, da)] = dv
    deps = []
    de = root.find("dependencies")
    if de is not None:
        for d in de.findall("dependency"):
            scope = (d.findtext("scope") or "compile").strip()
            if scope not in ("compile", "runtime") or (d.findtext("optional") or "").strip() == "true":
                continue
            dg, da = interp(d.findtext("groupId")), interp(d.findtext("artifactId"))
            dv = interp(d.findtext("version")) or dm.get((dg, da))
            if dv is None:
                print("WARN no version for %s:%s in %s:%s:%s" % (dg, da, g, a, v), file=sys.stderr)
                continue
            excl = [(interp(x.findtext("groupId")), interp(x.findtext("artifactId")))
                    for x in d.findall("exclusions/exclusion")]
            deps.append((dg, da, clean_version(dv), excl))
    res = {"props": props, "dm": dm, "deps": deps,
           "packaging": (root.findtext("packaging") or "jar").strip()}
    _pom_cache[key] = res
    return res


# ---------------------------------------------------------------- Gradle module metadata
def pick_variant(mod):
    best, score = None, -1
    for var in mod.get("variants", []):
        at = var.get("attributes", {})
        if at.get("org.gradle.usage") != "java-runtime" or at.get("org.gradle.category", "library") != "library":
            continue
        if at.get("org.gradle.docstype"):
            continue
        plat = at.get("org.jetbrains.kotlin.platform.type")
        s = {"androidJvm": 3, None: 2, "jvm": 1}.get(plat, -1)
        if s > score:
            best, score = var, s
    return best


_node_cache = {}


def node(g, a, v):
    """-> (g, a, v, type, deps[(g,a,v,excl)]) after following KMP redirects."""
    key = (g, a, v)
    if key in _node_cache:
        return _node_cache[key]
    res = None
    text = fetch(base(g, a, v) + ".module")
    if text:
        mod = json.loads(text)
        var = pick_variant(mod)
        if var is not None and "available-at" in var:
            at = var["available-at"]
            res = node(at["group"], at["module"], at["version"])
        elif var is not None:
            files = var.get("files", [])
            typ = "aar" if any(f["url"].endswith(".aar") for f in files) else "jar"
            deps = []
            for d in var.get("dependencies", []):
                ver = d.get("version", {})
                dv = ver.get("strictly") or ver.get("requires") or ver.get("prefers")
                if not dv:
                    continue
                excl = [(x.get("group", "*"), x.get("module", "*")) for x in d.get("excludes", [])]
                deps.append((d["group"], d["module"], clean_version(dv), excl))
            res = (g, a, v, typ, deps)
    if res is None:
        pom = load_pom(g, a, v)
        if pom is None:
            print("WARN missing POM %s:%s:%s" % (g, a, v), file=sys.stderr)
            res = (g, a, v, "missing", [])
        else:
            typ = "aar" if pom["packaging"] == "aar" else "jar"
            if pom["packaging"] == "pom":
                typ = "pom"
            res = (g, a, v, typ, pom["deps"])
    _node_cache[key] = res
    return res


def excluded(g, a, excl):
    return any((eg in ("*", g)) and (ea in ("*", a)) for eg, ea in excl)


def resolve(roots, forced, excl0=()):
    """roots: list of (g,a,v,scope). Conflicts are settled on the requested g:a
    (highest version wins, unless forced) before a KMP root is redirected to its
    platform module, as Gradle does."""
    def force(g, a, v):
        return forced.get((g, a)) or forced.get((g, "*")) or v

    sel = {}
    for _ in range(50):
        req, scope, seen = {}, {}, set()
        stack = [(g, a, v, s, tuple(excl0)) for g, a, v, s in roots]
        while stack:
            g, a, v, s, excl = stack.pop()
            ga = (g, a)
            v = force(g, a, v)
            req[ga] = vmax(req.get(ga), v)
            use = force(g, a, vmax(sel.get(ga), v))
            if (ga, use, s, excl) in seen:
                continue
            seen.add((ga, use, s, excl))
            ng, na, nv, typ, deps = node(g, a, use)
            if (ng, na) != ga:  # KMP root -> platform module
                stack.append((ng, na, nv, s, excl))
                continue
            if s == "compile":
                scope[ga] = "compile"
            else:
                scope.setdefault(ga, s)
            for dg, da, dv, dex in deps:
                if excluded(dg, da, excl):
                    continue
                stack.append((dg, da, dv, s, tuple(excl) + tuple(dex)))
        if req == sel:
            break
        sel = req
    out = []
    for (g, a), v in sorted(sel.items()):
        ng, na, nv, typ, _ = node(g, a, v)
        if (ng, na) != (g, a):
            continue
        out.append((g, a, v, typ, scope[(g, a)]))
    return out


def main():
    deps_file, pom_file = sys.argv[1], sys.argv[2]
    roots, forced, excl0 = [], {}, []
    for line in open(deps_file):
        line = line.split("#")[0].strip()
        if not line:
            continue
        if line.startswith("force "):  # force group:artifact|*:version
            p = line.split()[1].split(":")
            forced[(p[0], p[1])] = p[2]
            continue
        if line.startswith("exclude "):  # exclude group:artifact|*  (left out wherever it is pulled in)
            excl0.append(tuple(line.split()[1].split(":")[:2]))
            continue
        p = line.split(":")
        roots.append((p[0], p[1], p[2], p[3] if len(p) > 3 else "compile"))
    out = resolve(roots, forced, excl0)
    lines = ["    <!-- BEGIN GENERATED DEPS (tools/aarlock.py %s) -->" % os.path.basename(deps_file)]
    for g, a, v, typ, s in out:
        if typ == "pom":
            continue
        if typ == "missing":
            print("aarlock: leaving out %s:%s:%s (no POM/module served)" % (g, a, v), file=sys.stderr)
            continue
        t = "" if typ == "jar" else "<type>%s</type>" % typ
        sc = "" if s == "compile" else "<scope>%s</scope>" % s
        lines.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s"
                     "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                     % (g, a, v, t, sc))
    lines.append("    <!-- END GENERATED DEPS -->")
    pom = open(pom_file).read()
    new = re.sub(r"[ \t]*<!-- BEGIN GENERATED DEPS.*?<!-- END GENERATED DEPS -->", lambda m: "\n".join(lines), pom,
                 flags=re.S)
    if new == pom and "BEGIN GENERATED DEPS" not in pom:
        sys.exit("markers not found in " + pom_file)
    open(pom_file, "w").write(new)
    n_aar = sum(1 for o in out if o[3] == "aar")
    print("aarlock: %d artifacts (%d aar, %d jar), %d test-only" % (
        len(out), n_aar, len(out) - n_aar, sum(1 for o in out if o[4] == "test")))


if __name__ == "__main__":
    main()
