#!/usr/bin/env bash
# Compiles app + library (AAR) resources with Debian's aapt, as AGP would:
#  - R.java for the app package and, via --extra-packages, for every library that has resources
#    (library classes read their R fields at run time, e.g. androidx.compose.ui.R.id.*)
#  - a resource APK (resources.ap_) that Robolectric loads (test_config.properties: android_resource_apk)
# usage: aapt-res.sh BASEDIR BUILD_DIR ANDROID_JAR_FOR_-I [LIBS_BUILD_DIR] [APP_PACKAGES a:b:c]
set -euo pipefail
B=$1; T=$2; AJ=$3; X=${4:-}; APP_PKGS=${5:-}
OUT="$T/generated-sources/aapt"; APK="$T/aapt/resources.ap_"
rm -rf "$OUT"; mkdir -p "$OUT" "$T/aapt"
args=(-S "$B/src/main/res")
[ -d "$B/src/main/assets" ] && args+=(-A "$B/src/main/assets")
pkgs=()
[ -n "$APP_PKGS" ] && IFS=: read -ra pkgs <<<"$APP_PKGS"
for d in "$T"/aars/*/*/ ${X:+"$X"/aars/*/*/}; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)" | paste -sd: -)
exec aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${args[@]}" -I "$AJ" \
  -J "$OUT" -F "$APK" ${extra:+--extra-packages "$extra"}
