#!/usr/bin/env python3
"""Stand-in for the remote-control rendezvous/relay server (the address ServerServiceModel fixes).

Speaks what the remote-control client (renlavik.remotecontrol.client.network) sends:
  UDP 60400, registration:  /GREET v act -> /GREETED;  /VERIFY <X.509 public key, Base64> ->
      /VERIFIED <Base64 RSA(AES-GCM(key))>;  /AUTHORIZE <Base64 RSA-private(AES-GCM(key))> ->
      /AUTHORIZED <9-digit code>;  /KEEP c -> /KEEPED c;  /EXIT c.  Unknown senders get /ERROR.
  UDP 60400, rendezvous:  +QUERY t -> +QUERIED t <"ip:port" of t, RSA with the asker's key>;
      +PUNCH t -> t gets +PUNCH asker <asker's "ip:port", RSA with t's key>, t's +PUNCHED asker
      -> asker gets +PUNCHED t;  +ROUTE t -> +ROUTEED t;  +UNROUTE t -> +UNROUTEED t.
  UDP 60400, relay: ":a:b:..." packets between two routed clients are passed on to the other one.
  TCP 60400, relay of the screen stream: a connection whose first frame ([int length]['#'][int src]
      [int dst]...) names a routed pair is joined to a connection made to dst's TCP 60401.
AES-GCM uses the shared key of RCConstants.CYPHER_KEY_SPEC; AES, GCM and RSA (PKCS#1 v1.5) are
done here with the standard library only.

Start:  python3 stubs/rc_server.py [--host 127.0.0.1]
and start the client with -Drc.server.address=<the same host>.
"""

import argparse
import base64
import os
import random
import socket
import struct
import threading
import time

SHARED_KEY = b"rc-shared-key-01"
PORT = 60400
CLIENT_TCP_PORT = 60401
KEEP_TIMEOUT = 20.0

# ---------------------------------------------------------------- AES-128 (FIPS 197), encryption only


def _xtime(a):
    return ((a << 1) ^ 0x1B) & 0xFF if a & 0x80 else a << 1


def _gmul(a, b):
    r = 0
    while b:
        if b & 1:
            r ^= a
        a = _xtime(a)
        b >>= 1
    return r


def _make_sbox():
    sbox = []
    for x in range(256):
        inv = 0 if x == 0 else next(y for y in range(1, 256) if _gmul(x, y) == 1)
        s = inv
        for i in range(1, 5):
            s ^= ((inv << i) | (inv >> (8 - i))) & 0xFF
        sbox.append(s ^ 0x63)
    return sbox


SBOX = _make_sbox()


def _expand_key(key):
    words = [list(key[i:i + 4]) for i in range(0, 16, 4)]
    rcon = 1
    for i in range(4, 44):
        t = list(words[i - 1])
        if i % 4 == 0:
            t = [SBOX[b] for b in t[1:] + t[:1]]
            t[0] ^= rcon
            rcon = _xtime(rcon)
        words.append([a ^ b for a, b in zip(words[i - 4], t)])
    return [sum(words[4 * r:4 * r + 4], []) for r in range(11)]


def _encrypt_block(round_keys, block):
    s = [a ^ b for a, b in zip(block, round_keys[0])]
    for r in range(1, 11):
        s = [SBOX[b] for b in s]
        s = [s[(i + 4 * (i % 4)) % 16] for i in range(16)]  # shift rows (column-major state)
        if r < 10:
            m = []
            for c in range(4):
                a = s[4 * c:4 * c + 4]
                m += [_gmul(a[0], 2) ^ _gmul(a[1], 3) ^ a[2] ^ a[3],
                      a[0] ^ _gmul(a[1], 2) ^ _gmul(a[2], 3) ^ a[3],
                      a[0] ^ a[1] ^ _gmul(a[2], 2) ^ _gmul(a[3], 3),
                      _gmul(a[0], 3) ^ a[1] ^ a[2] ^ _gmul(a[3], 2)]
            s = m
        s = [a ^ b for a, b in zip(s, round_keys[r])]
    return bytes(s)

# ---------------------------------------------------------------- GCM (SP 800-38D), 12-byte IV, 16-byte tag


def _gf_mult(x, y):
    z, v = 0, y
    for i in range(127, -1, -1):
        if (x >> i) & 1:
            z ^= v
        v = (v >> 1) ^ (0xE1 << 120) if v & 1 else v >> 1
    return z


def _gctr(round_keys, counter, data):
    out = bytearray()
    for i in range(0, len(data), 16):
        stream = _encrypt_block(round_keys, counter)
        out += bytes(a ^ b for a, b in zip(data[i:i + 16], stream))
        counter = counter[:12] + struct.pack(">I", (struct.unpack(">I", counter[12:])[0] + 1) & 0xFFFFFFFF)
    return bytes(out)


def _tag(round_keys, j0, cipher):
    h = int.from_bytes(_encrypt_block(round_keys, bytes(16)), "big")
    padded = cipher + bytes(-len(cipher) % 16) + struct.pack(">QQ", 0, len(cipher) * 8)
    y = 0
    for i in range(0, len(padded), 16):
        y = _gf_mult(y ^ int.from_bytes(padded[i:i + 16], "big"), h)
    return _gctr(round_keys, j0, y.to_bytes(16, "big"))


def gcm_encrypt(key, plain):
    """IV followed by the cipher text and the tag, as the client's GCMCypher writes it."""
    rk, iv = _expand_key(key), os.urandom(12)
    j0 = iv + b"\x00\x00\x00\x01"
    cipher = _gctr(rk, iv + b"\x00\x00\x00\x02", plain)
    return iv + cipher + _tag(rk, j0, cipher)


def gcm_decrypt(key, data):
    rk, iv, cipher, tag = _expand_key(key), data[:12], data[12:-16], data[-16:]
    j0 = iv + b"\x00\x00\x00\x01"
    if _tag(rk, j0, cipher) != tag:
        raise ValueError("GCM tag mismatch")
    return _gctr(rk, iv + b"\x00\x00\x00\x02", cipher)

# ---------------------------------------------------------------- RSA, PKCS#1 v1.5


def _der(data, pos):
    """Tag, content start and content end of the DER element at pos."""
    tag, length = data[pos], data[pos + 1]
    pos += 2
    if length & 0x80:
        n = length & 0x7F
        length = int.from_bytes(data[pos:pos + n], "big")
        pos += n
    return tag, pos, pos + length


def parse_public_key(b64):
    """(n, e) of an X.509 SubjectPublicKeyInfo holding an RSA key."""
    data = base64.b64decode(b64)
    _, p, _ = _der(data, 0)            # SubjectPublicKeyInfo
    _, _, p = _der(data, p)            # AlgorithmIdentifier, skipped
    _, p, _ = _der(data, p)            # BIT STRING
    _, p, _ = _der(data, p + 1)        # RSAPublicKey, after the unused-bits byte
    _, s, end = _der(data, p)
    n = int.from_bytes(data[s:end], "big")
    _, s, e_end = _der(data, end)
    return n, int.from_bytes(data[s:e_end], "big")


def rsa_encrypt(public_key, message):
    n, e = public_key
    k = (n.bit_length() + 7) // 8
    pad = bytes(random.randint(1, 255) for _ in range(k - len(message) - 3))
    m = int.from_bytes(b"\x00\x02" + pad + b"\x00" + message, "big")
    return pow(m, e, n).to_bytes(k, "big")


def rsa_open_private_encrypted(public_key, cipher):
    """Reverses an encryption made with the private key (block type 1)."""
    n, e = public_key
    k = (n.bit_length() + 7) // 8
    block = pow(int.from_bytes(cipher, "big"), e, n).to_bytes(k, "big")
    if block[:2] != b"\x00\x01":
        raise ValueError("bad RSA block")
    return block[block.index(b"\x00", 2) + 1:]

# ---------------------------------------------------------------- server


class Client:
    def __init__(self, address):
        self.address = address
        self.public_key = None
        self.key = None
        self.code = None
        self.seen = time.time()


class Server:
    def __init__(self, host):
        self.udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        self.udp.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        self.udp.bind((host, PORT))
        self.tcp = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        self.tcp.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        self.tcp.bind((host, PORT))
        self.tcp.listen(8)
        self.by_address = {}
        self.by_code = {}
        self.routes = set()
        self.lock = threading.Lock()

    def log(self, text):
        print(time.strftime("%H:%M:%S"), text, flush=True)

    def send(self, text, address):
        self.udp.sendto(text.encode("utf-8"), address)

    def registered(self, code):
        client = self.by_code.get(code)
        if client is not None and time.time() - client.seen > KEEP_TIMEOUT:
            self.drop(client)
            return None
        return client

    def drop(self, client):
        self.by_address.pop(client.address, None)
        if client.code:
            self.by_code.pop(client.code, None)
            self.routes = {r for r in self.routes if client.code not in r}

    def new_code(self):
        while True:
            code = str(random.randint(100000000, 999999999))
            if code not in self.by_code:
                return code

    def serve_udp(self):
        while True:
            data, address = self.udp.recvfrom(65535)
            try:
                with self.lock:
                    self.receive(data.decode("utf-8"), address)
            except Exception as ex:
                self.log("error %s from %s: %r" % (data[:40], address, ex))

    def receive(self, text, address):
        if text.startswith(":"):
            self.relay(text, address)
            return
        words = text.split(" ")
        command = words[0]
        client = self.by_address.get(address)
        if command == "/GREET":
            client = self.by_address[address] = Client(address)
            self.send("/GREETED", address)
        elif client is None:
            self.send("/ERROR", address)
        elif command == "/VERIFY":
            client.public_key = parse_public_key(words[1])
            client.key = str(random.randint(1, 2 ** 62))
            sealed = rsa_encrypt(client.public_key, gcm_encrypt(SHARED_KEY, client.key.encode("utf-8")))
            self.send("/VERIFIED " + base64.b64encode(sealed).decode("ascii"), address)
        elif command == "/AUTHORIZE":
            opened = rsa_open_private_encrypted(client.public_key, base64.b64decode(words[1]))
            if gcm_decrypt(SHARED_KEY, opened).decode("utf-8") != client.key:
                self.send("/ERROR", address)
                return
            if client.code is None:
                client.code = self.new_code()
                self.by_code[client.code] = client
                self.log("registered %s at %s:%d" % ((client.code,) + address))
            client.seen = time.time()
            self.send("/AUTHORIZED " + client.code, address)
        elif client.code is None:
            self.send("/ERROR", address)
        elif command == "/KEEP":
            client.seen = time.time()
            self.send("/KEEPED " + client.code, address)
        elif command == "/EXIT":
            self.log("exited %s" % client.code)
            self.drop(client)
        else:
            self.rendezvous(client, command, words[1], words)

    def rendezvous(self, client, command, code, words):
        client.seen = time.time()
        if command == "+PUNCHED":
            # The punched side answers for the asker named in code.
            asker = self.registered(code)
            if asker is not None:
                self.send("+PUNCHED " + client.code, asker.address)
            return
        target = self.registered(code)
        if target is None:
            self.log("%s asked for unknown code %s" % (client.code, code))
            return
        if command == "+QUERY":
            place = "%s:%d" % target.address
            sealed = rsa_encrypt(client.public_key, place.encode("utf-8"))
            self.send("+QUERIED %s %s" % (code, base64.b64encode(sealed).decode("ascii")), client.address)
        elif command == "+PUNCH":
            place = "%s:%d" % client.address
            sealed = rsa_encrypt(target.public_key, place.encode("utf-8"))
            self.send("+PUNCH %s %s" % (client.code, base64.b64encode(sealed).decode("ascii")), target.address)
        elif command == "+ROUTE":
            self.routes.add(frozenset((client.code, code)))
            self.log("route %s - %s" % (client.code, code))
            self.send("+ROUTEED " + code, client.address)
        elif command == "+UNROUTE":
            self.routes.discard(frozenset((client.code, code)))
            self.log("unroute %s - %s" % (client.code, code))
            self.send("+UNROUTEED " + code, client.address)

    def relay(self, text, address):
        parts = text.split(":", 3)
        if len(parts) < 4 or frozenset((parts[1], parts[2])) not in self.routes:
            return
        sender, target = self.registered(parts[1]), self.registered(parts[2])
        if sender is not None and target is not None and sender.address == address:
            sender.seen = time.time()
            self.send(text, target.address)

    def serve_tcp(self):
        while True:
            conn, _ = self.tcp.accept()
            threading.Thread(target=self.join_stream, args=(conn,), daemon=True).start()

    def join_stream(self, conn):
        try:
            head = self.read_exactly(conn, 4)
            frame = self.read_exactly(conn, struct.unpack(">i", head)[0])
            src, dst = (str(v) for v in struct.unpack(">ii", frame[1:9]))
            with self.lock:
                routed = frozenset((src, dst)) in self.routes
                target = self.registered(dst)
            if frame[:1] != b"#" or not routed or target is None:
                conn.close()
                return
            other = socket.create_connection((target.address[0], CLIENT_TCP_PORT), timeout=8)
            other.settimeout(None)
            other.sendall(head + frame)
            self.log("screen stream %s -> %s" % (src, dst))
            threading.Thread(target=self.pipe, args=(other, conn), daemon=True).start()
            self.pipe(conn, other)
        except Exception as ex:
            self.log("screen stream error: %r" % ex)
            conn.close()

    @staticmethod
    def read_exactly(conn, n):
        data = b""
        while len(data) < n:
            chunk = conn.recv(n - len(data))
            if not chunk:
                raise EOFError("stream closed")
            data += chunk
        return data

    @staticmethod
    def pipe(source, sink):
        try:
            while True:
                data = source.recv(65536)
                if not data:
                    break
                sink.sendall(data)
        except OSError:
            pass
        finally:
            for s in (source, sink):
                try:
                    s.shutdown(socket.SHUT_RDWR)
                except OSError:
                    pass
                s.close()


def main():
    parser = argparse.ArgumentParser(description="Remote-control rendezvous/relay server stand-in")
    parser.add_argument("--host", default="127.0.0.1")
    host = parser.parse_args().host
    server = Server(host)
    server.log("listening on %s UDP/TCP %d" % (host, PORT))
    threading.Thread(target=server.serve_tcp, daemon=True).start()
    server.serve_udp()


if __name__ == "__main__":
    main()
