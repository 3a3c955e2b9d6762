#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml that pin each resource the res folders define
to the id the committed R.java gives it, so that aapt's ids are R.java's.

usage: pin_ids.py R.java OUT_DIR RES_DIR [RES_DIR ...]
"""
import os, re, sys
import xml.etree.ElementTree as ET

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'bool': 'bool', 'integer': 'integer', 'drawable': 'drawable', 'plurals': 'plurals',
               'string-array': 'array', 'integer-array': 'array', 'array': 'array'}


def r_ids(path):
    ids, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+) = (0x7f[0-9a-fA-F]{6});', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined(res_dirs):
    found = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for sub in sorted(os.listdir(res)):
            kind = sub.split('-')[0]
            folder = os.path.join(res, sub)
            for name in sorted(os.listdir(folder)):
                path = os.path.join(folder, name)
                if kind == 'values':
                    if name in ('public.xml',) or not name.endswith('.xml'):
                        continue
                    root = ET.parse(path).getroot()
                    for el in root:
                        if el.tag == 'declare-styleable':
                            for attr in el.findall('attr'):
                                if not attr.get('name', '').startswith('android:'):
                                    found.add(('attr', attr.get('name'), attr.get('name')))
                        elif el.tag == 'item' and el.get('type'):
                            found.add((el.get('type'), el.get('name').replace('.', '_'), el.get('name')))
                        elif el.tag in VALUE_TYPES and el.get('name'):
                            found.add((VALUE_TYPES[el.tag], el.get('name').replace('.', '_'), el.get('name')))
                else:
                    found.add((kind, name.split('.')[0], name.split('.')[0]))
                    if name.endswith('.xml'):
                        text = open(path, encoding='utf-8').read()
                        for view_id in re.findall(r'@\+id/(\w+)', text):
                            found.add(('id', view_id, view_id))
    return found


def main():
    ids = r_ids(sys.argv[1])
    out = os.path.join(sys.argv[2], 'values')
    os.makedirs(out, exist_ok=True)
    public, id_items = [], []
    for kind, r_name, name in sorted(defined(sys.argv[3:])):
        if (kind, r_name) in ids:
            public.append(f'    <public type="{kind}" name="{name}" id="{ids[(kind, r_name)]}"/>')
            if kind == 'id':
                id_items.append(f'    <item type="id" name="{name}"/>')
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(id_items) + '\n</resources>\n')


if __name__ == '__main__':
    main()
