#!/bin/sh
# unpack the AARs and make every R class with aapt (see README)
set -e
T=target
rm -rf $T/aars-x; mkdir -p $T/aars-x $T/classes $T/generated-sources/r
S=""; P="com.download.ytb.start:com.syrenor.videoplayer:com.syrenor.spn:com.common.unit:org.pridevex.libretorrent:co.mellevel.lib.strongswan:androidx.databinding.library"
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aars-x/$n; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/res ] && find $d/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  [ -d $d/res ] && find $d/res -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  if [ -d $d/res ]; then S="$S -S $d/res"; pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$pk"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $P -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=browser.privatebrowser.webbrowser.videodownloader\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
