#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the androidx AARs' classes on the class path,
# makes R (app + AAR packages) and the resource APK (with the tests' assets) with Debian's aapt, and writes
# Robolectric's test_config.properties so tests load the app's own resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
GEN=$T/generated-sources/aapt
rm -rf "$T/aar-x" "$GEN"
mkdir -p "$T/aar-x" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() pkgs=()
unpack() { # $1 aar dir, $2 classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$T/aar" ] && [ -e "$T/aar/$(basename "$aar")" ] && continue
    local d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      local v=$d/res/values/values.xml
      [ -f "$v" ] && sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' "$v"
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
# The stand-in server's self-signed key (stubs/standin), made once; test runs trust it (pom.xml
# argLine). Its names: 127.0.0.1 and the host names of src/test/resources/hosts.
if [ ! -f "$T/standin.p12" ]; then
  san=ip:127.0.0.1$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' src/test/resources/hosts)
  keytool -genkeypair -keystore "$T/standin.p12" -storetype PKCS12 -storepass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" 2>/dev/null
fi
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay ${extra:+--extra-packages "$extra"} -A src/test/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/xdsdk.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(realpath "$T/xdsdk.ap_")
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=txwy.xdsdk
P
