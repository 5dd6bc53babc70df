#!/bin/bash
# Run by Maven before compiling. Unpacks the AARs that Maven copied to target/aar: their classes
# go to target/classes, and Debian's aapt links their res with the app's into com.pcsx3.app.R (with
# an R for each library package) and target/resources.ap_, the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
  done
  # this aapt reads no <id> tag: it takes the <item type="id"> form
  [ -d "$dir/res" ] && find "$dir/res" -name "*.xml" -exec sed -i 's/<id /<item type="id" /' {} + && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.* package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --custom-package com.pcsx3.app --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
