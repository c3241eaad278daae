#!/bin/sh
# Does for Maven what Android's Gradle plugin would: unpacks the AARs copied to target/aar, puts their
# classes in target/classes, links all resources with Debian's aapt into R sources and a resource apk,
# and tells Robolectric where the manifest and that apk are.
set -e
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        S="$S -S $d/res"
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
    --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_ -J $T/generated-sources/r
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pribevel.slotmonter\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/classes/com/android/tools/test_config.properties
