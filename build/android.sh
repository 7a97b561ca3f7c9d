#!/usr/bin/env bash
# Unpacks the AAR dependencies and compiles the Android resources with aapt.
# Called by Maven in generate-sources: build/android.sh <basedir>
set -euo pipefail
base=$1
t=${2:-$base/target}
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
stamp=$(cat "$t/aars-compile.txt" "$t/aars-test.txt" | md5sum | cut -c1-32)
if [ "$(cat "$t/aar/stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$t/aar" "$t/classes" "$t/test-classes"
  mkdir -p "$t/aar" "$t/classes" "$t/test-classes"
  unpack() { # aar, classes dir
    local dir=$t/aar/$(basename "$1" .aar)
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    # aapt (API 29) does not know aapt2's <id name=".."/> form
    [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' "$dir"/res/values/*.xml
    return 0
  }
  for a in $(aars "$t/aars-compile.txt"); do unpack "$a" "$t/classes"; echo "$a" >> "$t/aar/compile.list"; done
  for a in $(aars "$t/aars-test.txt"); do
    grep -qxF "$a" "$t/aar/compile.list" || unpack "$a" "$t/test-classes"
  done
  echo "$stamp" > "$t/aar/stamp"
fi
res=(-S "$base/src/main/res")
pkgs=com.dalmezo.commlib:com.dalmezo.media:com.dalmezo.tim:com.solterio
for dir in "$t"/aar/*/; do
  case "$dir" in */support-*|*/monitor-*|*/tracing-*) continue;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dalmezo.edu
PROPS
