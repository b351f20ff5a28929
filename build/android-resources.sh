#!/usr/bin/env bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources):
# unpacks the support library AARs that maven-dependency-plugin copied to target/aars,
# puts their classes where javac and surefire look, runs Debian's aapt to make R and the
# resources apk, and writes the config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
target=$root/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for scope_dir in "$target"/aars/*; do
    scope=$(basename "$scope_dir")
    dest=$target/classes
    if [ "$scope" = test ]; then
        dest=$target/test-classes
    fi
    for aar in "$scope_dir"/*.aar; do
        name=$(basename "$aar" .aar)
        out=$target/aar/$name
        rm -rf "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
            fi
        done
        if [ "$scope" != test ]; then
            if [ -d "$out/res" ]; then
                res_args+=(-S "$out/res")
            fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

asset_args=()
if [ -d src/main/assets ]; then
    asset_args=(-A src/main/assets)
fi

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.caldenor.everlink
PROPS
