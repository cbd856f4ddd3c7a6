#!/usr/bin/env bash
# Does for Maven what Android's build does with AARs: puts their classes where javac and the
# tests see them, and links src/main/res with their resources through aapt into the R classes
# (target/generated-sources/r) and the resource apk that Robolectric reads (target/resources.apk).
# Usage: android-resources.sh FRAMEWORK_RES_APK, run from the project folder after the AARs
# were copied to target/aars.
set -euo pipefail
framework=$1
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt 10 does not read the short form <id name="..."/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g; s|</id>|</item>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
    -J target/generated-sources/r -F target/resources.apk
