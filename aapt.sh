#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and compiles the app's
# resources together with theirs; writes R.java for the app and for every library package.
set -e
cd "$(dirname "$0")/target"
res=(-S ../src/main/res) pkgs=()
mkdir -p classes gen
for f in aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml "${res[@]}" -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
