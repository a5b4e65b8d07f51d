"""Stand-in for an outside server: the app maker's device-activation (licence) backend,
POST /api.php?action=check|get_m3u|get_config|delete_playlist|set_offline with a JSON body.
It is a licence server, so it always refuses: no device is ever activated here.
Python 3 standard library only; started by stubs/serve.py."""
import json
from http.server import BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlsplit

REFUSALS = {
    "check": {"status": "not_found", "message": "Device not activated"},
    "get_m3u": {"has_m3u": False, "playlists": [], "message": "Device not activated"},
    "get_config": {"status": "error", "message": "Device not activated"},
    "delete_playlist": {"status": "error", "message": "Device not activated"},
    "set_offline": {"status": "error", "message": "Device not activated"},
}


class LicenceHandler(BaseHTTPRequestHandler):

    def send(self, code, answer):
        body = json.dumps(answer).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlsplit(self.path)
        action = parse_qs(url.query).get("action", [None])[0]
        length = int(self.headers.get("Content-Length") or 0)
        try:
            request = json.loads(self.rfile.read(length) or b"null")
        except ValueError:
            request = None
        if url.path != "/api.php" or action not in REFUSALS:
            return self.send(404, {"status": "error", "message": "Unknown action"})
        if not isinstance(request, dict) or not request.get("mac"):
            return self.send(400, {"status": "error", "message": "mac is required"})
        self.send(200, REFUSALS[action])
