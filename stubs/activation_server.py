#!/usr/bin/env python3
"""Stand-in for the online activation server (the URL OnlineActivator.setUrl names).

Speaks what net.norvoto.onlineactivation.OnlineActivator sends: HTTPS POST, form fields.
  object=authentication&command=seed&p=<public password>&identifier=<id>
      -> a new random seed for that identifier (ERROR #003 wrong public password,
         ERROR #006 no identifier)
  object=activation&command=getKey&p=..&key=<hash>&identifier=<id>&activationCode=<code>
      -> the checks of the server: ERROR #003 wrong public password, ERROR #005 no seed was
         asked for the identifier, ERROR #004 key is not Adler-32(seed + private password) as
         eight hex digits; each seed is used once. This stand-in sells no licence, so every code
         that passes the checks is refused: ERROR #010 (invalid activation code).
  anything else -> ERROR #009 (invalid command).
The passwords are the ones the program's activation dialog sets (--public-password,
--private-password).

It needs TLS (the client is HttpsService). On start it makes a self-signed certificate for
127.0.0.1 in --dir with openssl (cert.pem, key.pem) unless one is there. Start:
  python3 stubs/activation_server.py --port 18443 --dir /tmp/activation
  keytool -importcert -noprompt -alias activation -file /tmp/activation/cert.pem \
      -keystore /tmp/activation/trust.p12 -storetype PKCS12 -storepass changeit
and start the program with
  -Dcash.activation.url=https://127.0.0.1:18443/ -Djavax.net.ssl.trustStore=/tmp/activation/trust.p12
  -Djavax.net.ssl.trustStorePassword=changeit
"""

import argparse
import http.server
import os
import secrets
import ssl
import subprocess
import sys
import threading
import urllib.parse
import zlib


class Server:
    def __init__(self, public_password, private_password):
        self.public_password = public_password
        self.private_password = private_password
        self.seeds = {}
        self.lock = threading.Lock()

    def answer(self, form):
        if form.get("p", "") != self.public_password:
            return "ERROR #003"
        obj, command, ident = form.get("object"), form.get("command"), form.get("identifier", "")
        if obj == "authentication" and command == "seed":
            if not ident:
                return "ERROR #006"
            seed = secrets.token_hex(16)
            with self.lock:
                self.seeds[ident] = seed
            return seed
        if obj == "activation" and command == "getKey":
            with self.lock:
                seed = self.seeds.pop(ident, None)
            if seed is None:
                return "ERROR #005"
            expected = "%08x" % (zlib.adler32((seed + self.private_password).encode("utf-8")) & 0xFFFFFFFF)
            if form.get("key", "") != expected:
                return "ERROR #004"
            # No licence is sold here: no code has an activation key.
            return "ERROR #010"
        return "ERROR #009"


def make_certificate(directory):
    cert, key = os.path.join(directory, "cert.pem"), os.path.join(directory, "key.pem")
    if not (os.path.exists(cert) and os.path.exists(key)):
        os.makedirs(directory, exist_ok=True)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost",
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
    return cert, key


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=18443)
    parser.add_argument("--dir", default="activation-stub")
    parser.add_argument("--public-password", default="PUBLIC_PASSWORD_PLACEHOLDER")
    parser.add_argument("--private-password", default="PRIVATE_PASSWORD_PLACEHOLDER")
    args = parser.parse_args()
    server = Server(args.public_password, args.private_password)

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode("utf-8")
            form = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
            text = server.answer(form).encode("utf-8")
            sys.stdout.write("%s %s -> %s\n" % (form.get("object"), form.get("command"), text.decode()))
            sys.stdout.flush()
            self.send_response(200)
            self.send_header("Content-Type", "text/plain; charset=UTF-8")
            self.send_header("Content-Length", str(len(text)))
            self.end_headers()
            self.wfile.write(text)

        def log_message(self, *a):
            pass

    cert, key = make_certificate(args.dir)
    httpd = http.server.ThreadingHTTPServer((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    httpd.socket = context.wrap_socket(httpd.socket, server_side=True)
    print("activation stand-in on https://%s:%d/ (certificate %s)" % (args.host, args.port, cert), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
