#!/usr/bin/env python3
"""Builds src/main/res/raw/cwbuyer_img_wash.zip, the first-start seed MainMenu.initPic unzips into
external storage, from the SQL beside this file. Standard library only.

    python3 seed/build.py
"""
import os
import sqlite3
import struct
import tempfile
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, os.pardir, "src", "main", "res", "raw", "cwbuyer_img_wash.zip")
STAMP = (2012, 1, 1, 0, 0, 0)  # fixed entry times, so the same sources give the same zip

# Main DB version: lib/SQLite.initContentDB upgrades 22 -> 55 on first open.
MAIN_DB_VERSION = 22

# Folders the code writes into without creating them first (entries end with "/").
FOLDERS = [
    "CWBuyer/",
    "CWBuyer/para/",
    "CWBuyer/data/",
    "CWBuyer/data/20123/",
    "CWBuyer/data/20123/PHOTO/",
    "CWBuyer/IMPORT/",
    "CWBuyer/IMPORT/20123/",
    "CWBuyer/cualbun/",
    "CWBuyer/wash/",
]

# Wash-care icons AddWash lists from CWBuyer/wash (the names SQLite.initWash refers to).
WASH_ICONS = [
    ("bleach0.png", (0x1E, 0x88, 0xE5)),
    ("bleach1.png", (0x43, 0xA0, 0x47)),
    ("bleach2.png", (0xFB, 0x8C, 0x00)),
    ("bleach3.png", (0x8E, 0x24, 0xAA)),
    ("dry0.png", (0xE5, 0x39, 0x35)),
    ("dry1.png", (0x00, 0xAC, 0xC1)),
]


def sqlite_file(sql_name, version=0):
    """Runs seed/<sql_name> into a new SQLite file and returns its bytes."""
    with open(os.path.join(HERE, sql_name), encoding="utf-8") as f:
        script = f.read()
    fd, path = tempfile.mkstemp(suffix=".sdb")
    os.close(fd)
    os.remove(path)
    try:
        db = sqlite3.connect(path)
        db.executescript(script)
        db.execute("PRAGMA user_version = %d" % version)
        db.commit()
        db.execute("VACUUM")
        db.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        if os.path.exists(path):
            os.remove(path)


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9))
            + chunk(b"IEND", b""))


def jpeg(width, height, rgb):
    """A solid-colour baseline JPEG (YCbCr, no subsampling, every 8x8 block flat: DC only)."""
    r, g, b = rgb
    ycc = (0.299 * r + 0.587 * g + 0.114 * b,
           128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
           128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
    dc = [int(round((c - 128) * 8)) for c in ycc]  # quantiser 1: DC = 8 x (level - 128)
    # Huffman tables: the standard luminance DC table (categories 0..11) and an AC table whose
    # only symbol is end-of-block (0x00), code "0".
    dc_bits = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]
    dc_vals = list(range(12))
    ac_bits = [1] + [0] * 15
    ac_vals = [0]

    def codes(bits, vals):
        table, code, k = {}, 0, 0
        for length in range(1, 17):
            for _ in range(bits[length - 1]):
                table[vals[k]] = (code, length)
                code += 1
                k += 1
            code <<= 1
        return table

    dc_codes, ac_codes = codes(dc_bits, dc_vals), codes(ac_bits, ac_vals)
    bits = []

    def put(value, length):
        for i in range(length - 1, -1, -1):
            bits.append((value >> i) & 1)

    pred = [0, 0, 0]
    for _ in range(((height + 7) // 8) * ((width + 7) // 8)):
        for c in range(3):
            diff = dc[c] - pred[c]
            pred[c] = dc[c]
            cat = abs(diff).bit_length()
            put(*dc_codes[cat])
            if cat:
                put(diff if diff > 0 else diff + (1 << cat) - 1, cat)
            put(*ac_codes[0])
    bits.extend([1] * (-len(bits) % 8))
    scan = bytearray()
    for i in range(0, len(bits), 8):
        byte = int("".join(map(str, bits[i:i + 8])), 2)
        scan.append(byte)
        if byte == 0xFF:
            scan.append(0x00)

    def seg(marker, data):
        return struct.pack(">BBH", 0xFF, marker, len(data) + 2) + data
    dqt = b"\x00" + b"\x01" * 64
    sof = struct.pack(">BHHB", 8, height, width, 3) + b"\x01\x11\x00\x02\x11\x00\x03\x11\x00"
    dht = (b"\x00" + bytes(dc_bits) + bytes(dc_vals)
           + b"\x10" + bytes(ac_bits) + bytes(ac_vals))
    sos = b"\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00"
    return (b"\xff\xd8" + seg(0xE0, b"JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00")
            + seg(0xDB, dqt) + seg(0xC0, sof) + seg(0xC4, dht) + seg(0xDA, sos)
            + bytes(scan) + b"\xff\xd9")


def entries():
    """(name, bytes or None for a folder) in zip order."""
    for folder in FOLDERS:
        yield folder, None
    yield "CWBuyer/para/ini.sdb", sqlite_file("ini.sql")
    yield "CWBuyer/data/20123/cwbuyer.sdb", sqlite_file("main.sql", MAIN_DB_VERSION)
    yield "CWBuyer/data/20123/qmtrio.sdb", sqlite_file("qmtrio.sql")
    # Fallback pictures: goods without a picture (Mkqr, MkqrList, AddCategory...) and
    # suppliers/customers without one (AddCompany, DBUtil.CFact, QRep_06...).
    yield "CWBuyer/para/img_additem.png", png(200, 200, (0xCF, 0xD8, 0xDC))
    yield "CWBuyer/para/04.jpg", jpeg(64, 64, (0xFF, 0xE0, 0xB2))
    for name, rgb in WASH_ICONS:
        yield "CWBuyer/wash/" + name, png(48, 48, rgb)


def main():
    out = os.path.normpath(OUT)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    tmp = out + ".tmp"
    with zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries():
            info = zipfile.ZipInfo(name, STAMP)
            if data is None:
                info.external_attr = (0o40755 << 16) | 0x10
                z.writestr(info, b"")
            else:
                info.external_attr = 0o100644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, data)
    os.replace(tmp, out)
    with zipfile.ZipFile(out) as z:
        for info in z.infolist():
            print("%8d  %s" % (info.file_size, info.filename))
    print("wrote", out)


if __name__ == "__main__":
    main()
