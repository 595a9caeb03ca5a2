#!/usr/bin/env python3
"""Write values/public.xml that pins every resource id the first commit's R classes give.

usage: public-xml.py <basedir> <out-res-dir>
com/lanrezo/R.java pins the app's own resources that src/main/res defines; the library R classes
that the project ships itself (androidx/appcompat/resources/R$drawable.java) pin their library's
resources. aapt then gives those resources exactly these ids.
"""
import os, re, sys

base, out = sys.argv[1], sys.argv[2]
java = os.path.join(base, 'src/main/java')
res = os.path.join(base, 'src/main/res')
LIBRARY_R = ['androidx/appcompat/resources']

def defined():
    have = set()
    for d in os.listdir(res):
        typ = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            if typ != 'values':
                have.add((typ, f.split('.')[0]))
                continue
            s = open(os.path.join(res, d, f)).read()
            for t, n in re.findall(r'<(string|color|dimen|style|attr|bool|integer|array|string-array|plurals)\s+name="([^"]+)"', s):
                have.add(({'string-array': 'array'}.get(t, t), n.replace('.', '_')))
            for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', s):
                have.add(('id', n))
    return have

entries = []
have = defined()
cur = None
for line in open(os.path.join(java, 'com/lanrezo/R.java')):
    m = re.search(r'class (\w+) \{', line)
    if m: cur = m.group(1)
    m = re.search(r'public static int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and (cur, m.group(1)) in have:
        entries.append((cur, m.group(1), m.group(2)))
for pkg in LIBRARY_R:
    d = os.path.join(java, pkg)
    for f in sorted(os.listdir(d)):
        m = re.match(r'R\$(\w+)\.java$', f)
        if not m: continue
        for n, v in re.findall(r'public static int (\w+) = (\w+);', open(os.path.join(d, f)).read()):
            entries.append((m.group(1), n, hex(int(v, 0))))

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n, v in entries:
        # a style's R field writes its dots as underscores
        name = n.replace('_', '.') if t == 'style' else n
        f.write(f'  <public type="{t}" name="{name}" id="{v}"/>\n')
    f.write('</resources>\n')
print(f'public.xml: {len(entries)} pinned ids')
