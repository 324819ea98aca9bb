#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path: unpack the support library
# AARs that copy-dependencies left in target/aars (target/test-aars for the tests), explode their
# jars into target/aar-classes (target/aar-test-classes), then let aapt make R for the app and
# for every AAR package from src/main/res plus the AARs' res, and link target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/aar-classes" "$T/aar-test-classes" "$T/generated-sources/r"
for kind in aars test-aars; do
  out=$T/aar-classes
  [ "$kind" = test-aars ] && out=$T/aar-test-classes
  mkdir -p "$out"
  for aar in "$T/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/$kind/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
  done
  rm -rf "$out/META-INF"
done

res=(-S src/main/res)
pkgs=()
for dir in "$T"/aar/aars/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
# the first commit holds its own com/zenrania/qyservice/Manifest.java
rm -f "$T/generated-sources/r/com/zenrania/qyservice/Manifest.java"
