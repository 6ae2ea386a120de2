#!/usr/bin/env python3
"""Stand-in for the error-report receiver (the URL App.report().setUrl names).

net.norvoto.ws.system.Report POSTs the part of the program's error.log written since its last
report, as a form: application, version, serial, instance, log. Each report is stored as a file
report-<n>.txt in --dir (the fields, then the log) and answered with 200, after which the program
moves its report position on.

Start:  python3 stubs/report_server.py --port 18081 --dir /tmp/reports
and start the program with -Dcash.report.url=http://127.0.0.1:18081/
"""

import argparse
import http.server
import os
import sys
import threading
import urllib.parse


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=18081)
    parser.add_argument("--dir", default="reports")
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    lock = threading.Lock()

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode("utf-8")
            form = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
            if "log" not in form or not form.get("application"):
                self.send_error(400, "application and log are needed")
                return
            with lock:
                n = len(os.listdir(args.dir)) + 1
                path = os.path.join(args.dir, "report-%d.txt" % n)
                with open(path, "w", encoding="utf-8") as f:
                    for k in ("application", "version", "serial", "instance"):
                        f.write("%s: %s\n" % (k, form.get(k, "")))
                    f.write("\n" + form["log"])
            sys.stdout.write("report %s from %s %s, %d characters of log\n"
                             % (path, form["application"], form.get("version", ""), len(form["log"])))
            sys.stdout.flush()
            self.send_response(200)
            self.send_header("Content-Length", "0")
            self.end_headers()

        def log_message(self, *a):
            pass

    httpd = http.server.ThreadingHTTPServer((args.host, args.port), Handler)
    print("error-report stand-in on http://%s:%d/" % (args.host, args.port), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
