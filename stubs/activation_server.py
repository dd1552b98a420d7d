# 代替运营商激活服务器(无法获得)的桩，始终拒绝激活(hRet=1, status=1000)
# 启动: python3 stubs/activation_server.py 8787
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class H(BaseHTTPRequestHandler):
    def do_GET(self):
        b = b"hRet=1\r\nstatus=1000\r\n"
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(b)))
        self.end_headers()
        self.wfile.write(b)

    def log_message(self, *a):
        pass


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8787
HTTPServer(("127.0.0.1", port), H).serve_forever()
