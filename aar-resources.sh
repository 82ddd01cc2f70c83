#!/bin/bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources).
# Maven puts no AAR on a class path, so this unpacks the classes of each AAR that the build
# depends on into target/classes, then runs aapt once over the app's resources and those of
# the AARs: it writes R for com.ky.youke and for each AAR package, and the resources APK that
# Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
# Usage: aar-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/res" "$target/assets"

res_args=()
packages=()
IFS=':' read -r -a list < "$target/aars.txt" || true
for aar in "${list[@]}"; do
    [ -n "$aar" ] || continue
    dir="$aars/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    ${extra:+--extra-packages "$extra"} \
    -F "$target/res/resources.ap_"
