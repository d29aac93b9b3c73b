#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries (classes onto the class path, res for aapt)
# and has Debian's aapt make the R classes and the resource APK (manifest, res, assets) that Robolectric loads.
set -euo pipefail
base=$1; out=$2
x=$out/aar/x; gen=$out/generated-sources/aapt
mkdir -p "$x" "$gen" "$out/aapt" "$out/classes" "$out/test-classes"
res=(); pkgs=()
for aar in "$out"/aar/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    dest=$out/test-classes; [ -f "$out/aar/main/$name.aar" ] && dest=$out/classes
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
  fi
  [ -f "$out/aar/main/$name.aar" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$out/aapt/resources.ap_"
