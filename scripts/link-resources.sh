#!/usr/bin/env bash
# Run by the Maven build: unpacks the AARs that Maven copied, puts their classes on the class path,
# links the app's, Capacitor's and every library's resources with aapt into R sources and a resource
# apk, merges the assets, and tells Robolectric where all of them are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf "$out/aar" "$out/generated-sources/r" "$out/assets"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/assets" "$out/test-classes/com/android/tools"
res=() packages=com.getcapacitor.android
for aar in "$out"/aar-files/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$out/classes"
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
done
cp -r "$cap/assets/." src/main/assets/. "$out/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$cap/res" "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The first commit holds these two R classes itself.
rm -r "$out/generated-sources/r/com/prinotia/app" "$out/generated-sources/r/androidx/viewpager"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.prinotia.app
PROPS
