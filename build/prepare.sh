#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for: unpacks the AARs' classes onto the
# class paths, makes R (for every package in R_PACKAGES and each AAR's own) and the resource APK with
# Debian's aapt, gathers the sources of src/main/java less those in LEFT_OUT, and tells Robolectric
# where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(mkdir -p "${TARGET:-target}" && cd "${TARGET:-target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, classes dir
    local tmp
    tmp=$(mktemp -d)
    unzip -q -o "$1" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    echo "$tmp"
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=$R_PACKAGES
for aar in "$target"/aars/main/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || rm -rf "$(unpack "$aar" "$target/test-classes")"
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
for arg in "${res_args[@]}"; do [ "$arg" = -S ] || rm -rf "$(dirname "$arg")"; done

app="$target/generated-sources/app"
rm -rf "$app"
cp -r src/main/java "$app"
while read -r path; do # a path may hold * or ? where Maven would read $
    [ -n "$path" ] && rm -rf "$app"/$path
done <<< "$LEFT_OUT"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ai.rrr.rwp
PROPS
