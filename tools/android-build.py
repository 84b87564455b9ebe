#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (pom.xml runs it in generate-sources).

It unpacks each library AAR from target/deps: its classes.jar into target/aar-classes (copied
into target/classes with --into-classes, since Maven puts no AAR on a class path) and its res/.
Then, for each program (the main app in src/main, the WiFi-camera program in src/higo), it links
the resources with Debian's aapt against the Android 10 framework and writes the R classes, the
resource package and the test_config.properties that Robolectric reads (target/robolectric-<name>).

    python3 tools/android-build.py [--into-classes] [--out DIR]     (DIR defaults to target)
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# What frameworks newer than Android 10 add, which its framework-res.apk lacks.
NEWER_ATTR = re.compile(r'\s*(<attr name="android:lStar"\s*/>|android:lStar="[^"]*")')
NEWER_DIR = re.compile(r'-v(3\d|[4-9]\d)(-|$)')

root = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
target = os.path.join(root, 'target')
out = os.path.abspath(sys.argv[sys.argv.index('--out') + 1]) if '--out' in sys.argv else target


def for_aapt1(text, macros):
    """Rewrites what only aapt2 reads into what Debian's aapt (aapt1) reads."""
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    for _ in range(3):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'"@id/', '"@+id/', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return NEWER_ATTR.sub('', text)


def unpack_aars():
    """Returns (package, res dir or None) per AAR; unpacks what is not unpacked yet."""
    deps, classes = os.path.join(target, 'deps'), os.path.join(target, 'aar-classes')
    libs = []
    for name in sorted(os.listdir(deps)):
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(target, 'aar', name[:-4])
        with zipfile.ZipFile(os.path.join(deps, name)) as aar:
            package = re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode()
            res = [n for n in aar.namelist() if n.startswith('res/') and not n.endswith('/')
                   and not NEWER_DIR.search(n.split('/')[1])]
            if not os.path.exists(os.path.join(dest, '.unpacked')):
                for jar in [n for n in aar.namelist() if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n)]:
                    with zipfile.ZipFile(aar.open(jar)) as inner:
                        for entry in inner.namelist():
                            if not entry.endswith('/') and not entry.startswith('META-INF/'):
                                inner.extract(entry, classes)
                os.makedirs(dest, exist_ok=True)
                for n in res:
                    aar.extract(n, dest)
                xmls = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(dest, 'res'))
                        for f in fs if f.endswith('.xml')]
                texts = {p: open(p, encoding='utf-8').read() for p in xmls}
                macros = dict(m for t in texts.values()
                              for m in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
                for p, text in texts.items():
                    fixed = for_aapt1(text, macros)
                    if fixed != text:
                        open(p, 'w', encoding='utf-8').write(fixed)
                open(os.path.join(dest, '.unpacked'), 'w').close()
            libs.append((package, os.path.join(dest, 'res') if res else None))
    return libs


def add_lstar(r_dir):
    """Puts android:lStar (0x01010647, Android 12), which aapt1 can't link, back into the
    ColorStateListItem styleables of the R classes, in id order, as the libraries' code reads it."""
    for d, _, fs in os.walk(r_dir):
        for f in fs:
            p = os.path.join(d, f)
            s = open(p).read()
            m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', s)
            if not m or 'ColorStateListItem_android_lStar' in s:
                continue
            ids = [int(v.strip(), 16) for v in m.group(1).split(',') if v.strip()]
            fields = {int(v): k for k, v in re.findall(r'public static final int (ColorStateListItem_\w+)\s*=\s*(\d+);', s)}
            names = [fields[i] for i in range(len(ids))] + ['ColorStateListItem_android_lStar']
            ids.append(0x01010647)
            order = sorted(range(len(ids)), key=lambda i: ids[i])
            s = s[:m.start(1)] + ', '.join('0x%08x' % ids[i] for i in order) + s[m.end(1):]
            for new, i in enumerate(order):
                if i < len(ids) - 1:
                    s = re.sub(r'public static final int %s\s*=\s*\d+;' % names[i], 'public static final int %s=%d;' % (names[i], new), s)
                else:
                    s = s.replace('public static final int[] ColorStateListItem = {', 'public static final int %s=%d;\n        public static final int[] ColorStateListItem = {' % (names[i], new), 1)
            open(p, 'w').write(s)


def link(name, src, libs, r_out):
    """Links one program's resources; the R classes go to r_out, the rest under out."""
    manifest, assets = os.path.join(src, 'AndroidManifest.xml'), os.path.join(src, 'assets')
    apk = os.path.join(out, name + '-resources.apk')
    tmp = r_out + '.tmp'
    shutil.rmtree(tmp, ignore_errors=True)
    os.makedirs(tmp)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', tmp, '-F', apk, '-S', os.path.join(src, 'res')]
    for _, res in libs:
        if res:
            cmd += ['-S', res]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if libs:
        cmd += ['--extra-packages', ':'.join(sorted({p for p, _ in libs}))]
    subprocess.run(cmd, check=True)
    add_lstar(tmp)
    shutil.rmtree(r_out, ignore_errors=True)
    os.rename(tmp, r_out)
    config = os.path.join(out, 'robolectric-' + name, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\n' % (apk, manifest))
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)


os.makedirs(out, exist_ok=True)
libs = unpack_aars()
if '--into-classes' in sys.argv:
    shutil.copytree(os.path.join(target, 'aar-classes'), os.path.join(target, 'classes'), dirs_exist_ok=True)
link('main', os.path.join(root, 'src', 'main'), libs, os.path.join(out, 'generated-sources', 'r'))
# The WiFi-camera program's R (com.garraro.higo.R) stands in the source with fixed values, which
# res/values/public.xml pins; the R written here only serves to compare. Its screens use no
# library resources.
if os.path.isdir(os.path.join(root, 'src', 'higo')):
    link('higo', os.path.join(root, 'src', 'higo'), [], os.path.join(out, 'higo-r'))
