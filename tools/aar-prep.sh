#!/usr/bin/env bash
# Explodes the AARs that maven-dependency-plugin copied to BUILD_DIR/aars/{main,test}/*.aar:
#  - each AAR into BUILD_DIR/aars/<scope>/<name>/ (AndroidManifest.xml, R.txt, res/, libs/) for aapt-res.sh
#  - its classes.jar (and libs/*.jar) into MAIN_CLASSES (main AARs) or TEST_CLASSES (test-only AARs),
#    directories that are already on Maven's compile / test class paths.
# usage: aar-prep.sh BUILD_DIR MAIN_CLASSES TEST_CLASSES
set -euo pipefail
T=$1; MAINC=$2; TESTC=$3
mkdir -p "$MAINC" "$TESTC"
for scope in main test; do
  dest=$MAINC; [ "$scope" = test ] && dest=$TESTC
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
    # the old support library is there for ARouter's calls only: its resources clash with androidx.core's
    case "$(basename "$d")" in com.android.support.*) rm -rf "$d/res" "$d/R.txt" ;; esac
    # Debian's aapt is aapt1: it lacks aapt2's <id name=".."/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # Debian's framework-res.apk (API 29) has no android:lStar: keep the styleable index under a local
      # attr of the same R field name, and drop the value from colour state lists
      find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -n "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$dest"
    done
    touch "$d/.done"
  done
done
