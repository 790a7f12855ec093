#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes, and links the
# app's resources with theirs: R.java for the app and each library package, and an ap_ for Robolectric.
# Also makes the stand-in server's self-signed certificate for the code's host names.
set -e
cd "$(dirname "$0")"
T=$PWD/target; S=""; P="com.teltario.myasussuwmodule"; mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  (cd $T/classes && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$j"); done
  if [ -d "$d/res" ]; then
    sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$P" -F $T/resources.ap_
mkdir -p $T/test-classes
for a in $T/aar-test/*.aar; do (cd $T/test-classes && jar xf "$a" classes.jar && jar xf classes.jar && rm classes.jar); done
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
if [ ! -f $T/stand-in.p12 ] || [ stubs/server/hosts -nt $T/stand-in.p12 ]; then
  rm -f $T/stand-in.p12
  SAN=$(awk 'NF>1{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/server/hosts)
  keytool -genkeypair -alias stand-in -keyalg RSA -validity 3650 -dname CN=stand-in -ext SAN=$SAN \
    -storetype PKCS12 -keystore $T/stand-in.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
