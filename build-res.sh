#!/usr/bin/env bash
# Links src/main/res into target/resources.ap_ with the resource ids of the given R.java.
# aapt first lists what res/ defines; each of those gets the id R.java gives it through a
# generated values/public.xml. aapt's own R.java is thrown away: the given one is compiled.
set -euo pipefail
framework=$1
cd "$(dirname "$0")"
out=target/aapt
rm -rf "$out" && mkdir -p "$out/gen" target
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$out/gen" -M src/main/AndroidManifest.xml -S src/main/res -I "$framework" "${assets[@]}"
cp -r src/main/res "$out/res"
ids() { sed 's/=/ = /' "$1" | awk '/static final class /{t=$5} /static final int [A-Za-z0-9_]+ += +0x/{v=$7; sub(/;/,"",v); print t, $5, v}'; }
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk 'NR==FNR {id[$1" "$2]=$3; next}
         $1 != "styleable" && ($1" "$2) in id {
             if ($1 == "id") print "    <item type=\"id\" name=\"" $2 "\"/>"
             print "    <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[$1" "$2] "\"/>"
         }' <(ids src/main/java/cn/garmevio/foodcamera/R.java) <(ids "$(find "$out/gen" -name R.java)")
    echo '</resources>'
} > "$out/res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -I "$framework" "${assets[@]}" -F target/resources.ap_
