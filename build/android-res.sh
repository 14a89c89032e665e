#!/usr/bin/env bash
# Android resources for the Maven build: R for the app and for every AAR's package, the resource
# package (.ap_) Robolectric reads, and the AARs' classes in target/classes (Maven puts no AAR on a
# class path). Runs in generate-sources, after maven-dependency-plugin copied the AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
target=target
mkdir -p "$target/classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar"
    fi
    # aapt 10 rejects <id name="x"/> in values; it reads <item type="id" name="x"/>.
    if [ -d "$aar/res" ]; then
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$aar/res")
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-unpacked" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
        touch "$aar/.classes-unpacked"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework" \
    -A src/main/assets \
    "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/app.ap_"
