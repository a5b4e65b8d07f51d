"""Stand-in for an outside server: the user's IPTV provider (Xtream Codes API, M3U playlist,
stream, catch-up and image paths), working from the catalogue in stubs/catalogue.json.
Python 3 standard library only; started by stubs/serve.py."""
import base64
import hashlib
import json
import os
import struct
import time
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json"), encoding="utf-8") as f:
    CAT = json.load(f)

LIVE = {str(c["stream_id"]): c for c in CAT["live"]}
MOVIES = {str(m["stream_id"]): m for m in CAT["movies"]}
SERIES = {str(s["series_id"]): s for s in CAT["series"]}
EPISODES = {str(e["id"]): e for s in CAT["series"] for season in s["seasons"] for e in season["episodes"]}
IMAGES = {c["logo"] for c in CAT["live"]} | {m["poster"] for m in CAT["movies"]} | {s["cover"] for s in CAT["series"]}

# A few bytes in each container's own format, enough for a player to see what it is served.
MEDIA = {
    "ts": ("video/mp2t", (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 8),
    "mp4": ("video/mp4", struct.pack(">I4s4sI4s4s", 24, b"ftyp", b"isom", 512, b"isom", b"mp41")),
    "mkv": ("video/x-matroska", b"\x1a\x45\xdf\xa3\x9f\x42\x86\x81\x01\x42\x82\x88matroska"),
}


def find_user(username, password):
    return next((u for u in CAT["users"] if u["username"] == username and u["password"] == password), None)


def exp_date(user):
    now = int(time.time())
    return now - now % 86400 + user["exp_days"] * 86400


def is_active(user):
    return user is not None and user["status"] == "Active" and exp_date(user) > time.time()


def login_answer(user, host):
    if user is None:
        return {"user_info": {"auth": 0}}
    return {
        "user_info": {
            "username": user["username"], "password": user["password"], "auth": 1,
            "status": user["status"], "exp_date": str(exp_date(user)), "is_trial": "0",
            "active_cons": "0", "max_connections": str(user["max_connections"]),
        },
        # url carries the port: the app puts only a scheme in front of it for catch-up URLs.
        "server_info": {"url": host, "port": host.rpartition(":")[2] if ":" in host else "80",
                        "server_protocol": "http", "timestamp_now": int(time.time())},
    }


def image(host, name):
    return f"http://{host}/images/{name}.png"


def rating_5(value):
    return round(float(value) / 2, 1) if value else 0


def live_item(c, host):
    return {"stream_id": c["stream_id"], "name": c["name"], "stream_type": "live", "stream_icon": image(host, c["logo"]),
            "category_id": c["category_id"], "tv_archive": c["tv_archive"], "tv_archive_duration": c["tv_archive_duration"]}


def movie_item(m, host):
    keys = ("stream_id", "name", "category_id", "container_extension", "rating", "year", "plot", "cast", "director", "genre", "duration")
    return dict({k: m[k] for k in keys}, stream_type="movie", stream_icon=image(host, m["poster"]), rating_5based=rating_5(m["rating"]))


def series_item(s, host):
    keys = ("series_id", "name", "category_id", "rating", "year", "releaseDate", "plot", "cast", "director", "genre")
    return dict({k: s[k] for k in keys}, cover=image(host, s["cover"]), rating_5based=rating_5(s["rating"]))


def vod_info(m, host):
    info = {k: m[k] for k in ("name", "plot", "rating", "releasedate", "cast", "director", "genre", "duration")}
    info.update(movie_image=image(host, m["poster"]), backdrop_path=[image(host, m["poster"])], rating_5based=rating_5(m["rating"]))
    return {"info": info, "movie_data": {k: m[k] for k in ("stream_id", "name", "category_id", "container_extension")}}


def series_info(s, host):
    info = {k: s[k] for k in ("name", "plot", "rating", "releaseDate", "cast", "director", "genre")}
    info.update(cover=image(host, s["cover"]), backdrop_path=[image(host, s["cover"])], rating_5based=rating_5(s["rating"]))
    seasons, episodes = [], {}
    for season in s["seasons"]:
        n = season["season_number"]
        seasons.append({"season_number": n, "name": season["name"], "episode_count": len(season["episodes"]), "cover": image(host, s["cover"])})
        episodes[str(n)] = [dict(e, id=str(e["id"]), season=n, info={"movie_image": image(host, s["cover"])}) for e in season["episodes"]]
    return {"info": info, "seasons": seasons, "episodes": episodes}


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def schedule(c):
    """The channel's programme list laid end to end around now: some ended, one on air, some to come."""
    step = CAT["programme_minutes"] * 60
    now = int(time.time())
    current = now - now % step
    out = []
    for k in range(-CAT["programmes_before_now"], CAT["programmes_after_now"] + 1):
        start = current + k * step
        title, description = c["programmes"][(start // step) % len(c["programmes"])]
        fmt = lambda t: datetime.fromtimestamp(t).strftime("%Y-%m-%d %H:%M:%S")
        out.append({"title": b64(title), "description": b64(description), "start": fmt(start), "end": fmt(start + step),
                    "start_timestamp": start, "stop_timestamp": start + step, "channel_id": str(c["stream_id"])})
    return out


def short_epg(c, limit):
    items = schedule(c)
    if limit is None or limit >= len(items):
        return items
    low = max(0, CAT["programmes_before_now"] - (limit - 1) // 2)
    return items[low:low + limit]


def playlist(user, host):
    base, creds = f"http://{host}", f"{user['username']}/{user['password']}"
    names = {c["category_id"]: c["category_name"] for key in ("live_categories", "vod_categories", "series_categories") for c in CAT[key]}
    lines = ["#EXTM3U"]

    def add(name, logo, group, url):
        lines.append(f'#EXTINF:-1 tvg-name="{name}" tvg-logo="{image(host, logo)}" group-title="{group}",{name}')
        lines.append(url)

    for c in CAT["live"]:
        add(c["name"], c["logo"], names[c["category_id"]], f"{base}/live/{creds}/{c['stream_id']}.ts")
    for m in CAT["movies"]:
        add(m["name"], m["poster"], names[m["category_id"]], f"{base}/movie/{creds}/{m['stream_id']}.{m['container_extension']}")
    for s in CAT["series"]:
        for season in s["seasons"]:
            for e in season["episodes"]:
                name = f"{s['name']} S{season['season_number']:02d} E{e['episode_num']:02d}"
                add(name, s["cover"], names[s["category_id"]], f"{base}/series/{creds}/{e['id']}.{e['container_extension']}")
    return "\n".join(lines) + "\n"


def png(name):
    """A solid placeholder, 64x96, its colour taken from the name."""
    w, h = 64, 96
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    raw = (b"\x00" + bytes((64 + r // 2, 64 + g // 2, 64 + b // 2)) * w) * h
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def catch_up_ok(c, minutes, start_text):
    try:
        start = datetime.strptime(start_text, "%Y-%m-%d:%H-%M").timestamp()
    except ValueError:
        return False
    now = time.time()
    return (c["tv_archive"] == 1 and minutes.isdigit() and int(minutes) > 0
            and now - c["tv_archive_duration"] * 86400 <= start < now)


class ProviderHandler(BaseHTTPRequestHandler):

    def send(self, code, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [unquote(p) for p in url.path.strip("/").split("/")]
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        if parts == ["player_api.php"]:
            return self.player_api(query, host)
        if parts == ["get.php"]:
            return self.send_playlist(query.get("username"), query.get("password"), host)
        if len(parts) == 4 and parts[0] == "m3u" and parts[3] == "playlist.m3u":
            return self.send_playlist(parts[1], parts[2], host)
        if len(parts) == 2 and parts[0] == "images" and parts[1].endswith(".png") and parts[1][:-4] in IMAGES:
            return self.send(200, png(parts[1][:-4]), "image/png")
        if parts[0] in ("live", "movie", "series", "timeshift") and len(parts) >= 4:
            return self.send_stream(parts, host)
        self.send(404, {"error": "not found"})

    def player_api(self, q, host):
        user = find_user(q.get("username"), q.get("password"))
        action = q.get("action")
        if action is None or not is_active(user):
            return self.send(200, login_answer(user, host))
        category = q.get("category_id")
        lists = {"get_live_streams": (CAT["live"], live_item), "get_vod_streams": (CAT["movies"], movie_item),
                 "get_series": (CAT["series"], series_item)}
        if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
            return self.send(200, CAT[action[4:]])
        if action in lists:
            items, build = lists[action]
            return self.send(200, [build(i, host) for i in items if category is None or i["category_id"] == category])
        if action == "get_vod_info" and q.get("vod_id") in MOVIES:
            return self.send(200, vod_info(MOVIES[q["vod_id"]], host))
        if action == "get_series_info" and q.get("series_id") in SERIES:
            return self.send(200, series_info(SERIES[q["series_id"]], host))
        if action == "get_short_epg":
            limit = q.get("limit")
            c = LIVE.get(q.get("stream_id"))
            return self.send(200, {"epg_listings": short_epg(c, int(limit) if limit and limit.isdigit() else None) if c else []})
        if action == "get_simple_data_table":
            wanted = CAT["live"] if "stream_id" not in q else [LIVE[q["stream_id"]]] if q["stream_id"] in LIVE else []
            return self.send(200, {"epg_listings": {str(c["stream_id"]): schedule(c) for c in wanted}})
        self.send(404, {"error": f"unknown action or id: {action}"})

    def send_playlist(self, username, password, host):
        user = find_user(username, password)
        if not is_active(user):
            return self.send(401, "Unauthorized\n", "text/plain")
        self.send(200, playlist(user, host), "audio/x-mpegurl")

    def send_stream(self, parts, host):
        kind, username, password, last = parts[0], parts[1], parts[2], parts[-1]
        if not is_active(find_user(username, password)):
            return self.send(401, "Unauthorized\n", "text/plain")
        stream_id, _, ext = last.rpartition(".")
        if kind == "live" and len(parts) == 4:
            ok = ext == "ts" and stream_id in LIVE
        elif kind == "movie" and len(parts) == 4:
            ok = stream_id in MOVIES and MOVIES[stream_id]["container_extension"] == ext
        elif kind == "series" and len(parts) == 4:
            ok = stream_id in EPISODES and EPISODES[stream_id]["container_extension"] == ext
        elif kind == "timeshift" and len(parts) == 6:
            ok = ext == "ts" and stream_id in LIVE and catch_up_ok(LIVE[stream_id], parts[3], parts[4])
        else:
            ok = False
        if not ok:
            return self.send(404, "Not found\n", "text/plain")
        content_type, body = MEDIA[ext]
        self.send(200, body, content_type)
