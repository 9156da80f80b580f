#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, compiles res/ + manifest
# with Debian's aapt (R.java for the app and every library package, plus a
# resources apk for Robolectric) and puts the AARs' classes on the class path
# (main AARs -> target/classes, test-only AARs -> target/test-classes).
# usage: android-res.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fw=$3
main_aars=$target/aar/main
all_aars=$target/aar/all
work=$target/aar/unpacked
gen=$target/generated-sources/r
apk=$target/resources.ap_
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_args=()
pkgs=()
for aar in "$all_aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$main_aars/$name.aar" ]; then out=$target/classes; else out=$target/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$out"; fi
  done
  [ -e "$main_aars/$name.aar" ] || continue   # test-only AARs: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (v1) does not know the aapt2-only <id name=".."/> tag
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" -J "$gen" -F "$apk"
