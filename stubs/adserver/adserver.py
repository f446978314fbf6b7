#!/usr/bin/env python3
"""Stand-in for the ad SDK's (com.obmetra.dl) ad and upload servers: a plain HTTP server on
127.0.0.1, not the real service.

POST /adserver/v1/promote/ads/sdk/v4  the offer request: a JSON body with placement_id and count,
    and a "token" header. Answers 200 {"ads": [...]} with up to count ads that the data file holds
    for the placement, 204 when it holds none, 400 with an error text for a malformed request.
POST /android/v4/pkg/aps.php and /adserver/v1/sdk/crash  the app list and crash uploads: each body
    is written to a new file in the output dir, answer 200.

Usage: python3 adserver.py [--port N] [--data offers.json] [--out DIR]
Port 0 takes a free port; the first line printed is "port N".
"""
import argparse
import json
import os
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOADS = {"/android/v4/pkg/aps.php": "applist", "/adserver/v1/sdk/crash": "crash"}
counter = iter(range(1, 1 << 30))
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, text=""):
        data = text.encode("utf-8")
        self.send_response(code)
        if code != 204:
            self.send_header("Content-Type", "application/json" if code == 200 else "text/plain")
            self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if code != 204:
            self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if self.path in UPLOADS:
            with lock:
                name = "%s-%d.txt" % (UPLOADS[self.path], next(counter))
            with open(os.path.join(self.server.out, name), "w", encoding="utf-8") as f:
                f.write(body)
            return self.answer(200, "{}")
        if self.path != "/adserver/v1/promote/ads/sdk/v4":
            return self.answer(404, "no such path")
        if not self.headers.get("token"):
            return self.answer(400, "token required")
        try:
            request = json.loads(body)
            placement = request["placement_id"]
            count = int(request["count"])
        except (ValueError, KeyError, TypeError):
            return self.answer(400, "malformed request: placement_id and count required")
        with open(self.server.data, encoding="utf-8") as f:
            ads = json.load(f).get(placement, [])[:max(count, 0)]
        if not ads:
            return self.answer(204)
        self.answer(200, json.dumps({"ads": ads}))

    def log_message(self, fmt, *args):
        sys.stderr.write("adserver: " + (fmt % args) + "\n")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(HERE, "offers.json"))
    parser.add_argument("--out", default=None)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data = args.data
    server.out = args.out or tempfile.mkdtemp(prefix="adserver-")
    os.makedirs(server.out, exist_ok=True)
    print("port %d" % server.server_address[1], flush=True)
    print("uploads in %s" % server.out, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
