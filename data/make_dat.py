#!/usr/bin/env python3
"""Writes NameFinderConstantData.dat (the layout NameGenerator.loadConstantData reads)
from the baby_names table: usage: make_dat.py resources.sqlite out.dat"""
import sqlite3, struct, sys

ORIGIN2 = ["African", "American", "Arabic", "Arthurian Legend", "Asian", "Classic language", "English",
           "French", "Germanic", "Hebrew", "Indian", "Irish", "Italian", "Japanese", "Other", "Other American",
           "Other English", "Scandinavian", "Slavic", "Spanish", "Turkish", "Unkown"]

db = sqlite3.connect(sys.argv[1])
rows = db.execute("select * from baby_names order by pk").fetchall()
origins = sorted({r[4] for r in rows})
out = bytearray()
i32 = lambda v: out.extend(struct.pack("<i", v))
def s(v):
    b = v.encode("utf-8"); i32(len(b)); out.extend(b)

i32(10)                      # version
i32(len(rows))               # node count
for r in rows:
    name = r[1]
    s(str(r[0])); s(name)
    i32(0 if r[2] == "M" else 1)   # Gender ordinal: MALE=0, FEMALE=1
    i32(0)                          # variant group: none
    religion = r[7] | r[8] << 1 | r[9] << 2 | r[10] << 3
    params = [origins.index(r[4]), ORIGIN2.index(r[5]) if r[5] in ORIGIN2 else 0, religion, r[11], r[12],
              ord(name[0]), ord(name[-1]), len(name), r[13], r[15], r[14]] + list(r[16:27]) + list(r[27:35])
    assert len(params) == 30
    for p in params:
        i32(p)
i32(1)                       # config count
i32(0)                       # no locations: matches every country
i32(0); i32(0); i32(0); out.extend(struct.pack("<f", 1.0)); out.append(0)   # one leaf, weight 1
open(sys.argv[2], "wb").write(out)
