#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the
# AARs that it copied to target/aars into target/classes (test-only ones into target/test-classes),
# then runs Debian's aapt v1 over the app's res and the res of the libraries whose code loads its
# own R, making R.java and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
libs="glance-appwidget glance core work-runtime"
# Hilt's kapt skips the component when it finds the app's classes of an earlier build: start clean.
rm -rf $t/classes $t/aar
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
for aar in $t/aars/test/*.aar; do
  n=$(basename "$aar" .aar)
  out=$t/test-classes; [ -e $t/aars/main/$n.aar ] && out=$t/classes
  unzip -q -o "$aar" -d $t/aar/$n
  for j in $t/aar/$n/classes.jar $t/aar/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $out
  done
done

# aapt v1 rejects some library res as shipped; these edits touch only the unpacked copies.
res=()
for l in $libs; do
  d=$(ls -d $t/aar/$l-[0-9]*)/res
  rm -rf $d/values-v31 $d/values-night-v31
  find $d -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\/>/d' \
    -e 's#@android:dimen/system_app_widget_background_radius#16dp#g' {} +
  res+=(-S "$d")
done
packages=$(for l in $libs; do unzip -p $t/aars/main/$l-[0-9]*.aar AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2; done | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $fw --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
