#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars into what javac and Robolectric need:
# their classes in target/classes (test-only AARs' in target/test-aar-classes), one resource table linked by aapt2 from the AARs' res/
# and src/main/res, the R classes, and Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/android
gen=$target/generated-sources/r
rm -rf "$gen" "$work/flat/app.zip"
mkdir -p "$work/flat" "$work/aar" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" >/dev/null 2>&1 || true
        done
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    fi
    [ -f "$work/flat/$name.zip" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] && unzip -p "$aar" classes.jar > "$work/test.jar" && unzip -qq -o "$work/test.jar" -x 'META-INF/*' -d "$target/test-aar-classes" >/dev/null 2>&1 || true
done
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
link=(aapt2 link -I /usr/share/android-framework-res/framework-res.apk
      --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay
      --java "$gen" -A "$base/src/main/assets" -o "$target/app.ap_")
[ ${#packages[@]} -gt 0 ] && link+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
for zip in "$work"/flat/*.zip; do [ "$(basename "$zip")" = app.zip ] || link+=(-R "$zip"); done
"${link[@]}" "$work/flat/app.zip"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalsafen.parentalcontrol
PROPS
