#!/usr/bin/env bash
# Packs src/main/res and the manifest into the resource APK Robolectric loads, with every
# resource at the id the committed R.java gives it (public.xml derived here, never committed).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
rjava=$base/src/main/java/com/jalrarix/shouloubao/R.java
work=$target/aapt
rm -rf "$work" && mkdir -p "$work/gen" "$work/res/values" "$target/classes/com/android/tools"
cp -r "$base/src/main/res/." "$work/res/"

# First pass: which resources the sources define.
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$work/res" -I "$framework" \
  -J "$work/gen" --output-text-symbols "$work" -F "$work/probe.ap_" >/dev/null
# Second: pin each defined one to R.java's id (ids declared only by @+id/ get an item first).
awk -v syms="$work/R.txt" '
  BEGIN { while ((getline l < syms) > 0) { split(l, f, " "); if (f[1] == "int") have[f[2] "/" f[3]] = 1 } }
  /public static final class/ { type = $5 }
  /public static final int [a-zA-Z_0-9]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type != "styleable" && ((type "/" name) in have)) {
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", type, name, id > pub
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name > ids
    }
  }' pub="$work/pub.txt" ids="$work/ids.txt" "$rjava"
{ echo '<resources>'; cat "$work/pub.txt"; echo '</resources>'; } > "$work/res/values/public.xml"
{ echo '<resources>'; cat "$work/ids.txt" 2>/dev/null; echo '</resources>'; } > "$work/res/values/gen_ids.xml"
aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$work/res" -I "$framework" \
  -F "$target/resources.ap_"
mkdir -p "$work/assets"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$work/res
android_merged_assets=$work/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalrarix.shouloubao
PROPS
