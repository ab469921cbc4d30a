#!/bin/bash
# Starts the program: builds and starts our server as build/test.sh does, then opens the launcher
# activity (SplashActivity) under Robolectric on a fresh install
# (src/test/java/com/app/selmeren/Launch.java), prints the screen it reaches (activity and visible
# texts) and writes a PNG of it to BUILD_DIR/start-screen.png (default target/). Extra arguments go
# to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p "${BUILD_DIR:-target}"
export SELMEREN_SCREENSHOT=${SELMEREN_SCREENSHOT:-$(cd "${BUILD_DIR:-target}" && pwd)/start-screen.png}
exec bash build/test.sh -q -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false "$@"
