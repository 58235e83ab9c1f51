#!/bin/bash
# Unpacks the AARs, puts their classes on the class path and links all resources with aapt.
set -e
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PKGS=()
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); d=$T/aar-x/$n
  unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/libs ] && for j in $d/libs/*.jar; do unzip -q -o $j -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  case $p in android.support.*) PKGS+=($p); continue;; android.arch.*) continue;; esac
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # Debian's aapt reads only the older forms of three newer notations: <id name=".."/>,
    # a format on an android: attr in a styleable, and @id/ before its @+id/
    for v in $d/res/values*/*.xml; do
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' $v
    done
    for v in $(ls -d $d/res/layout* 2>/dev/null); do sed -i 's#"@id/#"@+id/#g' $v/*.xml; done
    RES+=(-S $d/res)
  fi
  [ -n "$p" ] && PKGS+=($p)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zennevel.mall
P
