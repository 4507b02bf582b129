#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path and compiles the app's
# and the AARs' resources with Debian's aapt into R sources and target/resources.ap_. Its argument is
# the app's package: it fills ${applicationId} in the manifest (into target/AndroidManifest.xml) and
# renames the manifest's package, while R and the resources keep com.td.sdktest.
set -eu
cd "$(dirname "$0")/.."
target=target
app=$1
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S src/main/res)
packages=com.cmcm.cmgame:com.drabevia.sdk.mduisdk
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit code 11: a jar that holds nothing but META-INF
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
sed "s/\${applicationId}/$app/g" src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" --rename-manifest-package "$app" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
