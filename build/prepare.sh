#!/bin/bash
# Unzips each AAR that Maven copied to target/aars, puts its classes in target/classes,
# makes com.tallatix.R and each library's R with aapt, and tells Robolectric where the resources are.
set -e
t=${1:-target}
mkdir -p $t/classes $t/aar $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    for j in "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$(realpath $t/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.tallatix
EOT
