#!/bin/sh
# Makes R (com.bongolight.pixelcoloring and the support libraries' packages) and target/app.ap_ with Debian's aapt.
set -e
res=""; pkgs=""
for aar in target/aar/*.aar; do
  dir=target/aar/$(basename "$aar" .aar); rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res -A src/main/assets --extra-packages "${pkgs#:}" -F target/app.ap_
