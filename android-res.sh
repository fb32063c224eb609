#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path) and runs Debian's aapt, which
# makes R for the app, its library packages and each AAR package, and the resource apk that
# Robolectric reads. Called by the pom in generate-sources with the build directory.
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp" "$T/aar"
RES=(-S "$B/src/main/res"); PKGS="com.talleza.bm:com.talleza.lib.util"
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    [ -d "$d" ] || unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for a in "$T"/test-aars/*.aar; do
    unzip -q -o -p "$a" classes.jar > "$T/tmp/t.jar" && unzip -q -o "$T/tmp/t.jar" -d "$T/test-classes"
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --custom-package com.bridador.free --extra-packages "$PKGS" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name Manifest.java -delete
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bridador.free
PROPS
