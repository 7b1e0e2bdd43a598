#!/usr/bin/env bash
# Starts the stand-ins in the background: the HTTP stub server (ports 80, 8282, HTTPS 443) and prosody (IM and push, port 6222).
# Logs, state and the stub's TLS key pair (stub.p12; its certificate alone in trust.p12, the tests' trust store) go to
# ${STUBS_RUN:-/tmp/slb-stubs}; stop them with: bash stubs/start.sh stop
cd "$(dirname "$0")/.."
run=${STUBS_RUN:-/tmp/slb-stubs}
mkdir -p "$run"
for pid in "$run"/*.pid; do [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null; rm -f "$pid"; done
[ "${1:-}" = stop ] && exit 0
if [ ! -f "$run/trust.p12" ]; then
  rm -f "$run/stub.p12"
  keytool -genkeypair -keystore "$run/stub.p12" -storetype PKCS12 -storepass stubpass -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=newhouse.homeapp.example -ext SAN=dns:newhouse.homeapp.example 2>/dev/null
  keytool -exportcert -keystore "$run/stub.p12" -storepass stubpass -alias stub |
    keytool -importcert -noprompt -keystore "$run/trust.p12" -storetype PKCS12 -storepass stubpass -alias stub >/dev/null 2>&1
fi
nohup java -Djdk.net.hosts.file=stubs/hosts -Dstub.keystore="$run/stub.p12" stubs/StubServer.java stubs/data.json >"$run/stub.log" 2>&1 &
echo $! >"$run/stub.pid"
rm -rf "$run/prosody"
PROSODY_DIR=$run/prosody nohup prosody -F --config "$PWD/stubs/prosody.cfg.lua" >"$run/prosody.log" 2>&1 &
echo $! >"$run/prosody.pid"
for port in 80 8282 443 6222; do
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null || { echo "stand-in on port $port did not start; see $run" >&2; exit 1; }
done
echo "stand-ins up (logs in $run)"
