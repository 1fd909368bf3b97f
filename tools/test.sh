#!/usr/bin/env bash
# Installs what the build needs (aapt, Debian's framework resources, unzip) if missing, then builds and
# runs every test. Run from anywhere in the project.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx8g -Xss8m}"
exec mvn -B -ntp install "$@"
