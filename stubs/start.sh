#!/usr/bin/env bash
# Starts the stand-ins unless they already answer: Debian's mosquitto on 1883 and the backend
# stand-in server (server/WasherServer.java) on 80, 443 and 8002; then waits until all answer.
# Also makes the TLS keystore that the server and the app's JVM (javax.net.ssl.trustStore) share.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f washer.jks ]; then
  keytool -genkeypair -alias washer -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname CN=washer-api.example -ext SAN=dns:washer-api.example,dns:api.weixin.qq.com \
    -keystore washer.jks -storepass washer -keypass washer
fi
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
answers 1883 || mosquitto -c mosquitto.conf -d
answers 8002 || setsid nohup java -Djdk.net.hosts.file=hosts server/WasherServer.java > /tmp/washer-server.log 2>&1 < /dev/null &
for _ in $(seq 1 200); do
  if answers 1883 && answers 80 && answers 443 && answers 8002; then exit 0; fi
  sleep 0.3
done
echo "the stand-ins did not start; see /tmp/washer-server.log" >&2
exit 1
