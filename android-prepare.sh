#!/bin/sh
# Run by Maven in generate-sources (cwd = ${basedir}); $1 = ${project.build.directory}.
# maven-dependency-plugin has copied every AAR of the dependency tree to $1/aar/<scope>/*.aar.
set -eu
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# 1. Unpack each AAR; its classes.jar goes on the class path (test AARs into test-classes).
RES="-S src/main/res"   # app res first: it wins over library res
PKGS=""
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  if [ "$scope" = test ]; then out="$T/test-classes"; else out="$T/classes"; fi
  unzip -qo "$d/classes.jar" -d "$out"
  # 2. every AAR that ships resources: compile its res/ with ours and give its package an R class
  if [ "$scope" != test ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS${PKGS:+:}$(pkg "$d/AndroidManifest.xml")"
  fi
done

# 3. aapt: R.java for the app and each library package (same merged ids), and the resource apk
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" $RES \
  ${PKGS:+--extra-packages "$PKGS"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. What Robolectric's binary resource mode reads
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
