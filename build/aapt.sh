#!/bin/bash
# For every AAR that the dependency plugin copied to target/aar/:
#  - unzip it to target/aar/<name>/ and its classes.jar (and libs/*.jar) into target/classes,
#    which is on the class path of kotlinc, javac and surefire;
# then run Debian's aapt over src/main/res, stubs/res (the stand-in libraries') plus every AAR's res/:
#  - R.java for the app package, each AAR package and each stand-in library with resources
#    -> target/generated-sources/r
#  - compiled resources for Robolectric -> target/resources.ap_
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
S=(-S src/main/res -S stubs/res)
P=(ir.mirrajabi.searchdialog com.rd)
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
