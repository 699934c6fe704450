#!/bin/bash
# Build step run by Maven (pom.xml, antrun): Maven puts no AAR on a class path, so each AAR of the
# support library tree is unpacked here. Its classes.jar goes onto the class path (androidx.test's
# monitor onto the tests' only) and its res/ is linked with the app's by Debian's aapt, which
# writes R (for the app and each library package) and the resource package that Robolectric loads.
# Usage: aapt.sh AAR_DIR CLASSES_DIR TEST_CLASSES_DIR GEN_DIR TARGET_DIR FRAMEWORK_RES
set -e
aars=$1 classes=$2 testclasses=$3 gen=$4 target=$5 framework=$6
base=$(cd "$(dirname "$0")" && pwd)
res="" pkgs=""
mkdir -p "$classes" "$testclasses"
cd "$aars"
for f in *.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir "$d" && unzip -qo "$f" -d "$d"
  if [ "$d" = monitor ]; then unzip -qo "$d/classes.jar" -d "$testclasses"
  elif [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$classes"; fi
  if [ -d "$d/res" ] && [ "$d" != monitor ]; then
    res="$res -S $aars/$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$gen"
aapt package -m -f --auto-add-overlay --extra-packages "${pkgs#:}" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_"
# The first commit holds its own Manifest class.
rm -f "$gen/com/miravex/birthdaycontact/Manifest.java"
