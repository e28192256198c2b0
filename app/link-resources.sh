#!/bin/bash
# Links the app's resources with those of each unpacked AAR through Debian's aapt: R.java for the app
# and for every library package (target/generated-sources/r), the compiled resources that Robolectric
# loads (target/resources.ap_) and the test_config.properties that tells Robolectric where they are.
set -e
root=$(cd "$1" && pwd); target=$2
libs=$root/target/android-libs
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=() packages=()
for lib in "$libs"/*/; do
  [ -d "$lib/res" ] || continue
  args+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The project's own Manifest.java stands in src/; aapt's copy of it would be a duplicate class.
rm -f "$target/generated-sources/r/com/ixdalor/screencall/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.ixdalor.screencall
PROPS
