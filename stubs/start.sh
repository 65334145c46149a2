#!/usr/bin/env bash
# Starts the stand-ins unless they already answer: Debian's mosquitto on 1883 and the backend
# stand-in server (server/WasherServer.java) on 80, 443 and 8002; then waits until all answer.
# The server and the app's JVM (javax.net.ssl.trustStore) share the committed TLS keystore
# washer.jks, so a server started from any checkout answers them all.
set -euo pipefail
cd "$(dirname "$0")"
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
answers 1883 || mosquitto -c mosquitto.conf -d
answers 8002 || { setsid nohup java -Djdk.net.hosts.file=hosts server/WasherServer.java > /tmp/washer-server.log 2>&1 < /dev/null & }
for _ in $(seq 1 200); do
  if answers 1883 && answers 80 && answers 443 && answers 8002; then exit 0; fi
  sleep 0.3
done
echo "the stand-ins did not start; see /tmp/washer-server.log" >&2
exit 1
