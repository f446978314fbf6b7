#!/usr/bin/env python3
"""Replacement backend server (stand-in for the app's own backend, which can't be had here).

A small HTTP server on 127.0.0.1 that does the backend's work from the requests the app sends
through URLFetcher:
  GET  /query                  server lookup: {"a": 1, "b": "<this server's own address>"}
  POST /1/device/register      registers a DeviceInfo, answers {"user_token": ...}
  POST /1/device/applist       keeps the app list of a registered token
  POST /1/campaign/check       the current campaign of campaigns.json, 10000 when none is new
  POST /1/version/check        compares version_code with the entry of releases.json
  POST /1/userbehavior/upload  unzips (gzip) and keeps behaviour events
  POST /1/message/feedback     keeps a feedback receipt
Answers are {"error": N, "msg": ..., "data": ...}: 0 done, 10000 nothing new, 10001 unknown
user token, 10002 bad request.

Start:  python3 stubs/backend/server.py [--port N] [--data DIR]
Port 0 (the default) takes a free port; the first line printed is "listening <port>".
DIR (default: <tmp>/backend-stub) may hold campaigns.json and releases.json, read on each
request (else the ones of this folder are served), and gets state.json, where registered
devices, app lists, events and feedback are kept.
"""
import argparse
import gzip
import json
import os
import secrets
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
lock = threading.Lock()


class Store:
    def __init__(self, data_dir):
        self.data_dir = data_dir
        self.path = os.path.join(data_dir, 'state.json')
        self.state = {'devices': {}, 'applists': {}, 'events': {}, 'feedback': []}
        if os.path.exists(self.path):
            with open(self.path) as f:
                self.state.update(json.load(f))

    def save(self):
        tmp = self.path + '.tmp'
        with open(tmp, 'w') as f:
            json.dump(self.state, f, indent=1)
        os.replace(tmp, self.path)

    def data_file(self, name):
        path = os.path.join(self.data_dir, name)
        if not os.path.exists(path):
            path = os.path.join(HERE, name)
        with open(path) as f:
            return json.load(f)


def reply(error, msg='ok', data=None):
    body = {'error': error, 'msg': msg}
    if data is not None:
        body['data'] = data
    return body


def register(store, req):
    token = req.get('user_token')
    if not token or token not in store.state['devices']:
        token = secrets.token_hex(16)
    req['user_token'] = token
    req['registered_at'] = int(time.time() * 1000)
    store.state['devices'][token] = req
    return reply(0, data={'user_token': token})


def known(store, token):
    return bool(token) and token in store.state['devices']


def applist(store, req):
    token = req.get('user_token')
    if not known(store, token):
        return reply(10001, 'unknown user token')
    apps = req.get('applications') or []
    store.state['applists'][token] = [
        {'pkg_name': a.get('pkg_name'), 'version_code': a.get('version_code')} for a in apps]
    return reply(0)


def in_window(campaign, now):
    start, end = campaign.get('start_date'), campaign.get('end_date')
    return (not start or start <= now) and (not end or now < end)


def campaign_check(store, req):
    now = time.strftime('%Y%m%d%H%M', time.localtime())
    lang = req.get('lang') or ''
    for c in store.data_file('campaigns.json'):
        langs = c.get('langs')
        if not in_window(c, now) or (langs and lang not in langs):
            continue
        if c.get('campaign_id') == req.get('current_campaign'):
            break
        return reply(0, data={k: v for k, v in c.items() if k != 'langs'})
    return reply(10000, 'no new campaign')


def version_check(store, req):
    release = store.data_file('releases.json').get(req.get('pkg') or '')
    if release is None:
        return reply(10000, 'unknown package')
    if int(req.get('version_code') or 0) < int(release['version_code']):
        return reply(0, data={'desc': release['desc'], 'url': release['url']})
    return reply(10000, 'latest version')


def upload_events(store, req):
    token = req.get('user_token')
    if not known(store, token):
        return reply(10001, 'unknown user token')
    events = [{'log_time': int(e['log_time']), 'event_type': int(e['event_type'])}
              for e in req.get('events') or []]
    store.state['events'].setdefault(token, []).extend(events)
    return reply(0, 'received %d' % len(events))


def feedback(store, req):
    if not req.get('message_id'):
        return reply(10002, 'no message id')
    store.state['feedback'].append({'message_id': req['message_id'],
                                    'user_token': req.get('user_token'),
                                    'rooted': bool(req.get('rooted')),
                                    'time': int(time.time() * 1000)})
    return reply(0)


ROUTES = {
    '/1/device/register': register,
    '/1/device/applist': applist,
    '/1/campaign/check': campaign_check,
    '/1/version/check': version_check,
    '/1/userbehavior/upload': upload_events,
    '/1/message/feedback': feedback,
}


def json_body(headers, raw):
    if headers.get('Content-Encoding', '').lower() == 'gzip' or raw[:2] == b'\x1f\x8b':
        raw = gzip.decompress(raw)
    ctype = headers.get('Content-Type', '')
    if ctype.startswith('multipart/form-data'):
        # a form upload: the JSON is the content of the first part
        boundary = ('--' + ctype.split('boundary=', 1)[1].strip('"')).encode()
        part = raw.split(boundary)[1]
        raw = part.split(b'\r\n\r\n', 1)[1].rsplit(b'\r\n', 1)[0]
        if raw[:2] == b'\x1f\x8b':
            raw = gzip.decompress(raw)
    return json.loads(raw.decode('utf-8'))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send_json(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        if 'gzip' in self.headers.get('Accept-Encoding', ''):
            data = gzip.compress(data)
            self.send_header('Content-Encoding', 'gzip')
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path.split('?')[0] != '/query':
            return self.send_json(404, reply(404, 'not found'))
        host, port = self.server.server_address[:2]
        self.send_json(200, {'a': 1, 'b': 'http://%s:%d' % (host, port)})

    def do_POST(self):
        route = ROUTES.get(self.path.split('?')[0].rstrip('/'))
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if route is None:
            return self.send_json(404, reply(404, 'not found'))
        try:
            req = json_body(self.headers, raw)
        except (ValueError, IndexError, OSError):
            return self.send_json(400, reply(10002, 'bad request'))
        with lock:
            answer = route(self.server.store, req)
            self.server.store.save()
        self.send_json(200, answer)

    def log_message(self, fmt, *args):
        sys.stderr.write('backend: ' + fmt % args + '\n')


def main():
    ap = argparse.ArgumentParser(description='replacement backend server')
    ap.add_argument('--port', type=int, default=0)
    ap.add_argument('--data', default=os.path.join(tempfile.gettempdir(), 'backend-stub'))
    args = ap.parse_args()
    os.makedirs(args.data, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.store = Store(args.data)
    print('listening %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
