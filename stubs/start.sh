#!/usr/bin/env bash
# Starts the stand-ins in the background: the HTTP stub server (ports 80, 8282) and prosody (IM and push, port 6222).
# Logs and state go to ${STUBS_RUN:-/tmp/slb-stubs}; stop them with: bash stubs/start.sh stop
cd "$(dirname "$0")/.."
run=${STUBS_RUN:-/tmp/slb-stubs}
mkdir -p "$run"
for pid in "$run"/*.pid; do [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null; rm -f "$pid"; done
[ "${1:-}" = stop ] && exit 0
nohup java -Djdk.net.hosts.file=stubs/hosts stubs/StubServer.java stubs/data.json >"$run/stub.log" 2>&1 &
echo $! >"$run/stub.pid"
rm -rf "$run/prosody"
PROSODY_DIR=$run/prosody nohup prosody -F --config "$PWD/stubs/prosody.cfg.lua" >"$run/prosody.log" 2>&1 &
echo $! >"$run/prosody.pid"
for port in 80 8282 6222; do
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null || { echo "stand-in on port $port did not start; see $run" >&2; exit 1; }
done
echo "stand-ins up (logs in $run)"
