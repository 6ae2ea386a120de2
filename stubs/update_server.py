#!/usr/bin/env python3
"""Stand-in for the update list server (the URL UpdaterModule.setUpdateListUrl names).

net.norvoto.ws3.updater.Updater reads <update list URL>/update-linux.txt (update-windows.txt on
Windows), a properties text: app.version.decimal, app.version.public and url, the address of the
update installer jar, which FileUtils.fileDownload then fetches. This server offers one version:
the list is made from --version, --public and the installer file --installer, served under its
own name.

Start:  python3 stubs/update_server.py --port 18080 --version 99.0 --public 99.0 --installer FILE.jar
and start the program with -Dcash.update.url=http://127.0.0.1:18080/resource/cash-3/update
"""

import argparse
import http.server
import os
import sys


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("--version", required=True, help="decimal version, e.g. 99.0")
    parser.add_argument("--public", help="public version name (default: --version)")
    parser.add_argument("--installer", required=True, help="update installer jar to offer")
    args = parser.parse_args()
    name = os.path.basename(args.installer)

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_GET(self):
            path = self.path.split("?")[0]
            if path.endswith("/update-linux.txt") or path.endswith("/update-windows.txt"):
                host = self.headers.get("Host", "%s:%d" % (args.host, args.port))
                body = ("app.version.decimal=%s\napp.version.public=%s\nurl=http://%s/%s\n"
                        % (args.version, args.public or args.version, host, name)).encode("utf-8")
                kind = "text/plain; charset=UTF-8"
            elif path == "/" + name:
                with open(args.installer, "rb") as f:
                    body = f.read()
                kind = "application/java-archive"
            else:
                self.send_error(404)
                return
            sys.stdout.write("GET %s (%d bytes)\n" % (path, len(body)))
            sys.stdout.flush()
            self.send_response(200)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *a):
            pass

    httpd = http.server.ThreadingHTTPServer((args.host, args.port), Handler)
    print("update list stand-in on http://%s:%d/" % (args.host, args.port), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
