#!/usr/bin/env bash
# Links the app's resources with every AAR's (unzipped by libs-main) and writes R for the app's packages
# and for each library package that has resources.   aapt.sh ROOT R_DIR RESOURCES_AP_
set -e
root=$1 rdir=$2 apk=$3
mkdir -p "$rdir" "$(dirname "$apk")"
args=() pkgs=ir.calrato.omidiptv.core.ui:ir.calrato.omidiptv.feature.general:ir.calrato.omidiptv.feature.iptv:ir.calrato.omidiptv.feature.vod:ir.calrato.omidiptv.feature.demo:ir.calrato.omidiptv.data.vod
for x in "$root"/libs-main/target/aar/*/x; do
  [ -d "$x/res" ] && args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J "$rdir" -F "$apk"
