#!/usr/bin/env bash
# The Android part of the Maven build (run at "initialize"): puts each library AAR's classes on the
# class path (test-only AARs on the test class path), then has Debian's aapt make R for the app and
# for every library package, and the compiled resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
aar=target/aar
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes "$gen" "$aar/x"
res=(-S src/main/res)
packages=com.brinovex.vieewbeta
unpack() { # $1 = AAR file, $2 = classes folder
  local d="$aar/x/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 rejects "@id/x" used before x is declared: declare it where it is used.
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
  return 0
}
for f in "$aar"/main/*.aar; do unpack "$f" target/classes; done
for f in "$aar"/test/*.aar; do unpack "$f" target/test-classes; done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=ru.brinovex.vieewbeta
PROPS
