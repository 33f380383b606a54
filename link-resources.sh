#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aars, puts their
# classes in target/aar-classes, links src/main/res with theirs through Debian's aapt, compiles R
# for the app and each library package, and writes Robolectric's test_config.properties.
set -eu
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $framework ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
out=$PWD/target
classes=$out/aar-classes gen=$out/generated-sources/r unpacked=$out/aar-unpacked
rm -rf "$classes" "$gen" "$unpacked" "$out/assets"
mkdir -p "$classes/com/android/tools" "$gen" "$out/assets"
res=() packages=()
for aar in "$out"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets/"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no <id name="x"/> shorthand.
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$out/assets" -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$out/resources.ap_"
javac -nowarn -d "$classes" $(find "$gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalravan.zapwithoutsaving\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$classes/com/android/tools/test_config.properties"
