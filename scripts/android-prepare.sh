#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and the apklibs' sources into a source root, and makes
# R with Debian's aapt.
# Called by Maven in generate-sources: android-prepare.sh <basedir> <build directory>
set -euo pipefail
base=$1 out=$2
aars=$out/aars unpacked=$out/aar classes=$out/classes gen=$out/generated-sources/r
mkdir -p "$unpacked" "$classes" "$gen" "$out/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  # Robolectric's own AARs (androidx.test) go on the test class path only
  case $name in androidx.test.*) into=$out/test-classes ;; *) into=$classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$into" || [ $? = 11 ]; fi
  case $name in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
# apklibs (source + res, no classes): their src is compiled with the app (generated-sources/apklib is a
# source root), their res goes through aapt and their package gets an R like the AARs'
apksrc=$out/generated-sources/apklib
mkdir -p "$apksrc"
for lib in "$out"/apklibs/*.apklib; do
  [ -f "$lib" ] || continue
  dir=$unpacked/$(basename "$lib" .apklib)
  if [ ! -d "$dir" ] || [ "$lib" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$lib" -d "$dir"
  fi
  if [ -d "$dir/src" ]; then cp -R "$dir/src/." "$apksrc/"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalvonix.commandlink
CONF
