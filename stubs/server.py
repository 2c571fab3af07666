#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

Serves POST /api/api?api_name=NAME&device_id=ID on 127.0.0.1 and answers
{"code": N, "data": {...}} computed from its state: devices and routes seeded
from data.json beside this file, kept in memory. One line is printed for each
request: api, device, body and answer.

    python3 stubs/server.py [port]     (default 8080)
"""
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CODE_REPEAT = 8001      # the same stop code from one device within a minute
SERVER_ERROR = 6001     # an api this server does not know
NOT_FOUND = 1           # a device without a car
REPEAT_SECONDS = 60

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    STATE = json.load(f)
STATE["registered"] = {}
STATE["locations"] = []
STATE["stop_submits"] = {}
LOCK = threading.Lock()


def now_text():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def route_of(device_id):
    device = STATE["devices"].get(device_id)
    if not device or device.get("carId") is None:
        return None
    return STATE["routes"].get(str(device["routeId"]))


def register_device(device_id, body):
    STATE["registered"][device_id] = body.get("versionCode")
    STATE["devices"].setdefault(device_id, {})
    return {"code": 0}


def find_device(device_id, body):
    device = STATE["devices"].get(device_id)
    if not device or device.get("carId") is None:
        return {"code": NOT_FOUND}
    return {"code": 0, "data": {k: device[k] for k in ("carId", "carNo", "routeId", "status")}}


def list_car_stop(device_id, body):
    route = route_of(device_id)
    if route is None:
        return {"code": NOT_FOUND}
    if route["changedAt"] <= body.get("lastUpdateTime", ""):
        return None
    return {"code": 0, "data": {"lastUpdateTime": now_text(), "carStopResponseDtos": route["stops"]}}


def list_daily_schedule(device_id, body):
    route = route_of(device_id)
    if route is None:
        return {"code": NOT_FOUND}
    today = time.strftime("%Y-%m-%d")
    return {"code": 0, "data": {"dailyScheduleResponseDtos": [
        {"no": d["no"], "time": today + " " + d["time"]} for d in route["departures"]]}}


def submit_geo_location(device_id, body):
    STATE["locations"].append(dict(body, deviceId=device_id))
    return {"code": 0}


def submit_all_geo_location(device_id, body):
    for item in body.get("items") or []:
        STATE["locations"].append(dict(item, deviceId=device_id))
    return {"code": 0}


def submit_stop_location(device_id, body):
    route = route_of(device_id)
    if route is None:
        return {"code": NOT_FOUND}
    key = (device_id, body.get("stopCode"))
    last = STATE["stop_submits"].get(key)
    if last is not None and time.time() - last < REPEAT_SECONDS:
        return {"code": CODE_REPEAT}
    STATE["stop_submits"][key] = time.time()
    fields = {"code": body.get("stopCode"), "name": body.get("stopName"),
              "latitude": body.get("latitude"), "longitude": body.get("longitude"),
              "radius": int(body.get("stopRadius") or 0)}
    for corner in ("x1", "y1", "x2", "y2", "x3", "y3", "x4", "y4"):
        fields[corner] = body.get(corner) or ""
    stops = route["stops"]
    stop = next((s for s in stops if s["stopId"] == body.get("stopId")), None)
    if stop is None:
        if body.get("stopId") is not None:
            return {"code": NOT_FOUND}
        stop = {"stopId": max(s["stopId"] for s in stops) + 1, "seq": max(s["seq"] for s in stops) + 1}
        stops.append(stop)
    stop.update(fields)
    route["changedAt"] = now_text()
    return {"code": 0}


APIS = {
    "registerDevice": register_device,
    "findDevice": find_device,
    "listCarStop": list_car_stop,
    "listDailySchedule": list_daily_schedule,
    "submitGeoLocation": submit_geo_location,
    "submitAllGeoLocation": submit_all_geo_location,
    "submitStopLocation": submit_stop_location,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        if url.path != "/api/api":
            self.send_error(404)
            return
        query = parse_qs(url.query)
        api = query.get("api_name", [""])[0]
        device_id = query.get("device_id", [""])[0]
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        try:
            body = json.loads(raw) if raw.strip() else {}
        except ValueError:
            body = {}
        with LOCK:
            api_call = APIS.get(api)
            answer = api_call(device_id, body) if api_call else {"code": SERVER_ERROR}
        text = json.dumps(answer, ensure_ascii=False)
        print(f"api={api} device={device_id} body={raw} answer={text}", flush=True)
        data = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"API stand-in on http://127.0.0.1:{port}/api/api", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
