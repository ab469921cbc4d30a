#!/bin/sh
# Unpacks each library AAR that Maven copied to $T/aar, puts its classes beside the app's,
# generates R.java for the app and for each library, the resource package that tests load,
# and builds the app's JNI library (src/main/cpp) for the JVM.
set -e
T=${1:-target}   # the build directory
mkdir -p $T/classes
libs=""; pkgs=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$(cd "$(dirname "$f")" && pwd)/$(basename "$f")")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$(cd "$(dirname "$j")" && pwd)/$(basename "$j")")
  done
  # the old support library (under the vanniktech emoji views and picasso) repeats androidx's
  # resources in older forms: its R class is generated from androidx's, its own res/ is left out
  case "$d" in */com.android.support.*|*/android.arch.*) ;; *) [ -d "$d/res" ] && libs="$libs -S $d/res" ;; esac
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $libs \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pkgs#:}" -F $T/resources.ap_

# the app's JNI library (Encryption loads native-lib), built for the JVM that runs the tests
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o $T/native/libnative-lib.so src/main/cpp/native-lib.c
