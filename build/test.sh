#!/bin/bash
# Builds our server (stubs/server) and the app, starts the server on this machine, runs the app's
# tests against it under Robolectric, and stops the server. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
# BUILD_DIR (default target) holds this run's output, the server's included, so that several runs
# of one checkout can go side by side (each with its own SELMEREN_PORT).
B=${BUILD_DIR:-target}
mkdir -p "$B"
B=$(cd "$B" && pwd)
# The AES key that the app's native-lib and the server share: made new for each run, never stored.
export SELMEREN_KEY=${SELMEREN_KEY:-$(head -c 12 /dev/urandom | base64 | tr '+/' 'xy')}
export SELMEREN_PORT=${SELMEREN_PORT:-8086}
export SELMEREN_SERVER=${SELMEREN_SERVER:-http://127.0.0.1:$SELMEREN_PORT}
export SELMEREN_SERVER_LOG=$B/server.log
mvn -q -B -f stubs/server/pom.xml package -DskipTests -Dbuild.dir="$B/server"
java -jar "$B/server/selmeren-server.jar" > "$SELMEREN_SERVER_LOG" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$SELMEREN_PORT) 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dbuild.dir="$B" "$@"
