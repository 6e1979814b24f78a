#!/usr/bin/env bash
# Run by the build (maven-antrun-plugin) in target/: puts the classes of every AAR that
# copy-dependencies left in aars/ on the class path, and has aapt make R and resources.ap_
# from src/main/res and the AARs' res/.
set -eu
base=$1
mkdir -p classes test-classes aar generated-sources/r
res=() pkgs=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $f in
    aars/androidx.test.*) unzip -qo "$d/classes.jar" -d test-classes -x 'META-INF/*'; continue ;;
  esac
  unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J generated-sources/r -F resources.ap_
