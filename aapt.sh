#!/usr/bin/env bash
# Called by exec-maven-plugin in phase generate-sources, right after maven-dependency-plugin
# copied every AAR dependency (all scopes) to target/aar/<groupId>.<artifactId>-<version>.aar.
#  (a) unpack each AAR into target/aar/<groupId>.<artifactId>-<version>/
#  (b) extract its classes.jar and libs/*.jar into target/classes, which Maven puts on the
#      compile and the test class path
#  (c) one aapt run over the app's res/ and every AAR's res/: R.java for the app package and
#      for every library package, plus the resource APK that Robolectric loads
#      (src/test/resources/com/android/tools/test_config.properties)
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else f=$(realpath "$1"); (cd "$2" && jar xf "$f"); fi; }

res=(-S src/main/res) assets=() pkgs=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unpack "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unpack "$j" target/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J target/generated-sources/r \
  -F target/resources.ap_
# src/main/java already holds the Manifest class that aapt writes for the app's declared permission
rm -f target/generated-sources/r/com/bradavel/khmersongs/Manifest.java
