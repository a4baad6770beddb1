#!/usr/bin/env python3
"""Copies res/ into the build folder and pins every resource there to the id R.java gives it.

Usage: gen_public.py R.java src/main/res OUT. OUT gets a copy of res/ plus values/public.xml and
values/ids.xml (every R.id name, so ids used only as @+id in layouts exist when aapt checks
public.xml). Fails if a resource in res/ has no id in R.java: aapt would give it a free id that
R.java may use for another name.
"""
import os, re, shutil, sys, xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1], sys.argv[2], sys.argv[3]
ids, cls = {}, None
for line in open(r_java, encoding='utf-8'):
	m = re.match(r'\s*public static final class (\w+)', line)
	if m:
		cls = m.group(1)
		continue
	m = re.match(r'\s*public static final int (\w+) = (0x7f[0-9a-fA-F]{6});', line)
	if m and cls != 'styleable':
		ids[(cls, m.group(1))] = m.group(2).lower()

found = set()
for d in sorted(os.listdir(res)):
	base = d.split('-')[0]
	for f in sorted(os.listdir(os.path.join(res, d))):
		path = os.path.join(res, d, f)
		if base != 'values':
			found.add((base, f.split('.')[0]))
			if f.endswith('.xml'):
				for m in re.finditer(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
					found.add(('id', m.group(1)))
			continue
		for el in ET.parse(path).getroot().iter():
			name, tag = el.get('name'), el.tag
			if name is None or tag in ('resources', 'declare-styleable'):
				continue
			if tag == 'item' and el.get('type'):
				tag = el.get('type')
			elif tag in ('string-array', 'integer-array'):
				tag = 'array'
			elif tag == 'item':
				continue  # an item inside a style
			found.add((tag, name))

missing = sorted(k for k in found if k not in ids)
if missing:
	sys.exit('not in R.java: %s' % missing)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)
all_ids = sorted(n for (t, n) in ids if t == 'id')
pins = sorted((ids[k], k) for k in found | {('id', n) for n in all_ids})
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for rid, (t, n) in pins:
		f.write('\t<public type="%s" name="%s" id="%s" />\n' % (t, n, rid))
	f.write('</resources>\n')
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for n in all_ids:
		f.write('\t<item type="id" name="%s" />\n' % n)
	f.write('</resources>\n')
print('pinned %d resources (%d ids)' % (len(pins), len(all_ids)))
