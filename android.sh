#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar into target/classes,
# makes R with Debian's aapt from src/main/res and their resources, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x classes r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  x=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
    res+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
