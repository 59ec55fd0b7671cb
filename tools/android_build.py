#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

- Copies src/main/java, less the files named in build-exclude.txt, to
  target/generated-sources/app, the source root that both compilers read.
- Unpacks the Android libraries (AARs copied by maven-dependency-plugin): their classes go to
  target/classes (anew each build; target/test-classes for the test ones), their res/ to
  target/aar-res.
- Writes target/AndroidManifest.xml, the manifest less the components whose classes are left out.
- Runs aapt over src/main/res and the libraries' resources: R classes to
  target/generated-sources/r, the resource table to target/resources.ap_; beside R, BuildConfig.
- Writes the properties through which Robolectric finds the manifest and resources.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')


def excluded():
    out = set()
    with open(os.path.join(ROOT, 'build-exclude.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(line)
    return out


def copy_sources():
    src = os.path.join(ROOT, 'src/main/java')
    dst = os.path.join(T, 'generated-sources/app')
    shutil.rmtree(dst, ignore_errors=True)
    skip = excluded()
    for base, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(base, name), src)
            if rel in skip:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(base, name), os.path.join(dst, rel))


def fix_values(text):
    # Debian's aapt knows no <macro> (fix_res puts its value in its place), no format on an
    # android: attribute, no % in <dimen>, no <id name/> (it wants <item type="id"/>) and no
    # attributes newer than API 29.
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    # and no attribute named twice in one styleable.
    def dedupe(m):
        seen = set()
        def one(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'\s*<attr name="([^"]+)"\s*/>', one, m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def newer(entry):
    # Resources for API 30 and later need a framework newer than Debian's framework-res (API 29).
    m = re.search(r'-v(\d+)/', entry)
    return m is not None and int(m.group(1)) >= 30


def fix_res(res):
    files = [os.path.join(b, f) for b, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}
    for p in files:
        with open(p, encoding='utf-8') as fh:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()))
    for p in files:
        with open(p, encoding='utf-8') as fh:
            t = fh.read()
        for _ in range(3):
            t = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            t = fix_values(t)
        else:  # aapt wants @+id for an id that is defined further down
            t = t.replace('"@id/', '"@+id/')
        with open(p, 'w', encoding='utf-8') as fh:
            fh.write(t)


def unpack(aar_dir, classes_dir, res_root):
    packages, res_dirs = [], []
    if not os.path.isdir(aar_dir):
        return packages, res_dirs
    os.makedirs(classes_dir, exist_ok=True)
    for aar in sorted(os.listdir(aar_dir)):
        name = aar[:-4]
        stamp = os.path.join(res_root, name + '.done')
        res = os.path.join(res_root, name)
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            m = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml'))
            if m:
                packages.append(m.group(1).decode())
            if not os.path.exists(stamp):
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        with z.open(entry) as jf, zipfile.ZipFile(jf) as jar:
                            for c in jar.namelist():
                                # Kotlin finds a library's top-level functions through its .kotlin_module.
                                if (not c.startswith('META-INF/') or c.endswith('.kotlin_module')) and not c.endswith('/'):
                                    jar.extract(c, classes_dir)
                    elif entry.startswith('res/') and not entry.endswith('/') and not newer(entry):
                        z.extract(entry, res)
                fix_res(os.path.join(res, 'res'))
                os.makedirs(res_root, exist_ok=True)
                open(stamp, 'w').close()
        if os.path.isdir(os.path.join(res, 'res')):
            res_dirs.append(os.path.join(res, 'res'))
    return packages, res_dirs


def aapt(packages, res_dirs):
    gen = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(T, 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-F', os.path.join(T, 'resources.ap_'), '-J', gen,
            '--extra-packages', ':'.join(sorted(set(packages)) + ['org.matomo.sdk'])]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')


def build_config():
    # As an Android build writes it beside R, with the field the code reads: DEBUG, which the
    # build type sets with android:debuggable.
    with open(MANIFEST, encoding='utf-8') as f:
        debug = 'android:debuggable="true"' in f.read()
    d = os.path.join(T, 'generated-sources/r/de/lorleren/android/noteeverything')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'BuildConfig.java'), 'w') as f:
        f.write('package de.lorleren.android.noteeverything;\n\n'
                'public final class BuildConfig {\n'
                '    public static final boolean DEBUG = %s;\n}\n' % str(debug).lower())


def merged_manifest():
    # As a manifest merger would: the components whose classes are left out of the build are
    # left out of the manifest that Robolectric reads, since it loads every provider at start.
    # A class whose .java or .kt twin is in the build stays.
    def name(p):
        return p[:-len(os.path.splitext(p)[1])].replace('/', '.')
    src = os.path.join(ROOT, 'src/main/java')
    out = excluded()
    built = {name(r) for r in (os.path.relpath(os.path.join(b, f), src) for b, _, fs in os.walk(src) for f in fs)
             if r not in out}
    skip = {name(p) for p in out} - built
    with open(MANIFEST, encoding='utf-8') as f:
        text = f.read()
    pattern = r'<(activity|service|receiver|provider)\b[^>]*?android:name="([^"]+)"[^>]*?(/>|>.*?</\1>)'
    def keep(m):
        name = m.group(2)
        if name.startswith('.'):
            name = 'de.lorleren.android.noteeverything' + name
        return '' if name in skip else m.group(0)
    text = re.sub(pattern, keep, text, flags=re.S)
    if 'de.lorleren.android.noteeverything.NoteEverythingApp' in skip:
        text = text.replace('android:name=".NoteEverythingApp"', '')
    with open(os.path.join(T, 'AndroidManifest.xml'), 'w', encoding='utf-8') as f:
        f.write(text)


def robolectric_config():
    d = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n'
                'android_custom_package=de.lorleren.android.noteeverything\n'
                % (os.path.join(T, 'AndroidManifest.xml'), os.path.join(T, 'resources.ap_')))


def link_tree(src, dst):
    for base, _, files in os.walk(src):
        out = os.path.join(dst, os.path.relpath(base, src))
        os.makedirs(out, exist_ok=True)
        for f in files:
            if not os.path.exists(os.path.join(out, f)):
                os.link(os.path.join(base, f), os.path.join(out, f))


def main():
    copy_sources()
    packages, res_dirs = unpack(os.path.join(T, 'aars'), os.path.join(T, 'lib-classes'),
                                os.path.join(T, 'aar-res'))
    unpack(os.path.join(T, 'test-aars'), os.path.join(T, 'test-lib-classes'), os.path.join(T, 'test-aar-res'))
    # No class of a file left out may linger from an earlier build.
    shutil.rmtree(os.path.join(T, 'classes'), ignore_errors=True)
    link_tree(os.path.join(T, 'lib-classes'), os.path.join(T, 'classes'))
    link_tree(os.path.join(T, 'test-lib-classes'), os.path.join(T, 'test-classes'))
    merged_manifest()
    aapt(packages, res_dirs)
    build_config()
    robolectric_config()


if __name__ == '__main__':
    sys.exit(main())
