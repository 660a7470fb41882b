#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project basedir, with the build folder as $1.
#  1. unzip every AAR that maven-dependency-plugin copied to $T/aars;
#  2. put each AAR's classes.jar (and libs/*.jar) into $T/classes, which both the
#     Kotlin and Java compilers and surefire already have on their class path;
#  3. aapt: R.java for the app package and every AAR package -> $T/generated-sources/r,
#     and the binary resource APK $T/resources.ap_ that Robolectric loads;
#  4. Debian's aidl: Java for the AIDL interfaces in src/main/aidl -> $T/generated-sources/r.
set -eu
T=${1:-target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res_args="-S src/main/res"
packages=""
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    # aapt (v1) rejects three AAPT2-isms of AAR resources: <id name=".."/>, a format= on a
    # reference to an android: attr in <declare-styleable>, "@id/x" used before "@+id/x",
    # and android:lStar (API 31), which Debian's framework-res does not know.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|"@id/|"@+id/|g' -e '/name="android:lStar"/d' {} +
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res_args="$res_args -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages="$packages${packages:+:}$p"
done

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res_args $assets \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$packages" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar,
# dropped above with android:lStar: point it at the app lStar of the same styleable.
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$T/generated-sources/r/androidx/core/R.java"

aidl --lang=java -Isrc/main/aidl -o"$T/generated-sources/r" $(find src/main/aidl -name '*.aidl')
