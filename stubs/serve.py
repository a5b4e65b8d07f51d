"""Starts the stand-ins for the app's two outside servers on 127.0.0.1:
the licence backend (licence_server.py, always refuses) on LICENCE_PORT (default 18765) and
the IPTV provider (provider_server.py, from catalogue.json) on PROVIDER_PORT (default 18766).
Usage: python3 stubs/serve.py   (stops on Ctrl-C or SIGTERM)"""
import os
import signal
import sys
import threading
from http.server import ThreadingHTTPServer

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from licence_server import LicenceHandler  # noqa: E402
from provider_server import ProviderHandler  # noqa: E402


def main():
    servers = [
        ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("LICENCE_PORT", "18765"))), LicenceHandler),
        ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("PROVIDER_PORT", "18766"))), ProviderHandler),
    ]
    for server in servers:
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("licence backend  http://127.0.0.1:%d/api.php" % servers[0].server_address[1], flush=True)
    print("IPTV provider    http://127.0.0.1:%d/player_api.php" % servers[1].server_address[1], flush=True)
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    try:
        stop.wait()
    except KeyboardInterrupt:
        pass
    for server in servers:
        server.shutdown()


if __name__ == "__main__":
    main()
