#!/usr/bin/env bash
# Build step (generate-sources): Android resources with Debian's aapt, the R classes, the ECJ copy of
# android-all, the WorkEngine stand-in library and Robolectric's test_config.properties.
set -euo pipefail
repo="$1"
top=$(pwd)
t="$top/target"
mkdir -p "$t/tools" "$t/generated-sources/r" "$t/native" "$t/test-classes/com/android/tools"

# ECJ stops on android-all's own copies of JDK packages (java, javax.xml, javax.annotation,
# org.xml, org.w3c): give it a jar without them.
all="$repo/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
if [ ! -f "$t/tools/android-ecj.jar" ] || [ "$all" -nt "$t/tools/android-ecj.jar" ]; then
  cp "$all" "$t/tools/android-ecj.jar.tmp"
  zip -q -d "$t/tools/android-ecj.jar.tmp" 'java/*' 'javax/xml/*' 'javax/annotation/*' 'org/xml/*' 'org/w3c/*' || true
  mv "$t/tools/android-ecj.jar.tmp" "$t/tools/android-ecj.jar"
fi

# AARs: unpacked for their res, their classes gathered in one folder for the class path.
if [ ! -d "$t/aar-classes" ] || [ -n "$(find "$t/aar-files" -newer "$t/aar-classes" -name '*.aar')" ]; then
  rm -rf "$t/aar" "$t/aar-classes"; mkdir -p "$t/aar" "$t/aar-classes"
  for f in "$t"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$t/aar/$n"
    [ -f "$t/aar/$n/classes.jar" ] && unzip -qq -o "$t/aar/$n/classes.jar" -d "$t/aar-classes"
  done
fi

# Resources: the app's own first, then each AAR's.
res=(-S src/main/res)
pkgs="com.torleto.client:com.torleto.jtycore:com.fingerchat.china"
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"

# The WorkEngine native library (stubs/workengine).
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$t/native/libWorkEngine.so" stubs/workengine/workengine.c

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.dravirix.packet
PROPS
